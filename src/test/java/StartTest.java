import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void splashAndTitleLeadToTheMainMenuAndExitLeavesTheMidlet() {
        Phone.startToMainMenu();
        assertEquals(7, Phone.items().size());

        Phone.hold(Phone.RIGHT_SOFT); // the MIDlet ends before the key comes up
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance, 5000);
    }
}
