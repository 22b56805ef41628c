import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void splashAndTitleLeadToTheMainMenuAndExitLeavesTheMidlet() {
        Phone.startToMainMenu();
        assertEquals(7, Phone.count(SceneNode.root, CheckItem.class));

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance, 5000);
    }
}
