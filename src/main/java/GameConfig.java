public class GameConfig {

    public static int soundVolume = 95;
    public static boolean soundEnabled = true;
};
