import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Starts CGameMidlet as the phone's application manager does, in MicroEmulator's
 * Headless host inside the test's JVM (one game a JVM), and presses its keys.
 */
public class Phone {
    /**
     * These are the keypad's 5, 2, 8, 4 and 6 as MIDP key codes. -7 is the right soft key, which
     * the menus take as back.
     */
    public static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, RIGHT_SOFT = -7;

    /** Starts the MIDlet and waits through splash and title to the main menu. */
    public static void startToMainMenu() {
        // With the system class loader the MIDlet's classes are the test's own, so tests see the
        // same statics, such as GameData.instance.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "CGameMidlet"})).start();
        waitFor("the title", () -> GameData.instance.profile != null, 20000);
        // the title takes keys after 3 s and leaves by itself only after 20 s; the main menu ignores LEFT
        waitFor("the main menu", () -> {
            press(LEFT);
            return GameLoop.currentIndex == 1 && items().size() == 7;
        }, 10000);
    }

    public static void waitFor(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // Checked every 20 ms; past the deadline the test fails, naming what it waited for.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Presses and releases a key, each followed by frames of the game. */
    public static void press(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    public static void hold(int keyCode) {
        // Keys go through the event thread, so a press never lands in the middle of a frame.
        run(() -> GameCanvas.instance.keyPressed(keyCode));
    }

    public static void release(int keyCode) {
        run(() -> GameCanvas.instance.keyReleased(keyCode));
    }

    /** From the main menu (Play highlighted), down to the item and select it; returns the items shown then. */
    public static List<CheckItem> open(int item) {
        // Counts from Play, the first item, so the main menu must show with Play highlighted.
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
        return items();
    }

    /** Damage reaches 1000 in the round being played; returns once its final score screen shows. */
    public static void endTheRound() {
        run(() -> GameScreen.instance.addDamage(1000));
        waitFor("the final score screen", () -> GameLoop.currentIndex == 1 && GameLoop.stepValue == 8
                && items().size() == 1, 6000);
    }

    /** Presses the phone's soft key (SOFT1 left, SOFT2 right) on whatever screen is shown. */
    public static void softKey(String name) {
        run(() -> {
            for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
                Command command = ((SoftButton) button).getCommand();
                // Only a button with a command acts; a soft key with nothing assigned is skipped.
                if (((SoftButton) button).getName().equals(name) && command != null) {
                    MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, current());
                }
            }
        });
    }

    public static Displayable current() {
        return GameMidlet.display.getCurrent();
    }

    /** Runs code on the host's event thread, between two frames of the game, then lets at least two frames pass. */
    public static void run(Runnable code) {
        onGame(() -> {
            code.run();
            return null;
        });
        // the game queues its next frame as each one ends, so what is queued after that waits for it
        for (int i = 0; i < 3; i++) {
            onGame(() -> null);
        }
    }

    /** Runs code on the host's event thread, between two frames of the game, and returns its result. */
    public static <T> T onGame(Supplier<T> code) {
        CompletableFuture<T> result = new CompletableFuture<>();
        GameMidlet.display.callSerially(() -> {
            try {
                result.complete(code.get());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            // Never call this from the event thread. The queued code could not run before the wait
            // ends, so it would always time out.
            return result.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The items of the menu shown, in order (a menu adds its items more than once). */
    public static List<CheckItem> items() {
        // The LinkedHashSet drops the repeats and keeps the first place of each item.
        return onGame(() -> new ArrayList<>(find(SceneNode.root, CheckItem.class, new LinkedHashSet<>())));
    }

    /** Distinct nodes of the given class in the visible scene tree below node, in tree order. */
    public static <T> Set<T> find(SceneNode node, Class<T> type, Set<T> found) {
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node.children != null) {
            for (Enumeration e = node.children.elements(); e.hasMoreElements();) {
                SceneNode child = (SceneNode) e.nextElement();
                // An invisible node hides its whole subtree, visible children included.
                if (child.visible) {
                    find(child, type, found);
                }
            }
        }
        return found;
    }

    /** What a text block shows, and in which colour: the screen's content, which the block keeps to itself. */
    public static String text(TextBlock block) {
        return (String) field(block, "text");
    }

    public static int color(TextBlock block) {
        return (Integer) field(block, "color");
    }

    public static Object field(TextBlock block, String name) {
        try {
            // getDeclaredField finds only fields declared in TextBlock itself, not in its
            // superclasses.
            Field field = TextBlock.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(block);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
