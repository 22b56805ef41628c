/*
 * Runs one game against a HighscoreServer started in this JVM. Port 0 gives the server a free
 * port, and the HTTP proxy properties send the game's requests there. Tests share the game,
 * GameData.instance and the server's in-memory players and scores. After each test the proxy
 * points back at the server, and back is pressed until the seven-item main menu shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sending scores and fetching the list and news, against the high-score server's stand-in (stubs/). */
public class OnlineTest {
    private static final String NEWS = "Ten new windows";
    private static int serverPort;

    @BeforeClass
    public static void start() throws Exception {
        serverPort = HighscoreServer.start(0, NEWS).getAddress().getPort();
        System.setProperty("http.proxyHost", "localhost");
        useServerAt(serverPort);
        Phone.startToMainMenu();
    }

    private static void useServerAt(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void backToTheMainMenu() {
        useServerAt(serverPort);
        // Back is pressed on each poll, so the main menu is reached however many screens deep the
        // test ended.
        Phone.waitFor("the main menu", () -> {
            Phone.press(Phone.RIGHT_SOFT);
            return Phone.items().size() == 7;
        }, 5000);
    }

    private static String shown(int item) {
        return Phone.text(Phone.items().get(item).valueText);
    }

    @Test
    public void aScoreIsSentFromTheFinalScoreAndTheListIdAndNewsComeBackAndAreKept() {
        Phone.run(() -> GameData.instance.newsLevel = 0);
        Phone.open(4); // News
        assertEquals("No news.", shown(0));
        Phone.press(Phone.RIGHT_SOFT);

        playToTheFinalScore();
        int score = 7; // one digit: its check, 55 ('7'), is sent in three digits
        Phone.run(() -> GameData.instance.score = score);
        Phone.press(Phone.FIRE); // Send: with no nickname, the profile form comes first
        // Send first appends the score, with its check digits, to the unsent ones, then asks for
        // the nickname.
        assertEquals(";:7055", GameData.instance.scoreText);
        assertEquals(5, Phone.items().size());
        Phone.press(Phone.FIRE);
        ((TextBox) Phone.current()).setString("Ann");
        Phone.softKey("SOFT2");
        Phone.waitFor("the profile form", () -> Phone.items().size() == 5, 3000);
        // UP from the nickname line reaches Submit now that a nickname is set.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // Submit

        Phone.waitFor("the score sent", () -> "Score sent.".equals(shown(0)), 5000);
        // A fresh GameData shows what was stored. The unsent scores are cleared, and the id is the
        // one the server sent back in its P record, since no pid was sent.
        GameData kept = new GameData();
        kept.load();
        assertEquals("", kept.scoreText);
        assertEquals("1", kept.profile[0]);
        assertEquals(1, kept.entryCount);
        assertEquals("Ann", kept.entryNames[0]);
        assertEquals(score, kept.entryScores[0]);
        assertEquals(NEWS, kept.newsText);

        // Back leads from the sent message to the news, then to the list, where the own row shows
        // in white.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(NEWS, shown(0)); // the new news, once
        Phone.press(Phone.RIGHT_SOFT);
        List<CheckItem> rows = Phone.items();
        assertEquals("Ann", Phone.text(rows.get(0).valueText));
        assertEquals(0xFFFFFF, Phone.color(rows.get(0).valueText));
    }

    /**
     * From the main menu: Play, one throw worth a point, then damage ends the round on the final
     * score screen.
     */
    private static void playToTheFinalScore() {
        Phone.press(Phone.FIRE);
        // the round has begun once it first raises the windows' threshold
        Phone.waitFor("the round", () -> GameLoop.currentIndex == 2 && Opponent.maxOpenWindows > 0, 5000);
        Phone.press(Phone.UP); // a throw: one point
        Phone.waitFor("the throw", () -> GameData.instance.score > 0, 3000);
        Phone.endTheRound();
        assertTrue(shown(0).startsWith("Your score"));
    }

    @Test
    public void theServersMessageIsShownInPlaceOfSuccess() {
        // With no nickname the server answers with only an F record, whose text replaces the
        // success message.
        Phone.run(() -> GameData.instance.profile[1] = ""); // the stand-in wants a nickname
        assertSendFromTheHighScoresShows("Please choose a nickname in your profile first.");
    }

    @Test
    public void withNoServerSendingFailsAndTheUnsentScoresAreKept() throws Exception {
        // The port is bound and closed again, so nothing listens there and the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            useServerAt(closed.getLocalPort());
        }
        assertSendFromTheHighScoresShows("Sending failed. Please try again later.");
    }

    /**
     * Whatever the failure, the score stays in scoreText and is kept for a later send.
     */
    private static void assertSendFromTheHighScoresShows(String message) {
        Phone.run(() -> {
            DataUtil.ensureRecords("set", 5); // a phone that has kept nothing yet
            GameData.instance.scoreText = ";:50123";
        });
        Phone.open(1); // High scores
        Phone.press(Phone.FIRE); // Send
        Phone.waitFor(message, () -> message.equals(shown(0)), 5000);
        GameData kept = new GameData();
        kept.load();
        assertEquals(";:50123", kept.scoreText);
    }
}
