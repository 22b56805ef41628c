/*
 * Drives one running game through Phone. The MIDlet starts once for the whole class, and each test
 * opens a main-menu item by its index and reads the text blocks of the CheckItems shown. The
 * @After back key must then land on the seven-item main menu again. Tests share GameData.instance
 * and the record store "set", so what one test saves, such as a nickname, stays for the tests
 * after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu screens as a user meets them, and the data they keep on the phone; each test starts and ends on the main menu. */
public class MenusTest {
    /**
     * GREY is 0xB0B0B0, used for rows other than the player's own; WHITE is used for the own row.
     */
    private static final int GREY = 11579568, WHITE = 0xFFFFFF;

    @BeforeClass
    public static void start() {
        Phone.startToMainMenu();
    }

    @After
    public void backToTheMainMenu() {
        // The count check fails if a test ends more than one screen below the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.items().size());
    }

    @Test
    public void theSoundSettingTogglesAndIsSavedAtOnce() {
        // Two DOWN presses from Play, then FIRE. The first item shown is the sound switch.
        CheckItem sound = Phone.open(2).get(0);
        assertEquals("Sound", Phone.text(sound.valueText));
        assertEquals("[x]", Phone.text(sound.markText));

        Phone.press(Phone.FIRE);
        assertEquals("[  ]", Phone.text(sound.markText));
        assertFalse(GameData.soundEnabled);
        // Record 0 stores 1 for sound off and 0 for sound on. It is written on each toggle.
        assertEquals(1, savedRecord(0).data[0]);

        Phone.press(Phone.FIRE);
        assertTrue(GameData.soundEnabled);
        assertEquals(0, savedRecord(0).data[0]);
    }

    @Test
    public void aProfileFieldIsEditedInThePhonesTextBox() {
        List<CheckItem> form = Phone.open(3);
        assertEquals(5, form.size());
        // State 2 marks the highlighted item.
        assertHighlighted(form, 1);       // the ID line can't be selected
        Phone.press(Phone.UP);
        assertHighlighted(form, 3);       // nor Submit, without a nickname
        Phone.press(Phone.DOWN);
        assertHighlighted(form, 1);

        Phone.press(Phone.FIRE);
        TextBox box = (TextBox) Phone.current();
        assertEquals("Nickname", box.getTitle());
        assertEquals(12, box.getMaxSize());
        box.setString("Ann");
        Phone.softKey("SOFT2");           // OK
        // The text box's OK is handled on the event thread, so the test waits until the canvas
        // shows the five-item form again.
        Phone.waitFor("the profile form", () -> Phone.current() == GameCanvas.instance && Phone.items().size() == 5, 3000);

        form = Phone.items();
        assertEquals("Ann", Phone.text(form.get(1).valueText));
        assertEquals("Ann", GameData.instance.profile[1]);
        // Record 1 holds the profile as ';'-separated fields, read up to a zero byte. The nickname
        // is the second field.
        assertEquals("Ann", DataUtil.readString(savedRecord(1), 0).split(";")[1]);
        Phone.press(Phone.UP);
        assertHighlighted(form, 4);       // Submit, now that a nickname is set
    }

    /**
     * Fails unless the item at index, and no other, has state 2.
     */
    private static void assertHighlighted(List<CheckItem> items, int index) {
        for (int i = 0; i < items.size(); i++) {
            assertEquals("item " + i, i == index, items.get(i).state == 2);
        }
    }

    @Test
    public void theHighScoreListShowsTheKeptRowsWithTheOwnHighlighted() {
        // Writes three rows with the own entry last, then saves and reloads them so the list is
        // built from kept data. The scores come out as 900, 800 and 700.
        Phone.run(() -> {
            GameData data = GameData.instance;
            data.entryCount = 3;
            data.ownEntry = 2;
            String[] names = {"Bea", "Cid", "Ann"};
            int[] ranks = {1, 2, 7};
            for (int i = 0; i < 3; i++) {
                data.entryNames[i] = names[i];
                data.entryRanks[i] = ranks[i];
                data.entryScores[i] = 900 - i * 100;
            }
            data.saveData();
            data.load();
        });
        List<CheckItem> rows = Phone.open(1);
        assertEquals(3, rows.size());
        CheckItem own = rows.get(2);
        assertEquals("7.", Phone.text(own.titleText));
        assertEquals("Ann", Phone.text(own.valueText));
        assertEquals("700", Phone.text(own.markText));
        assertEquals(WHITE, Phone.color(own.valueText));
        assertEquals(GREY, Phone.color(rows.get(0).valueText));
    }

    @Test
    public void theHelpPageScrollsUpAndDown() {
        CheckItem page = Phone.open(5).get(0);
        assertTrue(Phone.text(page.valueText).startsWith("Walk along"));
        // The help text scrolls by moving its parent node's posY.
        SceneNode list = page.parent;
        assertEquals(0, list.posY);
        Phone.press(Phone.DOWN);
        assertTrue(list.posY > 0);
        Phone.press(Phone.UP);
        assertEquals(0, list.posY);
    }

    @Test
    public void keptDataIsReadBackAfterARestart() {
        Phone.run(() -> {
            GameData data = GameData.instance;
            // Sound is set false and saved, then made true before loading, so the assert shows
            // that load reads it back from the record.
            GameData.soundEnabled = false;
            data.saveSettings();
            data.profile = new String[] {"17", "Ann", "0170", "ann@example.org"};
            // Unsent scores: each is ';:' followed by the score and three check digits.
            data.scoreText = ";:120123;:80054";
            data.entryCount = 1;
            data.ownEntry = 0;
            data.entryRanks[0] = 1;
            data.entryScores[0] = 120;
            data.entryNames[0] = "Ann";
            data.newsLevel = 3;
            data.newsSeen = 1;
            data.newsText = "New windows";
            data.saveData();
            data.saveScore();

            GameData.soundEnabled = true;
            GameData restarted = new GameData();
            restarted.load();
            assertFalse(GameData.soundEnabled);
            assertEquals("Ann", restarted.profile[1]);
            assertEquals("ann@example.org", restarted.profile[3]);
            assertEquals(";:120123;:80054", restarted.scoreText);
            assertEquals(1, restarted.entryCount);
            assertEquals("Ann", restarted.entryNames[0]);
            assertEquals(120, restarted.entryScores[0]);
            assertEquals(3, restarted.newsLevel);
            assertEquals(1, restarted.newsSeen);
            assertEquals("New windows", restarted.newsText);
        });
        // On the main menu the back key ends the MIDlet, as StartTest shows, so the test leaves it
        // for a round first.
        Phone.press(Phone.FIRE); // Play, so that the After's back key returns to the main menu
    }

    /**
     * A fresh buffer each call, so reads start at the record's first byte.
     */
    private static DataBuffer savedRecord(int index) {
        DataBuffer buffer = new DataBuffer();
        DataUtil.readRecord("set", index, buffer);
        return buffer;
    }
}
