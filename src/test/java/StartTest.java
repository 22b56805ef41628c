import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void splashAndTitleLeadToTheMainMenuAndExitLeavesTheMidlet() {
        Phone.startToMainMenu();
        assertEquals(7, Phone.items().size());

        // the MIDlet ends before the key comes up, and its display runs nothing after
        GameMidlet.display.callSerially(() -> GameCanvas.instance.keyPressed(Phone.RIGHT_SOFT));
        // The key went through callSerially and not Phone.run, whose follow-up calls would wait on
        // a display that runs nothing more.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance, 5000);
    }
}
