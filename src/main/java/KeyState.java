/**
 * Static key snapshot; clear resets keysPressed and lastKeyCode but leaves keysDown as it is.
 */
public class KeyState {
   public static int lastKeyCode = 0;
   public static int keysPressed = 0;
   public static int keysDown = 0;

   public static void clear() {
      keysPressed = 0;
      lastKeyCode = 0;
   }
}
