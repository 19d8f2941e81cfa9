/*
 * Keeps what a manager needs to draw one layer: the owning manager and the layer's index in it, a
 * visibility flag, and a list of visibility filters that are checked for each view. Adding or
 * removing a graphic through the layer also sets or clears that graphic's bag, so the layer's
 * graphics point back at the manager given through setManager. Both draw, driven by a view, and
 * print, driven by a caller's clip and transformer, end in drawObjects, which asks mapIntersects
 * for the graphics that meet the clip and draws each visible one.
 */
package ilog.views;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A layer of a manager: an ordered set of graphics, drawn in a view when the layer is visible
 * and its visibility filters accept the view.
 */
public class IlvManagerLayer extends IlvIndexedSet {

    /**
     * Transient, so a deserialized layer has no manager until setManager runs again; graphics
     * added before then get a null bag.
     */
    private transient IlvManager manager;
    private int index = -1;
    private boolean visible = true;
    /**
     * Null until the first filter is added, so a layer without filters skips the loop in
     * isVisible(IlvManagerView).
     */
    private ArrayList<IlvLayerVisibilityFilter> filters;

    public IlvManagerLayer() {
    }

    /**
     * Creates a layer; the two values tune a spatial index and are not needed by this set.
     */
    public IlvManagerLayer(int maxInList, int maxInNode) {
    }

    public IlvManager getManager() {
        return manager;
    }

    /**
     * Returns the index of the layer in its manager, or -1.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Only code in this package can attach the layer, and attaching does not update the bags of
     * graphics already in it.
     */
    void setManager(IlvManager manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns whether the layer is visible and all its filters accept <code>view</code>.
     */
    public boolean isVisible(IlvManagerView view) {
        if (!visible) {
            return false;
        }
        if (filters != null) {
            // Filters are asked in the order they were added, and the first refusal ends the loop;
            // a layer whose flag is off never asks them.
            for (IlvLayerVisibilityFilter f : filters) {
                if (!f.isVisible(this, view)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void addVisibilityFilter(IlvLayerVisibilityFilter filter) {
        if (filters == null) {
            filters = new ArrayList<IlvLayerVisibilityFilter>();
        }
        // Duplicates are not checked, so a filter added twice is asked twice.
        filters.add(filter);
    }

    /**
     * Adds the object; it joins the manager of the layer.
     */
    @Override
    public void addObject(IlvGraphic obj) {
        super.addObject(obj);
        // Runs after the set holds the object, so the bag is the manager at the time of the call,
        // or null if the layer has none yet.
        obj.setGraphicBag(manager);
    }

    @Override
    public void removeObject(IlvGraphic obj) {
        super.removeObject(obj);
        // The bag is cleared only while it is still this layer's manager, so an object already
        // moved to another bag keeps that bag.
        if (obj.getGraphicBag() == manager) {
            obj.setGraphicBag(null);
        }
    }

    /**
     * Draws the visible graphics of this layer that meet the clip of <code>dst</code>, when the
     * layer is shown in <code>view</code>.
     */
    protected void draw(Graphics dst, IlvManagerView view) {
        if (!isVisible(view)) {
            return;
        }
        // getTransformer returns a copy, so inverting a rectangle with it below does not change
        // the view.
        IlvTransformer t = view.getTransformer();
        Rectangle clip = dst.getClipBounds();
        IlvRect rect = null;
        IlvRect tclip = null;
        // Example: a clip of (10, 20, 100, 50) under a plain scale of 2 gives rect (5, 10, 50, 25)
        // in manager coordinates, while tclip keeps the view rectangle. A null clip leaves both
        // null, and drawObjects then covers the whole layer.
        if (clip != null) {
            tclip = new IlvRect(clip.x, clip.y, clip.width, clip.height);
            // A copy is inverted because inverse(IlvRect) replaces its argument, and tclip must
            // stay in view coordinates.
            rect = t.inverse(new IlvRect(tclip));
        }
        drawObjects(dst, rect, tclip, t);
    }

    /**
     * Prints the graphics of this layer that meet <code>clip</code>, given in manager
     * coordinates, when the layer is visible.
     */
    public void print(Graphics dst, IlvRect clip, IlvTransformer t) {
        // Only the flag is checked, with no view, so visibility filters do not apply to printing.
        if (!isVisible()) {
            return;
        }
        IlvRect tclip = null;
        if (clip != null) {
            // Copied so the caller's clip stays in manager coordinates; with a null t both clips
            // describe the same rectangle.
            tclip = new IlvRect(clip);
            if (t != null) {
                t.apply(tclip);
            }
        }
        drawObjects(dst, clip, tclip, t);
    }

    /**
     * Draws the visible graphics that {@link #mapIntersects} gives for the clip, in its order, so
     * that a layer that resolves its graphics lazily is laid out first. Without a clip the whole
     * layer is drawn.
     * @param rect the clip in manager coordinates, or <code>null</code>.
     * @param tclip the same clip under <code>t</code>.
     */
    private void drawObjects(final Graphics dst, IlvRect rect, IlvRect tclip, final IlvTransformer t) {
        if (rect == null) {
            rect = computeBBox(null);
            tclip = computeBBox(t);
        }
        mapIntersects(rect, tclip, new IlvApplyObject() {
            public void apply(IlvGraphic g, Object arg) {
                // Hidden graphics are still visited by mapIntersects but are skipped here.
                if (g.isVisible()) {
                    g.draw(dst, t);
                }
            }
        }, null, t);
    }
}
