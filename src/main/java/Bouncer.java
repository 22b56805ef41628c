/**
 * Moves a thrown sprite in three phases, keyed by phase and timed from phaseStart with
 * SceneNode.currentTime. enter() places it at the player and sets a rise height from the player's
 * power. Phase 1 rises to that height along a sideways arc, then either hits an Opponent found
 * there or starts phase 2. Phase 2 falls under constant acceleration and bounces at y 112 until it
 * leaves the screen sideways. Phase 3 detaches it from its parent.
 */
public class Bouncer extends TimedScreen {
    public int phase;   
    public long phaseStart;   
    /**
     * Phase 1: the x that the arc heads toward and that is probed for a hit. Phase 2: horizontal
     * speed in pixels per second, with the sign giving direction.
     */
    public int velocity;   
    /**
     * Phase 1: the y where the rise stops. Phase 2: vertical speed in pixels per second, positive
     * downward.
     */
    public int targetY;   
    public int startX;   
    public int startY;   
    public int factor;   
    private int newX;   
    private int newY;   
    private int nextTarget;   
    private int halfRange;   
    private int phaseTime;   
    public Opponent target;

    public Bouncer(SceneNode parent)
    {
        super(parent);
        loadFrames("/res/b0", 5, 1, 0);
        alignFlags = 3;
    }

    public void enter() {
        factor = GameScreen.instance.player.direction;
        startX = GameScreen.instance.player.anchorX;
        startY = GameScreen.instance.player.anchorY - height;
        setAnchor(startX, startY);
        phaseStart = SceneNode.currentTime;
        phase = 1;
        velocity = GameScreen.instance.player.anchorX;
        // Power 50 gives 112 - 56 = 56.
        targetY = 112 -
                  GameScreen.instance.player.power *
                  112 / 100;
        interval = 133L;
        setFrameMap(new int[] {0, 1, 4});
        looping = false;
        init(0);
        GameScreen.instance.addScore(1);
        SoundManager.play(3);
    }

    public void update() {
        phaseTime = (int) (SceneNode.currentTime - 
                           this.phaseStart);
        if (this.phase == 2) {
            // The speed grows by 1 pixel per second every 5 ms, so halving start plus current
            // speed gives the mean speed. With targetY 100 at 500 ms: (100 + 200) / 2 * 500 / 1000
            // = 75 pixels of fall.
            this.nextTarget = this.targetY + this.phaseTime / 5;
            this.newY = (this.targetY + this.nextTarget) / 2 * 
                        this.phaseTime / 1000;
            this.newY = this.startY + this.newY;
            this.newX = this.velocity * this.phaseTime / 1000;
            this.newX += this.startX;
            if (this.newY > 112) {
                this.newY = 112;
                // The bounce reverses the impact speed and keeps about 45% of it.
                this.targetY = this.nextTarget * -50 / 110;
                // looping is still false only on the first bounce, so the speed doubles just once.
                if (!this.looping) {
                    this.velocity *= 2;
                }
                this.phaseStart = SceneNode.currentTime;
                this.startY = this.newY;
                this.startX = this.newX;
                this.setFrameMap(new int[] {1, 2, 3});
                this.looping = true;
                this.init(0);
            }
            this.setAnchorY(this.newY);
            this.setAnchorX(this.newX);
            if (this.newX < 0 ||
                this.newX > GameCanvas.screenWidth) {
                this.phase = 3;
            }
        }
        if (this.phase == 1) {
            // The rise covers startY - targetY linearly and reaches the top after 400 ms.
            this.newY = this.phaseTime * (this.startY - this.targetY) / 400;
            this.newY = this.startY - this.newY;
            if (this.newY < this.targetY) {
                this.newY = this.targetY;
            }
            this.setAnchorY(this.newY);
            this.newX = this.phaseTime * (this.startX - this.velocity) / 400;
            this.newX = this.startX - this.newX;
            // The sideways offset is (h² - d²) / 180 * factor, where h is half the rise and d is
            // the distance from its midpoint. It is 0 at both ends and peaks mid-rise. With startY
            // 100 and targetY 20, h is 40 and the peak is 1600 / 180 = 8 pixels.
            this.halfRange = (this.startY - this.targetY) / 2;
            this.nextTarget = this.startY - this.newY;
            if (this.nextTarget > this.halfRange) {
                this.nextTarget = this.newY - this.targetY;
            }
            this.nextTarget = this.halfRange - this.nextTarget;
            this.nextTarget = this.nextTarget * this.nextTarget / 180 * this.factor;
            this.halfRange = this.halfRange * this.halfRange / 180 * this.factor;
            this.setAnchorX(this.newX + this.halfRange - this.nextTarget);
            if (this.newY == this.targetY) {
                this.target = GameScreen.instance.findCellAt(this.velocity, this.targetY);
                if (this.target != null && this.target.state != 0) {
                    this.phase = 3;
                    this.target.onHit();
                } else {
                    this.phase = 2;
                    this.phaseStart = SceneNode.currentTime;
                    this.startX = this.anchorX;
                    this.startY = this.anchorY;
                    this.velocity = GameCanvas.screenWidth *
                                    (5 +
                                     GameData.nextRandom(10)) /
                                    40;
                    if (GameData.nextRandom(100) < 50) {
                        this.velocity *= -1;
                    }
                    this.targetY = 112 *
                                   (5 +
                                    GameData.nextRandom(10)) /
                                   10;
                    this.setFrameMap(new int[] {4, 4, 2});
                    this.init(0);
                    SoundManager.play(4);
                }
            }
        }
        // This runs in the same update that sets phase 3. A change from 1 to 2 waits one frame,
        // because the phase 2 block has already been passed.
        if (this.phase == 3) {
            this.parent.removeChild(this);
            this.clearChildren();
        }
        super.update();
    }
}
