/*
 * Draws one cell of a grid-shaped image (a sprite sheet) as a scene node. loadFrames or setImage
 * take the image and its column and row counts and derive the cell size from them. The frame
 * index, optionally mapped through frameMap, picks a column and row. layout clips drawing to the
 * node's area and draws the whole image shifted so only that cell shows. Each setter ORs dirtyBit
 * into dirtyFlags, and images are taken from ImageCache and handed back to it by clearChildren.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite extends SceneNode {

    public static int HALF_FLAG = 0x01;

    private Image image;
    /**
     * Mirroring state read by layout; it is set only through setFlags, not by the inFlags passed
     * to setImage or loadFrames.
     */
    private int flags;

    public int frameCols;
    public int frameRows;
    public int frameIndex;      // current frame number

    private int[] frameMap;     // optional array of indexes into cols/rows
    public boolean looping;     // true to loop animation


    public AnimSprite(SceneNode inParent) {

        super(inParent);
    }

    /**
     * Releases any current image first; if loading throws, the exception is swallowed and image
     * stays null, so layout then draws nothing.
     */
    public void loadFrames(String inName, int inCols, int inRows, int inFlags) {

        try {
            clearChildren();

            setImage(ImageCache.loadImage(inName), inCols, inRows, inFlags);
        } catch (Exception e) {
        }
    }

    public void setImage(Image inImage, int inCols, int inRows, int inFlags) {

        image = inImage;

        if (image != null) {
            frameCols = inCols;
            frameRows = inRows;

            // Cells are equal slices of the image, e.g. a 64x32 image with 4 columns and 2 rows
            // gives 16x16 cells; HALF_FLAG halves the height again because the lower half holds
            // the mirrored frames.
            width = image.getWidth() / frameCols;
            height = image.getHeight() / frameRows;

            if (inFlags == HALF_FLAG) {
                height /= 2;
            }

            dirtyFlags |= dirtyBit;
        }
    }

    public void setFrameMap(int[] inMap) {

        frameMap = inMap;
        // Reset because the old index may lie beyond the end of the new map.
        frameIndex = 0;

        dirtyFlags |= dirtyBit;
    }

    public void setFrame(int inIndex) {
        // if frame number actually changing then mark dirty...

        if (frameIndex != inIndex) {
            frameIndex = inIndex;

            dirtyFlags |= dirtyBit;
        }
    }

    public boolean nextFrame() {
        // return false once a non-looping animation has reached its last frame

        int maxFrameIndex = (frameCols * frameRows) - 1;
        int newFrameIndex = frameIndex;

        // With a map the sequence length is the map length, not the grid size; e.g. a 2x2 grid at
        // frame 3 wraps to 0 when looping and returns false otherwise.
        if (frameMap != null) {
            maxFrameIndex = frameMap.length - 1;
        }

        if (frameIndex < maxFrameIndex) {
            newFrameIndex++;
        } else if (looping) {
            newFrameIndex = 0;
        } else {
            return false;
        }

        setFrame(newFrameIndex);

        return true;
    }

    public void layout() {

        if (image == null) {
            return;
        }

        int frameNumber = frameIndex;

        if (frameMap != null) {
            frameNumber = frameMap[frameIndex];
        }

        // Cells are numbered row by row; e.g. 4 columns and frame 6 give col 2, row 1, so the
        // image is drawn 2 cell widths left of absX and 1 cell height above absY; mirroring turns
        // col 2 into 1 and adds frameRows to the row.
        int col = frameNumber % frameCols;
        int row = frameNumber / frameCols;

        if ((flags & HALF_FLAG) > 0) {
            // mirrored frames are stored in the lower half of the image...

            col = (frameCols - 1) - col;
            row += frameRows;
        }

        // The clip limits drawing to the node's own area, so only the chosen cell of the shifted
        // image is visible.
        GameCanvas.graphics.setClip(layout.originX, layout.originY, layout.width, layout.height);
        GameCanvas.graphics.drawImage(image, absX - (col * width), absY - (row * height),
                Graphics.TOP | Graphics.LEFT);
    }

    public void setFlags(int inFlags) {

        flags = inFlags;

        dirtyFlags |= dirtyBit;
    }

    public void clearChildren() {

        ImageCache.releaseImage(image);
        image = null;
    }
};
