/*
 * Keeps the points in manager coordinates and rebuilds a view-coordinate path from them on every
 * getPath call. That path is the one geometry source for the bounding box and for the subclasses'
 * drawing and hit tests. applyTransform and rotate change the stored points in place.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.geom.Path2D;

/**
 * The base of the graphics defined by a list of points.
 */
public abstract class IlvPolyPoints extends IlvGraphic
{
    /** The points, in manager coordinates. */
    IlvPoint[] points;

    protected IlvPolyPoints(IlvPoint[] points, boolean copy)
    {
        // With copy false the array is shared, so applyTransform also changes the caller's points.
        this.points = copy ? CopyPoints(points) : points;
    }

    protected IlvPolyPoints(IlvPolyPoints source)
    {
        super(source);
        points = CopyPoints(source.points);
    }

    static IlvPoint[] CopyPoints(IlvPoint[] points)
    {
        IlvPoint[] copy = new IlvPoint[points.length];
        for (int i = 0; i < points.length; i++)
            copy[i] = new IlvPoint(points[i]);
        return copy;
    }

    /** Returns the path through the points in view coordinates. */
    Path2D.Float getPath(IlvTransformer t, boolean closed)
    {
        // Even-odd filling: where a self-crossing outline overlaps itself, the overlap counts as
        // outside.
        Path2D.Float path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        IlvGraphicUtil.AddPolyline(path, points, points.length, t);
        if (closed && points.length > 0)
            path.closePath();
        return path;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        // The path stays open here; closing it would only add a segment between two existing
        // points, which cannot widen the bounds.
        return IlvGeneralPath.BBox(getPath(t, false), null);
    }

    public void applyTransform(IlvTransformer t)
    {
        for (IlvPoint p : points)
            t.apply(p);
    }

    /**
     * Rotates the points by <code>angle</code> degrees about
     * <code>center</code>.
     */
    public void rotate(IlvPoint center, double angle)
    {
        IlvTransformer t = new IlvTransformer();
        t.rotate(center.x, center.y, angle);
        applyTransform(t);
    }
}
