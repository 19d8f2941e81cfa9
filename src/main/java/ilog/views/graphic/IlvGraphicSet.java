/*
 * Holds child graphics in insertion order and answers for them as one graphic. Bounds are unioned,
 * hit testing stops at the first child hit, and drawing follows list order, so later children are
 * painted on top. Each added child gets the set as its bag, so work on a child is routed back
 * through the set and then through the set's own bag.
 */
package ilog.views.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of graphics drawn, moved and hit-tested as one.
 */
public class IlvGraphicSet extends IlvGraphic implements IlvGraphicBag
{
    private List<IlvGraphic> objects = new ArrayList<>();

    public IlvGraphicSet()
    {
    }

    public IlvGraphicSet(IlvGraphicSet source)
    {
        super(source);
        // Children are deep-copied and added without redraw, since the new set is not shown yet.
        for (IlvGraphic g : source.objects)
            addObject(g.copy(), false);
    }

    public IlvGraphic copy()
    {
        return new IlvGraphicSet(this);
    }

    public void addObject(IlvGraphic g, boolean redraw)
    {
        objects.add(g);
        // The child's bag becomes this set, so its redraw and apply requests come back through
        // reDrawObj and applyToObject.
        g.setGraphicBag(this);
        if (redraw)
            reDraw();
    }

    public void removeObject(IlvGraphic g, boolean redraw)
    {
        // Redraws while g is still in the set, so the area redrawn still covers it.
        if (redraw)
            reDraw();
        // The bag is cleared only when g was in the list, so removing a stranger leaves its bag
        // alone.
        if (objects.remove(g))
            g.setGraphicBag(null);
    }

    /**
     * Applies <code>f</code> to a graphic of the set, through the bag of the
     * set so that the area of the set is redrawn.
     */
    public void applyToObject(IlvGraphic g, IlvApplyObject f, Object arg, boolean redraw)
    {
        IlvGraphicBag bag = getGraphicBag();
        if (bag != null)
            bag.applyToObject(this, (set, a) -> f.apply(g, arg), null, redraw);
        else
            f.apply(g, arg);
    }

    public void reDrawObj(IlvGraphic g)
    {
        // Any child's request redraws the whole set.
        reDraw();
    }

    public int getCardinal()
    {
        return objects.size();
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = null;
        // The first child's box seeds the union, and each later box is added into that same
        // rectangle.
        for (IlvGraphic g : objects) {
            if (r == null)
                r = g.boundingBox(t);
            else
                r.add(g.boundingBox(t));
        }
        // An empty set returns a fresh default IlvRect.
        return r == null ? new IlvRect() : r;
    }

    public void applyTransform(IlvTransformer t)
    {
        for (IlvGraphic g : objects)
            g.applyTransform(t);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        for (IlvGraphic g : objects)
            if (g.contains(p, tp, t))
                return true;
        return false;
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        for (IlvGraphic g : objects)
            g.draw(dst, t);
    }
}
