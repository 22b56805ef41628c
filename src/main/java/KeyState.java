public class KeyState {
   public static int keysHeld = 0;
   public static int keysPressed = 0;
   public static int keysDown = 0;

   public static void clear() {
      keysPressed = 0;
      keysHeld = 0;
   }
}
