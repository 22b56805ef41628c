/**
 * Runs one frame per call and queues itself again through callSerially, so the loop continues only
 * while each run reaches that call. Each frame handles a quit request, tracks paused time, paces
 * the frame and switches to the child screen chosen by the static currentIndex. It then stamps
 * SceneNode.currentTime, updates the tree and repaints if anything is dirty. Paused intervals are
 * subtracted from the clock, so timed children do not jump after a resume.
 */
public class GameLoop extends SceneNode implements Runnable {
    public static int currentIndex;
    public static int stepValue;
    private int lastIndex = -1;

    private static long pausedTotal;
    public static long pauseStart;
    private SceneNode activeScreen;
    public long elapsed;

    public GameLoop(SceneNode parent, int index) {
        super(parent);
        currentIndex = index;
        absX = 0;
        width = GameCanvas.screenWidth;
        height = GameCanvas.screenHeight;
        originX = 0;
        originY = 0;
        layout.originX = 0;
        layout.originY = 0;
        layout.width = width;
        layout.height = height;
        visible = false;
    }

    public void addChild(SceneNode child) {
        super.addChild(child);
        // Children start hidden, so only the one that run() selects is shown.
        child.visible = false;
    }

    public void run() {
        GameCanvas.restoreCommands();

        if (currentIndex == -2) {
            GameMidlet.quit();
            return;
        }
        if (!visible) {
            // This returns without queuing another call, so frames stop until setActive(true)
            // queues one.
            markPauseStart();
            return;
        }
        if (pauseStart > 0L) {
            markPauseEnd();
        }
        if (GameConfig.frameDelayMs > 0) {
            // This is the time since the last frame stamp. With frameDelayMs 50 and 20 ms gone,
            // the thread sleeps 30 ms. A negative value, such as after a clock jump, only yields.
            elapsed = System.currentTimeMillis() - SceneNode.currentTime -
                      pausedTotal;
            if (
                    elapsed < GameConfig.frameDelayMs && elapsed >= 0) {
                try {
                    Thread.sleep(GameConfig.frameDelayMs - elapsed);
                } catch (Exception exception) {

                }
            } else {
                Thread.yield();
            }
        } else {
            Thread.yield();
        }

        // switch to the child screen selected by currentIndex
        if (lastIndex != currentIndex) {
            if (lastIndex != -1) {
                activeScreen = (SceneNode) super.children.elementAt(
                        lastIndex);
                activeScreen.visible = false;
                activeScreen.release();
                GameCanvas.setSoftKeys(null, null);
            }

            activeScreen = (SceneNode) super.children.elementAt(
                    currentIndex);
            activeScreen.visible = true;
            // stepValue passes the entry argument to the newly shown screen.
            activeScreen.init(stepValue);
            lastIndex = currentIndex;
            // Every dirty bit is set so the new screen repaints fully. Key state is cleared so a
            // press from the old screen does not carry over.
            SceneNode.dirtyFlags = 65535;
            KeyState.keysPressed = 0;
            KeyState.lastKeyCode = 0;
        }

        SceneNode.currentTime = System.currentTimeMillis() - pausedTotal;
        super.update();
        GameMidlet.display.callSerially(this);
        if (SceneNode.dirtyFlags != 0) {
            GameCanvas.repaintRegion(0, 0,
                                     GameCanvas.screenWidth,
                                     GameCanvas.screenHeight);
        }

    }

    public static void markPauseStart() {
        // Only the first call records a time, so repeated calls while paused do not shorten the
        // pause.
        if (pauseStart == 0L) {
            pauseStart = System.currentTimeMillis();
        }
    }

    public static void markPauseEnd() {
        if (pauseStart > 0L) {
            pausedTotal += System.currentTimeMillis() - pauseStart;
            pauseStart = 0L;
        }
    }

    public void setActive(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            SceneNode.dirtyFlags = 65535;
            GameMidlet.display.callSerially(this);
        }
    }

    public void layout() {
        super.layout();
        // Layout resets the dirty mask that run() checks before repainting.
        SceneNode.dirtyFlags = 0;
    }
}
