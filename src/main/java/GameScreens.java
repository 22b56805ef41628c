/**
 * GameScreens - Container GameLoop holding the game's
 * SceneNode screen instances.
 */
public class GameScreens extends GameLoop {
    public GameScreens(SceneNode parent, int index) {
        super(parent, index);
        // Add order fixes each screen's position among this loop's children.
        addChild(new SplashScreen(this));
        addChild(new MenuScreen2(this));
        addChild(new GameScreen(this));
        addChild(new SettingsMenu(this));
    }
}
