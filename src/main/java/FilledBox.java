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

   public void paint() {
      MainCanvas.graphics.setClip(this.layout.originX, this.layout.originY, this.layout.width, this.layout.height);
      MainCanvas.graphics.setColor(this.fillColor);
      MainCanvas.graphics.fillRect(this.absX, this.absY, this.width, this.height);
      if (this.bordered) {
         MainCanvas.graphics.setColor(this.borderColor);
         MainCanvas.graphics.drawRect(this.absX, this.absY, this.width - 1, this.height - 1);
      }

   }
}
