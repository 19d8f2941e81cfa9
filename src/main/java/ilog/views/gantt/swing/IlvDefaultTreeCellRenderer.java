package ilog.views.gantt.swing;

import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * An adapted {@link javax.swing.tree.DefaultTreeCellRenderer DefaultTreeCellRenderer} that can be
 * used in a {@link IlvJTree IlvJTree}.
 */
public class IlvDefaultTreeCellRenderer extends DefaultTreeCellRenderer {

    // our owning tree
    private JTree tree = null;

    // drawing offset that is used in RtL component orientation.
    private int paintOffset = 0;

    // whether or not we should fill the whole width of the JTree
    private boolean autoWidthFromTree = true;

    /**
     * Check the property. If true, in left-to-right orientation the width of the component will be set as the
     * tree's width minus the x-offset: {@code treeWidth - componentXOffset}. If set to false,
     * the natural width of the component will be used.
     *
     * @return autoWidthFromTree
     */
    public boolean getAutoWidthFromTree() {
        return autoWidthFromTree;
    }

    /**
     * Set the property. If true, in left-to-right orientation the width of the component will be set as the
     * tree's width minus the x-offset: {@code treeWidth - componentXOffset}. If set to false, the natural width of
     * the component will be used.
     *
     * @param autoWidthFromTree whether the width is taken from the tree
     */
    public void setAutoWidthFromTree(boolean autoWidthFromTree) {
        this.autoWidthFromTree = autoWidthFromTree;
    }


    /**
     * Uses the enclosing {@link javax.swing.JTree JTree} to adjust the bounds: in LtR component orientation
     * the width of the component will be set as the tree's width, minus the x-offset; in RtL component
     * orientation a negative x-offset is clipped to 0 and compensated when painting.
     *
     * @param x0 the new <i>x</i>-coordinate of the component
     * @param y the new <i>y</i>-coordinate of the component
     * @param width the new <i>width</i> of the component
     * @param height the new <i>height</i> of the component
     */
    public void setBounds(int x0, int y, int width, int height) {
        // Reset on every call so an offset from an earlier layout does not carry over to this one.
        paintOffset=0;
        // Bounds with zero or negative width, a renderer not yet attached to a JTree (found in
        // addNotify), and the case where the property is off, are passed through unchanged.
        if (tree != null && autoWidthFromTree&& width>0) {
            if (getComponentOrientation().isLeftToRight()) {
                // Stretches to the tree's right edge: tree width 300 and x0 40 give width 260.
                super.setBounds(x0, y, tree.getWidth() - x0, height);
            } else {
                // otherwise, offset the width and align to the left of the enclosing branch
                if (x0>=0)
                    super.setBounds(x0, y, width, height);
                else {
                    // If the node is moved offscreen to the left side we need to cover the empty part.
                    super.setBounds(0, y, width + x0, height);
                    // Example: x0 -15, width 100 gives bounds (0, y, 85, h), and paint translates
                    // by 15.
                    paintOffset = -x0;
                }
            }
        }
        else
            super.setBounds(x0, y, width, height);
    }

    public void paint(Graphics g) {
        if (paintOffset==0)
            super.paint(g);
        else {
            // translate changes the Graphics shared with the caller; the finally block undoes it
            // even if painting throws.
            g.translate(paintOffset, 0);
            try {
                super.paint(g);
            }
            finally {
                g.translate(-paintOffset, 0);
            }
        }
    }

    public void addNotify() {
        // Called first so the component is fully attached before the search for its JTree.
        super.addNotify();
        // the renderer should always be inside a tree
        Container parent = getParent();

        // Find first parent that is an instance of JTree
        while(tree==null && parent!=null) {
            if(parent instanceof JTree) {
                tree = (JTree)parent;
            } else
                parent = parent.getParent();
        }

        // A renderer placed outside any JTree cannot size itself, so it fails here.
        if(tree==null)
            throw new IllegalStateException("Tree renderer added to non-JTree component");
    }

    public void removeNotify() {
        super.removeNotify();
        // Cleared so the next addNotify searches again.
        tree = null;
    }
}
