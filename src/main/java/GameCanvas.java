import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements CommandListener {
    /** Global singleton */
    public static GameCanvas instance;

    /** Screen dimensions */
    public static int screenWidth;
    public static int screenHeight;

    /** Graphics of the current paint call */
    public static Graphics graphics;

    /** Soft key commands */
    private static Command leftCommand;
    private static Command rightCommand;
    private static boolean commandsPending = false;



    public GameCanvas() {
        // Cache screen size
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Main paint method - stores the graphics and lays out the scene tree.
     */
    public final void paint(Graphics g) {
        // Only valid during this call; nodes draw through it while root.layout() runs, so layout
        // is also the drawing pass.
        GameCanvas.graphics = g;
        SceneNode.root.layout();
    }

    /**
     * Set soft key labels using standard Commands.
     */
    public static void setSoftKeys(String rightKey, String leftKey) {
        if (instance == null) return;

        // The listener stays detached while commands change, so no action fires on a half-replaced
        // pair; restoreCommands reinstalls it once commandsPending is set.
        instance.setCommandListener(null);

        // Only both null clears; a single null leaves that key's command as it was, while an empty
        // string installs a command with a blank label.
        if (rightKey == null && leftKey == null) {
            // Clear all commands
            if (leftCommand != null) instance.removeCommand(leftCommand);
            if (rightCommand != null) instance.removeCommand(rightCommand);
            leftCommand = null;
            rightCommand = null;
            return;
        }

        if (leftKey != null) {
            if (leftCommand != null) instance.removeCommand(leftCommand);
            leftCommand = new Command(leftKey, Command.OK, 1);
            instance.addCommand(leftCommand);
        }

        if (rightKey != null) {
            if (rightCommand != null) instance.removeCommand(rightCommand);
            rightCommand = new Command(rightKey, Command.EXIT, 1);
            instance.addCommand(rightCommand);
        }

        commandsPending = true;
    }

    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == leftCommand) {
            // Same bits mapKey returns for key codes -6 and -7, so handlers see one value
            // whichever path delivered the soft key.
            KeyState.keysPressed = 16384; // Left soft key
        }
        if (cmd == rightCommand) {
            KeyState.keysPressed = 32768; // Right soft key
        }
    }

    /**
     * Handle key press events.
     */
    public final void keyPressed(int keyCode) {
        // keysDown accumulates held keys, while keysPressed keeps only the latest press and
        // replaces any press not yet consumed.
        KeyState.keysDown |= mapKey(keyCode);
        KeyState.keysPressed = mapKey(keyCode);
        KeyState.lastKeyCode = keyCode;
    }

    /**
     * Handle key release events.
     */
    public final void keyReleased(int keyCode) {
        KeyState.keysDown &= ~mapKey(keyCode);
    }

    /**
     * Repaint a region of the screen and flush it immediately.
     */
    public static void repaintRegion(int x, int y, int width, int height) {
        instance.repaint(x, y, width, height);
        // Blocks until the requested paint has run, so the region is on screen when this returns.
        instance.serviceRepaints();
    }

    /**
     * Map key codes to game key bits, using MIDP game actions for negative
     * (special) key codes and fixed bits for the number keys 1-9.
     */
    private static int mapKey(int keyCode) {
        int gameAction = instance.getGameAction(keyCode);
        // Negative codes are tried as game actions first; unmatched ones fall through to the soft
        // key cases. Positive codes map only number keys, never game actions. Bits: 1 to 256
        // number keys, 512 to 8192 directions and fire, 16384 and 32768 soft keys.
        if(keyCode < 0) {
                switch (gameAction) {
                case Canvas.DOWN: return 4096;
                case Canvas.UP: return 2048;
                case Canvas.LEFT: return 512;
                case Canvas.RIGHT: return 1024;
                case Canvas.FIRE: return 8192;
                }
        }
        switch (keyCode) {
        case -6:
            return 16384; // Left soft key
        case -7:
            return 32768; // Right soft key
        case Canvas.KEY_NUM1:
            return 32;
        case Canvas.KEY_NUM3:
            return 64;
        case Canvas.KEY_NUM2:
            return 4;
        case Canvas.KEY_NUM6:
            return 2;
        case Canvas.KEY_NUM4:
            return 1;
        case Canvas.KEY_NUM8:
            return 8;
        case Canvas.KEY_NUM5:
            return 16;
        case Canvas.KEY_NUM7:
            return 128;
        case Canvas.KEY_NUM9:
            return 256;
        default:
            return 0;
        }
    }

    /** Called when this canvas becomes the current display */
    public void showNotify() {
        if(SceneNode.root != null) { SceneNode.root.setActive(true); }
        onShow();
    }

    /** Called when this canvas is no longer the current display */
    public void hideNotify() {
        if(SceneNode.root != null) { SceneNode.root.setActive(false); }
    }

    /**
     * Called when the canvas is shown again.
     */
    public static void onShow() {
        SoundPlayer.playBackgroundMelody();
    }

    /**
     * Reinstall the command listener if the soft key commands were changed.
     */
    public static void restoreCommands() {
        if (instance != null && commandsPending) {
            instance.setCommandListener(instance);
            commandsPending = false;
        }
    }
}
