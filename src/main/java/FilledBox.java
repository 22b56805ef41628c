/**
 * Rectangle node that paints a solid fill and, while bordered is set, a one-unit outline in a
 * separate colour. Each setter stores its value and ORs this node's dirtyBit into the shared
 * dirtyFlags. layout does the drawing through GameCanvas.graphics.
 */
public class FilledBox extends SceneNode {
   private int fillColor;
   private int borderColor;
   public boolean bordered = true;

   public FilledBox(SceneNode parent) {
      super(parent);
   }

   public void setFillColor(int color) {
      this.fillColor = color;
      dirtyFlags |= this.dirtyBit;
   }

   public void setBorderColor(int color) {
      this.borderColor = color;
      dirtyFlags |= this.dirtyBit;
   }

   public void setBordered(boolean bordered) {
      this.bordered = bordered;
      dirtyFlags |= this.dirtyBit;
   }

   public void setColors(int color) {
      this.borderColor = color;
      this.fillColor = color;
      dirtyFlags |= this.dirtyBit;
   }

   /**
    * Clips to the rectangle held in the layout field first; the outline uses width-1 and height-1
    * because MIDP drawRect covers one pixel more than its size arguments in each direction.
    */
   public void layout() {
      GameCanvas.graphics.setClip(this.layout.originX, this.layout.originY, this.layout.width, this.layout.height);
      GameCanvas.graphics.setColor(this.fillColor);
      GameCanvas.graphics.fillRect(this.absX, this.absY, this.width, this.height);
      if (this.bordered) {
         GameCanvas.graphics.setColor(this.borderColor);
         GameCanvas.graphics.drawRect(this.absX, this.absY, this.width - 1, this.height - 1);
      }

   }
}
