/*
 * Holds the points of one subpath. The copy constructor duplicates every point through
 * IlvPolyPoints.CopyPoints, while setPoints either shares or copies the caller's array.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

/**
 * An array of points, one subpath of an <code>IlvGraphicPath</code>.
 */
public class IlvPointArray
{
    /**
     * Empty, not null, until points are set.
     */
    IlvPoint[] points = new IlvPoint[0];

    public IlvPointArray()
    {
    }

    public IlvPointArray(IlvPointArray source)
    {
        points = IlvPolyPoints.CopyPoints(source.points);
    }

    /**
     * Sets the points, or a copy of them when <code>copy</code> is true.
     */
    public void setPoints(IlvPoint[] points, boolean copy)
    {
        this.points = copy ? IlvPolyPoints.CopyPoints(points) : points;
    }
}
