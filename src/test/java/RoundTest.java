import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {
    @Test
    public void aThrowAtAnOpenWindowScoresAndFullDamageEndsOnTheFinalScore() {
        Phone.startToMainMenu();
        Phone.press(Phone.FIRE); // Play
        Phone.waitFor("the round", () -> GameLoop.currentIndex == 2 && GameScreen.instance.cells != null, 5000);
        GameScreen game = GameScreen.instance;
        Phone.waitFor("the thrower to walk in", () -> game.player.pos == 88 && game.player.mode == 0, 5000);
        Opponent[] open = new Opponent[1];
        Phone.waitFor("an enemy at an open window", () -> (open[0] = openEnemy(game)) != null, 30000);
        // The window's centre gives its column. Columns start at 27 and stand 61 apart, so a
        // centre of 149 gives (149 - 27) / 61 = 2.
        int column = (open[0].originX + open[0].width / 2 - 27) / 61;

        // walk from the middle column to the window's, one step a press
        if (column != 1) {
            // The thrower starts in column 1, so any other column is one step away.
            Phone.press(column < 1 ? Phone.LEFT : Phone.RIGHT);
        }
        Phone.waitFor("the walk", () -> game.player.anchorX == 27 + column * 61 && game.player.mode == 0, 3000);

        // charge until the power reaches the window's height, then throw; 0, no game key, leaves the charge on
        int height = 112 - (open[0].originY + open[0].height / 2);
        int before = GameData.instance.score;
        Phone.hold(Phone.FIRE);
        Phone.press('0');
        assertEquals(2, game.player.mode);
        // the power rises and falls while held: let go when the throw lands on the window's middle, looking and letting
        // go on the game's thread, between two frames, so that the power moves on by one frame at most
        Phone.waitFor("the power", () -> Phone.onGame(() -> {
            boolean reached = Math.abs(game.player.power * 112 / 100 - height) <= 6;
            if (reached) {
                GameCanvas.instance.keyReleased(Phone.FIRE);
            }
            return reached;
        }), 3000);
        Phone.waitFor("the hit", () -> GameData.instance.score > before + 1, 3000);
        // One point for the throw and 50 per level for a window just opened.
        assertEquals(before + 1 + 50 * open[0].level, GameData.instance.score);

        int score = GameData.instance.score;
        Phone.endTheRound();
        assertEquals(score, GameData.instance.score);
        assertTrue(Phone.text(Phone.items().get(0).valueText).startsWith("Your score: " + score + "\n"));
    }

    private static Opponent openEnemy(GameScreen game) {
        for (Opponent cell : game.cells) {
            if (!cell.isFriend && cell.state == 1) {
                return cell;
            }
        }
        return null;
    }
}
