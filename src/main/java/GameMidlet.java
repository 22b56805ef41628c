import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet lifecycle base. The first startApp records the instance, creates the GameCanvas, runs the
 * subclass init and shows the canvas. Later startApp calls only reactivate the root scene node,
 * and pauseApp deactivates it. quit goes through destroyApp.
 */
public abstract class GameMidlet extends MIDlet {
   public static Display display;
   public static GameMidlet instance = null;

   public void startApp() throws MIDletStateChangeException {
      if (instance == null) {
         instance = this;
         GameCanvas.instance = new GameCanvas();
         this.init();
         new Thread(SceneNode.root);
         display = Display.getDisplay(this);
         display.setCurrent(GameCanvas.instance);
      } else {
         SceneNode.root.setActive(true);
      }

   }

   public void pauseApp() {
      SceneNode.root.setActive(false);
   }

   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      this.notifyDestroyed();
   }

   public abstract void init();

   public static void quit() {
      try {
         instance.destroyApp(false);
      } catch (Exception e) {
      }

   }
}
