/*
 * Shows a timed splash sequence: a logo on a coloured background, a label revealed after a second,
 * then after another second GameData is loaded and a title image replaces the logo. A sound plays,
 * the screen waits three seconds, and it then leaves for GameLoop index 1 on any key or after a
 * timeout. update steps the state field once per call against currentTime. show rebuilds the
 * children for each image, and release stops the current sound before freeing them.
 */
import javax.microedition.lcdui.Command;

public class SplashScreen extends SceneNode {

    private long stateTime;
    private int state;
    private FilledBox background;
    private AnimSprite sprite;
    private TextBlock label;
    private Command exitCommand = null;


    public SplashScreen(SceneNode inParent) {

        super(inParent);

        dirtyBit = 1;
    }

    public void update() {

        switch (state) {
            case 0:
                state = 10;
                stateTime = currentTime;
                break;

            case 10:
                // show the label after a second...

                if ((currentTime - stateTime) > 1000) {
                    state = 20;

                    label.setVisible(true);
                }
                break;

            case 20:
                state = 30;
                stateTime = currentTime;
                break;

            case 30:
                // load game data and switch to the title image...

                if ((currentTime - stateTime) > 1000) {
                    state = 40;

                    GameData.instance.load();

                    // Replacing the children here drops the logo and label and blanks both soft
                    // keys.
                    show(1);
                }
                break;

            case 40:
                state = 45;
                stateTime = currentTime;

                // Earlier key presses are cleared so they cannot end the wait in state 50.
                KeyState.clear();

                SoundManager.play(0);
                break;

            case 45:
                // stateTime from state 40 is kept through state 50.
                if ((currentTime - stateTime) > 3000) {
                    state = 50;
                }
                break;

            case 50:
                // waiting for input...

                if (((KeyState.lastKeyCode == 0) && (KeyState.keysPressed == 0)) && ((currentTime - stateTime) <= 20000)) {
                    break;
                }

                GameLoop.currentIndex = 1;
                GameLoop.stepValue = 0;
                break;
        }
    }

    /**
     * Must run before update, as show(0) creates the label that state 10 makes visible.
     */
    public void init(int inNull) {
        // restart the splash sequence...

        state = 0;

        show(0);
    }

    public void release() {

        SoundPlayer.stopCurrent();

        clearChildren();
    }

    /**
     * SceneNode's clearChildren runs first; nulling the fields lets System.gc reclaim the old
     * images.
     */
    public void clearChildren() {

        super.clearChildren();

        sprite = null;
        background = null;
        label = null;

        System.gc();
    }

    public void show(int inIndex) {
        // show given image...

        clearChildren();

        if (inIndex == 0) {
            background = new FilledBox(this);
            background.width = width;
            background.height = height;
            background.setColors(0x00005562);
            addChild(background);

            sprite = new AnimSprite(this);
            sprite.loadFrames("/res/esc", 1, 1, 0);
            addChild(sprite);

            label = new TextBlock(this);
            label.setFont("/res/font", 0x00FFFFFF);
            // Places the label a third of the way down the space below the logo; e.g. height 208
            // and a 60-pixel logo give y 60 + 49 = 109.
            label.originY = sprite.height + ((height - sprite.height) / 3);     // offset below logo
            label.alignFlags = 1;
            label.setText("presents");
            label.setVisible(false);
            addChild(label);

        } else {
            sprite = new AnimSprite(this);
            sprite.loadFrames("/res/tit", 1, 1, 0);
            addChild(sprite);

            GameCanvas.instance.setSoftKeys("", "");
        }
    }
};
