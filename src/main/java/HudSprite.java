/**
 * AnimSprite that loads a single-frame image from /res/h1 when constructed.
 */
public class HudSprite extends AnimSprite {

    public HudSprite(SceneNode inParent) {

        super(inParent);

        loadFrames("/res/h1", 1, 1, 0);
    }
};
