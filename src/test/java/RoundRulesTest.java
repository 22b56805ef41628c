import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** The round's rules on a board built as GameScreen builds it, without the host (so its images are empty). */
public class RoundRulesTest {
    private GameScreen game;

    @Before
    public void buildBoard() {
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 176;
        SceneNode.root = new GameScreens(null, 0);
        game = GameScreen.instance;
        game.init(0);
        for (int i = 0; i < 9; i++) {
            // Cell sizes come from images, which are empty without the host, so a window frame's
            // size is set by hand.
            game.cells[i].setWidth(30); // the size of a window's frame
            game.cells[i].setHeight(28);
        }
    }

    @Test
    public void theThrowerWalksOneColumnAStepAndStopsAtBothEnds() {
        Scroller player = game.player;
        player.snapTo(32, 83); // walking in from the left
        // Columns stand 61 pixels apart at 27, 88 and 149, and 83 snaps to the middle one.
        assertEquals(88, player.pos);

        player.setMode(0);
        player.setAnchorX(88);
        SceneNode.currentTime = 1000;
        player.snapTo(16, player.anchorX);
        assertEquals(27, player.pos);
        SceneNode.currentTime = 1300; // half of the 600 ms a step takes
        player.updateScroll();
        // 300 ms of the 600 ms step covers half of the 61 pixels, rounded down: 88 - 30.
        assertEquals(88 - 30, player.anchorX);
        player.snapTo(16, player.anchorX); // left held on: no column beyond the first
        assertEquals(27, player.pos);
        SceneNode.currentTime = 1700;
        player.updateScroll();
        assertEquals(27, player.anchorX);
        assertEquals(0, player.mode);

        player.setAnchorX(149);
        player.snapTo(32, 149);
        // From the last column a step right is refused: pos keeps its value and mode stays 0.
        assertEquals(27, player.pos);
        assertEquals(0, player.mode);
    }

    @Test
    public void aHitScoresByTheWindowsStateAndMode() {
        Opponent.maxAttackers = 1; // as the round's first second sets it
        Opponent enemy = game.cells[0]; // top row: level 3
        assertEquals(3, enemy.level);
        // At level 3 these states score 150, 30 and 300: 50, 10 and 100 times the level.
        assertHit(enemy, 1, 0, 150, 2);   // the window just opened
        assertHit(enemy, 2, 0, 30, 2);    // open, nobody in it
        assertHit(enemy, 3, 2, 300, 4);   // somebody in it
        GameData.instance.damage = 500;
        assertHit(enemy, 4, 4, 200, 4);   // the one that repairs: each hit in a row scores more
        assertHit(enemy, 4, 4, 300, 4);
        assertEquals(440, GameData.instance.damage);
        GameData.instance.difficulty = 40;
        assertHit(enemy, 3, 1, 0, 4);
        assertEquals(20, GameData.instance.difficulty);

        Opponent friend = game.cells[5];
        assertEquals(true, friend.isFriend);
        assertHit(friend, 1, 0, 100, 1);
        assertHit(friend, 3, 6, 1000, 4);
        SceneNode.currentTime = 5000;
        assertHit(friend, 3, 5, 5000, 4);
        // This hit gives 30 s of fast walking from now: 5000 + 30000.
        assertEquals(35000, GameData.instance.fastWalkUntil);
    }

    private void assertHit(Opponent cell, int state, int mode, int points, int newState) {
        cell.state = state;
        cell.mode = mode;
        int before = GameData.instance.score;
        cell.onHit();
        assertEquals(points, GameData.instance.score - before);
        assertEquals(newState, cell.state);
    }

    @Test
    public void damageStaysWithin0And1000AndShortensTheBar() {
        FilledBox bar = Phone.find(game, FilledBox.class, new java.util.HashSet<>()).iterator().next();
        game.addDamage(-50);
        assertEquals(0, GameData.instance.damage);
        // The bar's 40 pixels shrink with damage, 40 * (1000 - damage) / 1000, so it is 20 at 500.
        assertEquals(40, bar.width);
        game.addDamage(500);
        assertEquals(20, bar.width);
        game.addDamage(700);
        assertEquals(1000, GameData.instance.damage);
        assertEquals(0, bar.width);
    }

    @Test
    public void aThrowFindsTheWindowAtItsHeightOrNone() {
        assertSame(game.cells[4], game.findCellAt(88, 50));     // middle of the middle window
        // x 73 is the left edge of a 30-pixel window centred on 88, and a throw one pixel high
        // still hits.
        assertSame(game.cells[4], game.findCellAt(73, 35));     // a pixel above its top edge
        assertNull(game.findCellAt(88, 34));                    // between two rows
        assertNull(game.findCellAt(50, 50));                    // between two columns
        assertNull(game.findCellAt(88, 110));                   // below the windows
    }
}
