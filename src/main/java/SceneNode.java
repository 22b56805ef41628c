/*
 * Keeps a tree of rectangular nodes: each node holds an ordered child list, a scroll offset for
 * its children, and an alignment anchor that the setters turn into the origin inherited from Rect.
 * Changing a child list, visibility, scroll or anchor marks the node dirty and ORs its dirtyBit
 * into the shared static dirtyFlags. Starting from the static root, layout walks children in
 * insertion order through layoutNode, which recomputes a node's absolute position and its clipped
 * layout rectangle only when the node or its parent is dirty, then calls the node's own layout.
 * update walks only visible children.
 */
import java.util.Enumeration;
import java.util.Vector;

public class SceneNode extends Rect {
    public SceneNode parent;           // Parent Node

    /**
     * Subtracted from every child's absolute position in layoutNode, so raising posY moves all
     * children up by that many pixels.
     */
    public int posX;                   // Scroll offset X applied to children
    public int posY;                   // Scroll offset Y applied to children

    public int absX;                   // Absolute position X
    public int absY;                   // Absolute position Y

    public boolean visible;            // Visible flag
    public boolean dirty;              // Whether node needs a new layout

    public Vector children;            // List of child nodes

    public Rect layout;                // Layout clipping rectangle (current area on screen)

    public int anchorX;                // Anchor X (for alignment)
    public int anchorY;                // Anchor Y

    public int alignFlags;             // Alignment flags

    /**
     * Copied from the parent in the constructor; layoutNode handles a node only when every bit of
     * this mask is also set in dirtyFlags.
     */
    public int dirtyBit;               // Dirty bitmask

    public static int dirtyFlags;

    public static GameLoop root;

    /**
     * When false, layoutNode recomputes the position and clip of every visible node on every pass,
     * whether or not it is dirty.
     */
    public static boolean checkParentDirty = true;

    public static long currentTime;

    /**
     * The node is not added to the parent's child list here; callers must still call addChild on
     * the parent for it to be updated or laid out.
     */
    public SceneNode(SceneNode parentNode) {
        if (parentNode != null) {
            parent = parentNode;
            dirtyBit = parent.dirtyBit;
            width = parent.width;
            height = parent.height;
        }

        dirty = true;
        visible = true;
        layout = new Rect();
    }

    public void init(int data) {
    }

    public void release() {
    }

    public void update() {
        updateChildren(this);
    }

    /**
     * Clears depth-first before emptying this list; children is left null, and addChild creates a
     * new Vector on its next call.
     */
    public void clearChildren() {
        if (children != null) {
            for (Enumeration enumeration = children.elements(); enumeration
                    .hasMoreElements();) {
                ((SceneNode) enumeration.nextElement()).clearChildren();
            }

            children.removeAllElements();
            children = null;
        }
    }

    /**
     * An invisible child is skipped together with its whole subtree.
     */
    private static void updateChildren(SceneNode node) {
        if (node.children != null) {
            for (Enumeration enumeration = node.children.elements(); enumeration
                    .hasMoreElements();) {
                SceneNode child = (SceneNode) enumeration.nextElement();
                if (child.visible) {
                    child.update();
                }
            }

        }
    }

    public void layout() {
        layoutChildren(this);
    }

    /**
     * dirty is cleared only when the node has children; a leaf keeps its flag until layoutNode
     * resets it.
     */
    public static void layoutChildren(SceneNode node) {
        if (node.children != null) {
            for (Enumeration enumeration = node.children.elements(); enumeration
                    .hasMoreElements();) {
                layoutNode((SceneNode) enumeration.nextElement());
            }

            node.dirty = false;
        }
    }

    public static void layoutNode(SceneNode node) {
        // Example: dirtyBit 0x2 passes with dirtyFlags 0x3 but not with 0x1; an invisible node and
        // its subtree are skipped.
        if ((node.dirtyBit & dirtyFlags) == node.dirtyBit && node.visible) {
            if (!checkParentDirty || node.parent.dirty || node.dirty) {
                // Recompute the on-screen area, clipped by the parent's area
                node.dirty = true;
                // Example: parent absY 10, node originY 20, parent posY 5 gives absY 25, so
                // scrolling the parent down shifts the child up.
                node.absX = node.parent.absX + node.originX - node.parent.posX;
                node.absY = node.parent.absY + node.originY - node.parent.posY;
                node.layout.originX = node.absX;
                node.layout.originY = node.absY;
                node.layout.width = node.width;
                node.layout.height = node.height;
                node.layout.intersect(node.parent.layout);
            }
            // A node clipped to nothing by its parent's area gets no layout call.
            if (node.layout.width > 0 && node.layout.height > 0) {
                node.layout();
            }
            node.dirty = false;
        }
    }

    public void addChild(SceneNode node) {
        if (children == null) {
            children = new Vector();
        }
        dirtyFlags |= dirtyBit;
        children.addElement(node);
    }

    public void removeChild(SceneNode node) {
        children.removeElement(node);
    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            dirtyFlags |= dirtyBit;
            dirty = true;
        }
    }

    public void setPosition(int x, int y) {
        if (x != posX || y != posY) {
            posX = x;
            posY = y;
            dirtyFlags |= dirtyBit;
            dirty = true;
        }
    }

    public void setAnchor(int x, int y) {
        setAnchorX(x);
        setAnchorY(y);
    }

    /**
     * Flag 1 centres on the anchor and flag 8 right-aligns to it: width 40 with anchor 50 gives
     * originX 30 or 10. Nothing happens when x already equals anchorX, so setting 0 on a new node
     * leaves the origin as it is.
     */
    public void setAnchorX(int x) {
        if (x != anchorX) {
            anchorX = x;
            if ((alignFlags & 1) > 0) {
                originX = x - width / 2;
            } else if ((alignFlags & 8) > 0) {
                originX = x - width;
            } else {
                originX = x;
            }
            dirtyFlags |= dirtyBit;
            dirty = true;
        }
    }

    public void setAnchorY(int y) {
        if (y != anchorY) {
            anchorY = y;
            if ((alignFlags & 2) > 0) {
                originY = y - height / 2;
            } else if ((alignFlags & 32) > 0) {
                originY = y - height;
            } else {
                originY = y;
            }
            dirtyFlags |= dirtyBit;
            dirty = true;
        }
    }

    /**
     * The origin is recomputed from the stored anchor so right- or centre-aligned nodes stay put;
     * with neither flag set, originX does not change.
     */
    public void setWidth(int width) {
        if (width != this.width) {
            this.width = width;

            if ((alignFlags & 8) > 0) {
                originX = anchorX - this.width;
            } else if ((alignFlags & 1) > 0) {
                originX = anchorX - this.width / 2;
            }
            dirtyFlags |= dirtyBit;
            dirty = true;
        }
    }

    public void setHeight(int height) {
        if (height != this.height) {
            this.height = height;

            if ((alignFlags & 32) > 0) {
                originY = anchorY - this.height;
            } else if ((alignFlags & 2) > 0) {
                originY = anchorY - this.height / 2;
            }
            dirtyFlags |= dirtyBit;
            dirty = true;
        }
    }
}
