/*
 * Wraps another graphic and draws it with a plain translation, so the wrapped graphic keeps its
 * own size at any zoom. Each call maps only the anchor through the view transformer. It then
 * shifts the graphic so the chosen point of its untransformed box lands on that mapped anchor.
 * Bounds, hit testing and drawing all go through that same translation.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;

/**
 * Draws another graphic unzoomed at an anchor point that follows the view.
 * The position tells which point of the graphic's box lies on the anchor:
 * left (1) or right (2) edge, top (4) or bottom (8) edge, else the center.
 */
public class IlvFixedSizeGraphic extends IlvGraphic
{
    /**
     * Kept by reference as given to the constructor; only the copy constructor duplicates it.
     */
    private IlvGraphic object;
    private int position;
    private IlvPoint anchor;

    public IlvFixedSizeGraphic(IlvGraphic object, int position, IlvPoint anchor)
    {
        this.object = object;
        this.position = position;
        this.anchor = new IlvPoint(anchor);
    }

    public IlvFixedSizeGraphic(IlvFixedSizeGraphic source)
    {
        super(source);
        // Deep-copies the wrapped graphic, so the two wrappers never share one child.
        object = source.object.copy();
        position = source.position;
        anchor = new IlvPoint(source.anchor);
    }

    public IlvGraphic copy()
    {
        return new IlvFixedSizeGraphic(this);
    }

    public boolean zoomable()
    {
        return false;
    }

    /** Returns the translation that draws the graphic for the transformer. */
    IlvTransformer getObjectTransformer(IlvTransformer t)
    {
        // Works on a copy, so the stored anchor stays in manager coordinates.
        IlvPoint a = new IlvPoint(anchor);
        if (t != null)
            t.apply(a);
        IlvRect r = object.boundingBox(null);
        // LEFT is tested before RIGHT, and TOP before BOTTOM, so a position holding both bits of a
        // pair picks the left or top edge.
        float x = (position & IlvShadowRectangle.LEFT) != 0 ? r.x
            : (position & IlvShadowRectangle.RIGHT) != 0 ? r.x + r.width
            : r.x + r.width / 2;
        float y = (position & IlvShadowRectangle.TOP) != 0 ? r.y
            : (position & IlvShadowRectangle.BOTTOM) != 0 ? r.y + r.height
            : r.y + r.height / 2;
        // For an object box (0,0,20,10) and an anchor mapped to (100,50), LEFT|TOP gives the
        // translation (100,50), while the centered position 0 gives (90,45).
        return new IlvTransformer(new IlvPoint(a.x - x, a.y - y));
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        return object.boundingBox(getObjectTransformer(t));
    }

    public void applyTransform(IlvTransformer t)
    {
        // Moves only the anchor; the wrapped graphic is left unchanged, so its size is unaffected.
        t.apply(anchor);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        return object.contains(p, tp, getObjectTransformer(t));
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        object.draw(dst, getObjectTransformer(t));
    }
}
