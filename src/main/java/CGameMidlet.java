/**
 * Installs a GameScreens root scene and zeroes the sound volume in init.
 */
public class CGameMidlet extends GameMidlet {

    public void init() {

        SceneNode.root = new GameScreens(null, 0);
        GameConfig.soundVolume = 0;     // mute sound
    }
}
