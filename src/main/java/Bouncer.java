public class Bouncer extends TimedScreen {
    public int phase;   
    public long phaseStart;   
    public int velocity;   
    public int targetX;   
    public int startY;   
    public int startX;   
    public int factor;   
    private int tempY;   
    private int newX;   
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
        startY = GameScreen.instance.player.anchorX;
        startX = GameScreen.instance.player.anchorY - height;
        setAnchor(startY, startX);
        phaseStart = SceneNode.currentTime;
        phase = 1;
        velocity = GameScreen.instance.player.anchorX;
        targetX = 112 -
                  GameScreen.instance.player.progress *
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
            this.nextTarget = this.targetX + this.phaseTime / 5;
            this.newX = (this.targetX + this.nextTarget) / 2 * 
                        this.phaseTime / 1000;
            this.newX = this.startX + this.newX;
            this.tempY = this.velocity * this.phaseTime / 1000;
            this.tempY += this.startY;
            if (this.newX > 112) {
                this.newX = 112;
                this.targetX = this.nextTarget * -50 / 110;
                if (!this.looping) {
                    this.velocity *= 2;
                }
                this.phaseStart = SceneNode.currentTime;
                this.startX = this.newX;
                this.startY = this.tempY;
                this.setFrameMap(new int[] {1, 2, 3});
                this.looping = true;
                this.init(0);
            }
            this.setAnchorY(this.newX);
            this.setAnchorX(this.tempY);
            if (this.tempY < 0 ||
                this.tempY > GameCanvas.screenWidth) {
                this.phase = 3;
            }
        }
        if (this.phase == 1) {
            this.newX = this.phaseTime * (this.startX - this.targetX) / 400;
            this.newX = this.startX - this.newX;
            if (this.newX < this.targetX) {
                this.newX = this.targetX;
            }
            this.setAnchorY(this.newX);
            this.tempY = this.phaseTime * (this.startY - this.velocity) / 400;
            this.tempY = this.startY - this.tempY;
            this.halfRange = (this.startX - this.targetX) / 2;
            this.nextTarget = this.startX - this.newX;
            if (this.nextTarget > this.halfRange) {
                this.nextTarget = this.newX - this.targetX;
            }
            this.nextTarget = this.halfRange - this.nextTarget;
            this.nextTarget = this.nextTarget * this.nextTarget / 180 * this.factor;
            this.halfRange = this.halfRange * this.halfRange / 180 * this.factor;
            this.setAnchorX(this.tempY + this.halfRange - this.nextTarget);
            if (this.newX == this.targetX) {
                this.target = GameScreen.instance.findCellAt(this.velocity, this.targetX);
                if (this.target != null && this.target.state != 0) {
                    this.phase = 3;
                    this.target.onHit();
                } else {
                    this.phase = 2;
                    this.phaseStart = SceneNode.currentTime;
                    this.startY = this.anchorX;
                    this.startX = this.anchorY;
                    this.velocity = GameCanvas.screenWidth *
                                    (5 +
                                     GameData.nextRandom(10)) /
                                    40;
                    if (GameData.nextRandom(100) < 50) {
                        this.velocity *= -1;
                    }
                    this.targetX = 112 *
                                   (5 +
                                    GameData.nextRandom(10)) /
                                   10;
                    this.setFrameMap(new int[] {4, 4, 2});
                    this.init(0);
                    SoundManager.play(4);
                }
            }
        }
        if (this.phase == 3) {
            this.parent.removeChild(this);
            this.clearChildren();
        }
        super.update();
    }
}
