public class GameConfig {

    /**
     * Start-up defaults; CGameMidlet.init overrides soundVolume to 0.
     */
    public static int soundVolume = 95;
    public static boolean soundEnabled = true;
    public static int frameDelayMs = 50;      // shortest time between two frames
    public static boolean cacheEnabled = true; // drop unused images from ImageCache
};
