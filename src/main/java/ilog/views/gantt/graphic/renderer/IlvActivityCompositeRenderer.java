/*
 * Combines several activity renderers into one, held in an ordered list that may contain null
 * slots. Bounds are the union of the children's bounds, and drawing follows list order, so later
 * children paint over earlier ones. Tool tips go to the last child whose bounds contain the point,
 * which is the one painted on top. A redraw is needed as soon as any child asks for one.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;

import java.awt.Graphics;
import java.util.ArrayList;

/**
 * The <code>IlvActivityCompositeRenderer</code> class is a renderer for a
 * Gantt graphic that contains several renderers.
 */
public class IlvActivityCompositeRenderer
        implements IlvActivityRenderer {
    /**
     * Raw list of `IlvActivityRenderer` values. Null entries appear only through the padding in
     * `setRenderer`, and every loop skips them.
     */
    private ArrayList renderers = new ArrayList();


    /**
     * Adds the passed renderer to the end of the list of this
     * composite's
     * renderers.
     *
     * @param renderer The added renderer. If
     * <code>renderer</code> is <code>null</code>, nothing is done.
     *
     */
    public void addRenderer(IlvActivityRenderer renderer) {
        // Null is ignored, so appending never creates a hole in the list.
        if (renderer == null)
            return;
        renderers.add(renderer);
    }

    /**
     * Inserts the passed renderer at the specified index in the composite's
     * renderers list.
     *
     * @param renderer The added renderer. If
     * <code>renderer</code> is <code>null</code>, nothing is done.
     * @param index The index where this renderer is inserted.
     *
     */
    public void insertRendererAt(IlvActivityRenderer renderer, int index) {
        if (renderer == null)
            return;
        // Follows `ArrayList.add(int, E)`: an index below 0 or above the current size throws
        // `IndexOutOfBoundsException`.
        renderers.add(index, renderer);
    }

    /**
     * Replaces the composite's renderer at index with the passed renderer.
     *
     * @param renderer The added renderer. If
     * <code>renderer</code> is <code>null</code>, nothing is done.
     * @param index The index where this renderer is replaced.
     *
     */
    public void setRendererAt(IlvActivityRenderer renderer, int index) {
        // A null argument leaves the existing renderer in place, so this method cannot clear a
        // slot.
        if (renderer == null)
            return;
        // The index must already exist (0 to size-1); otherwise `ArrayList.set` throws.
        renderers.set(index, renderer);
    }

    /**
     * Returns the renderer at the specified index.
     *
     * @param index The index position of the renderer.
     *
     * @return The renderer at the specified index.
     *
     */
    public IlvActivityRenderer getRendererAt(int index) {
        // May return null for a slot padded by `setRenderer`.
        return (IlvActivityRenderer) renderers.get(index);
    }

    /**
     * Returns the number of renderers in this composite renderer.
     *
     * @return The number of renderers in this composite renderer.
     */
    public int getSize() {
        return renderers.size();
    }

    /**
     * Returns the bounding box of this renderer.
     *
     * @param ag The graphic object for the activity.
     * @param transformer The transformer.
     *
     * @return The bounding box for the composite renderer. The
     * method returns the union of all the
     * renderers bounding boxes at index greater than or equals 0.
     */
    public IlvRect getBounds(IlvActivityGraphic ag,
                             IlvTransformer transformer) {
        // `box` starts null so the first non-null child seeds the union. That child's rectangle is
        // copied into a new `IlvRect`, so widening the union never alters it.
        IlvRect box = null;
        for (int i = 0; i < getSize(); i++) {
            IlvActivityRenderer renderer = getRendererAt(i);
            if (renderer == null)
                continue;
            if (box == null)
                box = new IlvRect(renderer.getBounds(ag, transformer));
            else {
                IlvRect b2 = renderer.getBounds(ag, transformer);
                // Union by extremes. For example, box (0,0,10,5) and b2 (8,2,4,10) give minX 0,
                // maxX 12, minY 0, maxY 12, so the result is (0,0,12,12).
                float minX = Math.min(box.x, b2.x);
                float maxX = Math.max(box.x+box.width, b2.x+b2.width);
                float minY = Math.min(box.y, b2.y);
                float maxY = Math.max(box.y+box.height, b2.y+b2.height);
                box.x = minX;
                box.y = minY;
                box.width = maxX - minX;
                box.height = maxY - minY;
            }
        }
        // With no non-null children, the activity graphic's own definition rectangle is returned,
        // so the result is never null.
        if (box == null)
            box = ag.getDefinitionRect(transformer);
        return box;
    }

    /**
     * Draws this renderer. The method calls the draw method of each
     * renderer contained in this composite renderer.
     *
     * @param g The graphics to use for drawing.
     * @param ag The declaring activity graphic.
     * @param transformer Transformer for the Gantt.
     *
     */
    public void draw(Graphics g,
                     IlvActivityGraphic ag,
                     IlvTransformer transformer) {
        // List order is paint order: a child added later is drawn over earlier ones.
        for (int i = 0; i < getSize(); i++) {
            IlvActivityRenderer renderer = getRendererAt(i);
            if (renderer != null)
                renderer.draw(g, ag, transformer);
        }
    }

    public boolean isRedrawNeeded(ActivityEvent e) {
        boolean ret = false;
        int nb = getSize();
        // The loop stops at the first child that answers true, so later children are not asked.
        for (int i = 0;
             ret == false && i < nb; i++) {
            IlvActivityRenderer ar = getRendererAt(i);
            if (ar != null) {
                ret = ar.isRedrawNeeded(e);
            }
        }
        return ret;
    }

    /**
     * The selection object does not depend on the children.
     */
    public IlvSelection makeSelection(IlvActivityGraphic ag) {
        return new IlvActivityGraphicSelection(ag);
    }

    /**
     * Scans from the last child to the first so that, where bounds overlap, the child painted on
     * top wins. Bounds are computed with a null transformer, so `p` must already be in
     * untransformed coordinates.
     */
    protected IlvActivityRenderer getRendererContaining(IlvActivityGraphic ag,
                                                        IlvPoint p) {
        for (int i = getSize() - 1; i >= 0; i--) {
            IlvActivityRenderer renderer = getRendererAt(i);
            if (renderer == null)
                continue;
            IlvRect bBox = renderer.getBounds(ag, null);
            if (bBox.inside(p.x, p.y))
                return renderer;
        }
        return null;
    }

    /**
     * Returns the tool tip text for the passed position.
     *
     * @param ag The graphic object for the activity.
     * @param p The tool tip position, in view coordinates.
     * @param transformer Transformer used by the Gantt.
     * @return The tool tip text for the passed position.
     */
    public String getToolTipText(IlvActivityGraphic ag,
                                 IlvPoint p,
                                 IlvTransformer transformer) {
        // The point is copied so that `inverse` does not modify the caller's point. The inverse
        // brings it into the same untransformed space that `getRendererContaining` uses.
        IlvPoint pInt = new IlvPoint(p);
        if (transformer != null)
            transformer.inverse(pInt);
        IlvActivityRenderer renderer = getRendererContaining(ag, pInt);
        if (renderer == null)
            return null;
        // The chosen child receives the original view point and transformer, not the inverted
        // copy.
        return renderer.getToolTipText(ag, p, transformer);
    }

    /**
     * Returns the renderer at the indicated position.
     *
     * @param rend The position for which the renderer must be returned.
     * @return The renderer at this position, <code>null</code> if none
     */
    public IlvActivityRenderer getRenderer(int rend) {
        // Indexes at or past the end return null instead of throwing, as do null slots.
        if (rend < renderers.size()) {
            IlvActivityRenderer r = getRendererAt(rend);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Sets the renderer at the indicated position.
     *
     * @param rend The position at which to set the renderer.
     * @param r The renderer to set.
     */
    public void setRenderer(int rend, IlvActivityRenderer r) {
        // Pads with nulls up to and including `rend` so the `set` below has a slot. For example,
        // size 1 and rend 3 add nulls at 1, 2 and 3, making the size 4.
        if (renderers.size() <= rend) {
            for (int i = renderers.size(); i <= rend; i++) {
                renderers.add(null);
            }
        }
        // A null `r` is ignored by `setRendererAt`, so a freshly padded slot stays null.
        setRendererAt(r, rend);
    }

}
