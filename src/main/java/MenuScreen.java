/**
 * Screen node that, on open, adds a Bouncer child and calls its enter.
 */
public class MenuScreen extends SceneNode {
   public MenuScreen(SceneNode parent) {
      super(parent);
   }

   public void open() {
      Bouncer bouncer = new Bouncer(this);
      this.addChild(bouncer);
      bouncer.enter();
   }
}
