import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts CGameMidlet as the phone's application manager does, in MicroEmulator's
 * Headless host inside the test's JVM (one game a JVM), and presses its keys.
 */
public class Phone {
    public static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet and waits through splash and title to the main menu. */
    public static void startToMainMenu() {
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "CGameMidlet"})).start();
        waitFor("the title", () -> GameData.instance.profile != null, 20000);
        // the title takes keys after 3 s and leaves by itself only after 20 s
        waitFor("the main menu", () -> {
            press(FIRE);
            return GameLoop.currentIndex == 1 && count(SceneNode.root, CheckItem.class) > 0;
        }, 10000);
    }

    public static void waitFor(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Presses and releases a key on the host's event thread, then lets the game loop read it. */
    public static void press(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    public static void hold(int keyCode) {
        run(() -> GameCanvas.instance.keyPressed(keyCode));
    }

    public static void release(int keyCode) {
        run(() -> GameCanvas.instance.keyReleased(keyCode));
    }

    /** Runs code on the host's event thread, between two frames of the game, then lets a few frames pass. */
    public static void run(Runnable code) {
        GameMidlet.display.callSerially(code);
        sleep(200);
    }

    /** Distinct nodes of the given class in the visible scene tree below node (a menu adds its items more than once). */
    public static int count(SceneNode node, Class<?> type) {
        return find(node, type, new HashSet<>()).size();
    }

    public static <T> Set<T> find(SceneNode node, Class<T> type, Set<T> found) {
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node.children != null) {
            for (Enumeration e = node.children.elements(); e.hasMoreElements();) {
                SceneNode child = (SceneNode) e.nextElement();
                if (child.visible) {
                    find(child, type, found);
                }
            }
        }
        return found;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
