/**
 * A menu row made of a background box and three text blocks (title, value and check mark) that
 * share one font and sit two units down via originY. setText sizes the row from the value text and
 * stretches the background to match. setChecked fills in and shows the mark block. setState
 * recolours the texts and toggles the background border for states 0 to 3. The title block starts
 * hidden.
 */
public class CheckItem extends SceneNode {
   public int state;
   public int subMenu;
   public FilledBox background;
   public TextBlock titleText;
   public TextBlock valueText;
   public TextBlock markText;

   public CheckItem(SceneNode parent) {
      super(parent);
      this.state = 0;
      this.subMenu = -1;
      this.background = new FilledBox(this);
      this.titleText = new TextBlock(this);
      this.valueText = new TextBlock(this);
      this.markText = new TextBlock(this);
      this.titleText.originY = 2;
      this.valueText.originY = 2;
      this.markText.originY = 2;
      this.valueText.originX = 2;
      // Taken from the row's width at construction, leaving two units on each side once originX is
      // 2.
      this.valueText.width = this.width - 4;
      this.background.setBordered(false);
      this.background.setBorderColor(16777215);
      this.background.setFillColor(0);
      this.valueText.setFont("/res/font", 0);
      this.markText.setFont("/res/font", 0);
      this.titleText.setFont("/res/font", 0);
      this.addChild(this.background);
      this.addChild(this.titleText);
      this.addChild(this.valueText);
      this.addChild(this.markText);
      this.titleText.visible = false;
      this.markText.visible = false;
      // Applies state 0 so the starting colours and border flag come from setState itself.
      this.setState(0);
   }

   public void setText(String text) {
      this.valueText.setText(text);
      // Two extra units leave room for the text's two-unit vertical offset; the background height
      // is then matched so the fill covers the whole row.
      this.setHeight(this.valueText.height + 2);
      this.background.height = this.height;
   }

   public void setChecked(boolean checked) {
      if (checked) {
         this.markText.setText("[x]");
      } else {
         this.markText.setText("[  ]");
      }

      this.markText.visible = true;
   }

   public void setState(int state) {
      this.state = state;
      // States 0 and 3 share one look: all three texts in one colour and no border.
      if (this.state == 0 || this.state == 3) {
         this.titleText.setColor(11579568);
         this.valueText.setColor(11579568);
         this.markText.setColor(11579568);
         this.background.setBordered(false);
      }

      // State 1 recolours only the value text; the title, mark and border keep what the previous
      // state set.
      if (this.state == 1) {
         this.valueText.setColor(6184542);
      }

      // State 2 recolours value and mark and turns the border on; the title colour is left as it
      // was.
      if (this.state == 2) {
         this.valueText.setColor(16777215);
         this.markText.setColor(16777215);
         this.background.setBordered(true);
      }

   }
}
