/**
 * Runs one game session as a scene node. init zeroes the session counters in GameData, loads seven
 * frame sprites and calls buildScreen, which builds a hud layer (background, score, health bar)
 * and a board layer (a 3x3 grid of Opponent cells, ball layer, player, power meter, end image).
 * update is a state machine stepped once per call and timed against currentTime; it leaves by
 * setting GameLoop.currentIndex and stepValue. addScore, addDamage and updatePowerBar keep the hud
 * in step with GameData and the player.
 */
public class GameScreen extends SceneNode {

    /**
     * Set by the constructor, so it refers to the most recently built screen.
     */
    public static GameScreen instance = null;

    private int state;
    private long stateTime;
    private SceneNode hudLayer;
    private SceneNode boardLayer;
    private AnimSprite bgSprite;
    private FilledBox healthBar;
    private TextBlock scoreText;
    private HudSprite ticker;
    public Scroller player;
    public MenuScreen ballLayer;
    public Opponent[] cells;
    private FilledBox powerFrame;
    private FilledBox powerBar;
    private AnimSprite endSprite;
    private AnimSprite[] sprites;


    public GameScreen(SceneNode inParent) {

        super(inParent);

        instance = this;
    }

    public void init(int inLevelCode) {

        System.gc();

        // reset levels...

        state = 0;
        GameData.instance.score = 0;
        GameData.instance.damage = 0;
        GameData.instance.difficulty = 0;
        GameData.instance.secondsPlayed = 0;
        GameData.instance.fastWalkUntil = 0;

        // setup frame animation sprites...

        sprites = new AnimSprite[7];

        // The sprites take this node as parent and are kept in sprites so release can hand their
        // images back to ImageCache.
        for (int i = 0; i < 7; i++) {
            sprites[i] = new AnimSprite(this);
        }

        sprites[0].loadFrames("/res/f1", 1, 1, 0);
        sprites[1].loadFrames("/res/f2", 1, 1, 0);
        sprites[2].loadFrames("/res/f3", 1, 1, 0);
        sprites[3].loadFrames("/res/f4", 1, 1, 0);
        sprites[4].loadFrames("/res/d1", 1, 1, 0);
        sprites[5].loadFrames("/res/d2", 1, 1, 0);
        sprites[6].loadFrames("/res/b0", 1, 1, 0);

        // setup screen...

        buildScreen();
    }

    public void clearChildren() {

        super.clearChildren();
    }

    /**
     * Must follow init, as it walks sprites: clearChildren runs first, then each sprite returns
     * its image and the array is dropped.
     */
    public void release() {

        // release current level...

        clearChildren();

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].clearChildren();
            sprites[i] = null;
        }

        sprites = null;
    }

    public void updatePowerBar() {
        // update power meter height based on player power...

        if (player.power >= 0) {
            // The frame is placed only when it becomes visible, 14 pixels from player.anchorX
            // against player.direction, with the bar one pixel inside it; while shown it is not
            // moved.
            if (!powerFrame.visible) {
                powerFrame.setAnchorX(player.anchorX - (14 * player.direction));
                powerBar.setAnchorX(powerFrame.originX + 1);
                powerBar.setVisible(true);
                powerFrame.setVisible(true);
            }

            // Power is treated as a percentage of the frame height; e.g. power 50 with a 20-pixel
            // frame gives a 10-pixel bar.
            int height = (player.power * powerFrame.height) / 100;

            powerBar.setHeight(height);
        } else {
            powerBar.setVisible(false);
            powerFrame.setVisible(false);
        }
    }

    public void addScore(int inAmount) {
        // add score points...

        GameData.instance.score += inAmount;

        scoreText.setText("" + GameData.instance.score);
    }

    public void addDamage(int inAmount) {
        // add/remove points, clamped to 0..1000, and resize the health bar...

        GameData.instance.damage += inAmount;

        if (GameData.instance.damage < 0) {
            GameData.instance.damage = 0;
        }

        if (GameData.instance.damage >= 1000) {
            GameData.instance.damage = 1000;
        }

        // The bar shrinks from 40 pixels as damage grows: damage 250 gives 40 - 10000 / 1000 = 30
        // pixels, and damage 1000 gives 0.
        healthBar.setWidth(40 - ((GameData.instance.damage * 40) / 1000));
    }

    /**
     * Cells are tested in array order, each at inY and one pixel above and below, so a point near
     * two cells returns the earlier one; null when none matches.
     */
    public Opponent findCellAt(int inX, int inY) {
        // return cell at the given coordinates...

        for (int i = 0; i < 9; i++) {
            if (cells[i].contains(inX, inY)) {
                return cells[i];
            }

            if (cells[i].contains(inX, inY + 1)) {
                return cells[i];
            }

            if (cells[i].contains(inX, inY - 1)) {
                return cells[i];
            }
        }

        return null;
    }

    public void update() {
        // state machine to run game / level logic...

        if (KeyState.keysPressed == 32768) {
            // A keysPressed value of exactly 32768 leaves the screen from any state, before the
            // switch runs.
            GameLoop.currentIndex = 1;
            GameLoop.stepValue = 0;
            return;
        }

        // States run 0, 1, 10, 20, 30 and 100, then 1000, 1005, 1010 and 1100 once damage reaches
        // 1000; each moves on after one call or after its wait.
        switch (state) {
            case 0:
                state = 1;

                try {
                    // Blocks the calling thread for 100 ms, once, on the first update.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                break;

            case 1:
                state = 10;
                stateTime = currentTime;

                SoundManager.play(1);
                break;

            case 2:
                if ((currentTime - stateTime) > 1000) {
                    state = 10;
                }
                break;

            case 10:
                state = 20;

                // Runs once; the next call goes on to wait in state 20.
                player.snapTo(32, (width / 2) - 5);
                break;

            case 20:
                // run main timer loop while waiting for player input...

                if (player.mode == 0) {
                    // Once player.mode is 0, the wait for the opening sound starts, timed from
                    // here.
                    state = 30;
                    stateTime = currentTime;
                }

                // Key state is cleared before player.update on every call in this state.
                KeyState.clear();
                player.update();
                break;

            case 30:
                // Stays here while sound 1 plays, but no longer than 1000 ms after state 20 ended.
                if (SoundManager.isPlaying(1) && ((currentTime - stateTime) <= 1000)) {
                    break;
                }

                state = 100;
                SoundManager.preload(3);
                break;

            case 100:
                // game ends once 1000 points are reached...
                // otherwise raise the difficulty every second...

                if (GameData.instance.damage >= 1000) {
                    state = 1000;
                    break;
                }

                // stateTime still holds the time state 30 began, so the first tick may come on the
                // first call here.
                if ((currentTime - stateTime) > 1000) {
                    stateTime = currentTime;
                    GameData.instance.secondsPlayed++;

                    if (Opponent.maxAttackers < 7) {
                        GameData.instance.difficulty++;
                    }

                    // Example: difficulty 60 gives 5 open windows and 2 attackers. Difficulty
                    // stops rising once maxAttackers is 7, reached at difficulty 160 (10 windows);
                    // the check uses the value set in the previous second.
                    Opponent.maxOpenWindows = 2 + (GameData.instance.difficulty / 20);
                    Opponent.maxAttackers = 1;

                    if (Opponent.maxOpenWindows > 4) {
                        Opponent.maxAttackers += Opponent.maxOpenWindows - 4;
                    }
                }

                // The board, with its cells and player, only updates in this state.
                boardLayer.update();
                break;

            case 1000:
                // end of game...

                state = 1005;
                // Shows the end image; the next call plays sound 2 and starts the three-second
                // wait.
                endSprite.setVisible(true);
                break;

            case 1005:
                // end of game...

                state = 1010;
                stateTime = currentTime;

                SoundManager.play(2);
                break;

            case 1010:
                // end of game...

                if ((currentTime - stateTime) > 3000) {
                    state = 1100;
                }
                break;

            case 1100:
                // leave the game screen...

                if (GameData.instance.score > 0) {
                    // Runs on each update until GameLoop moves on; a positive score sets stepValue
                    // 8, otherwise 0.
                    GameLoop.stepValue = 8;
                } else {
                    GameLoop.stepValue = 0;
                }
                GameLoop.currentIndex = 1;
                break;
        }
    }

    public void buildScreen() {
        // build main game interface...

        // setup the hud layer...

        hudLayer = new SceneNode(this);
        hudLayer.dirtyBit = 8;

        bgSprite = new AnimSprite(hudLayer);
        bgSprite.loadFrames("/res/t1", 1, 1, 0);

        // The hud is as tall as its background image, so bgSprite must be loaded before the board
        // layer is sized below it.
        hudLayer.height = bgSprite.height;

        hudLayer.addChild(bgSprite);

        scoreText = new TextBlock(hudLayer);
        scoreText.setFont("/res/nums", 0x00FFFFFF);
        scoreText.originX = 2;
        scoreText.originY = 1;
        scoreText.setText("" + GameData.instance.score);
        hudLayer.addChild(scoreText);

        healthBar = new FilledBox(hudLayer);
        healthBar.setColors(0x00F35A00);
        healthBar.setBordered(false);
        healthBar.originY = 4;
        healthBar.originX = 84;
        healthBar.height = 2;
        // Sets the starting bar width from the current damage, 40 pixels right after init.
        addDamage(0);

        hudLayer.addChild(healthBar);

        // setup board layer...

        boardLayer = new SceneNode(this);
        boardLayer.dirtyBit = 4;
        // The board starts under the hud and takes the remaining screen height.
        boardLayer.originY = hudLayer.height;
        boardLayer.height = height - hudLayer.height;

        ticker = new HudSprite(boardLayer);

        boardLayer.addChild(ticker);

        cells = new Opponent[9];
        // These counters are static and shared by all Opponent cells, so they are reset with each
        // new board.
        Opponent.openWindows = Opponent.attackers = 0;

        // With width 176 the spread is 61, putting the three columns at x 27, 88 and 149, 27
        // pixels in from each edge; rows sit at y 4, 36 and 68 with level 3, 2 and 1.
        int horizontalSpread = (width - 54) / 2;
        int verticalSpread = 32;

        int i = 0;

        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 3; row++) {
                // Cells are stored column by column (index col * 3 + row); only the bottom cell of
                // the middle column, index 5, is built with true.
                if ((col == 1) && (row == 2)) {
                    cells[i] = new Opponent(boardLayer, true);
                } else {
                    cells[i] = new Opponent(boardLayer, false);
                }
                cells[i].level = 3 - row;
                cells[i].alignFlags = 1;
                cells[i].setAnchor(27 + (col * horizontalSpread), 4 + (row * verticalSpread));

                boardLayer.addChild(cells[i]);

                i++;
            }
        }

        ballLayer = new MenuScreen(boardLayer);

        boardLayer.addChild(ballLayer);

        player = new Scroller(boardLayer);
        player.alignFlags = 33;
        // The player's step and limits match the cell columns: it moves one column spread at a
        // time between x 27 and width - 27.
        player.step = horizontalSpread;
        player.minPos = 27;
        player.maxPos = width - 27;
        player.setAnchor(-horizontalSpread, 117);

        boardLayer.addChild(player);

        powerFrame = new FilledBox(boardLayer);
        powerFrame.alignFlags = 33;
        // The frame is 70% of the player's height and shares its originY; the bar's Y anchor is
        // taken one pixel above the frame's bottom.
        powerFrame.setHeight((player.height * 7) / 10);
        powerFrame.originY = player.originY;
        powerFrame.setColors(0x00000000);
        powerFrame.setBordered(false);
        powerFrame.width = 5;
        powerFrame.visible = false;
        boardLayer.addChild(powerFrame);

        powerBar = new FilledBox(boardLayer);
        powerBar.alignFlags = 32;
        powerBar.setAnchorY(powerFrame.getBottom() - 1);
        powerBar.setColors(0x00F35A00);
        powerBar.setBordered(false);
        powerBar.width = 3;
        powerBar.visible = false;
        boardLayer.addChild(powerBar);

        endSprite = new AnimSprite(boardLayer);
        endSprite.loadFrames("/res/a1", 1, 1, 0);
        endSprite.alignFlags = 3;
        endSprite.setAnchor(width / 2, height / 2);
        endSprite.setVisible(false);
        boardLayer.addChild(endSprite);

        addChild(boardLayer);
        addChild(hudLayer);

        // setup buttons...

        GameCanvas.instance.setSoftKeys(GameData.instance.getText(1), "");
    }
};
