public class GameConfig2 extends GameConfig {
    public static int frameDelayMs = 50;      // shortest time between two frames
    public static boolean cacheEnabled = true; // drop unused images from ImageCache
}
