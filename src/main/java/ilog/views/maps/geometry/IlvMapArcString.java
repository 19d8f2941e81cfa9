/*
 * Stores a chain of circular arcs compactly as one start point and a flat list of (intermediate,
 * end) pairs, building IlvMapArcSegment views of single arcs on demand. Arc i runs from the end of
 * arc i - 1, or from start when i is 0, through points 2i and 2i + 1. The inherited crossing count
 * reads these views one at a time, which fits the single reused arc object.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.util.ArrayList;

/**
 * A string of circular arcs: a start point followed by (intermediate, end)
 * pairs, each arc starting at the end of the previous one.
 */
public class IlvMapArcString
    extends IlvMapSegmentString
{
    private IlvCoordinate start;
    /** Intermediate and end points, in turn. */
    private ArrayList points = new ArrayList();
    private IlvMapArcSegment arcSegmentCache = null;

    public IlvMapArcString(IlvCoordinate start)
    {
        this.start = start;
    }

    /**
     * Adds an arc from the current end point through <code>intermediate</code>
     * to <code>end</code>.
     */
    public void arcTo(IlvCoordinate intermediate, IlvCoordinate end)
    {
        points.add(intermediate);
        points.add(end);
    }

    public int getSegmentCount()
    {
        return points.size() / 2;
    }

    public IlvMapSegment getSegment(int i)
    {
        return getArcSegment(i);
    }

    /**
     * Returns the arc at index <code>i</code>. The same object is refilled
     * on each call.
     */
    public IlvMapArcSegment getArcSegment(int i)
    {
        // For i = 2 the arc starts at points[3], the end of arc 1, then uses points[4] and
        // points[5]; an index at or beyond getSegmentCount makes ArrayList.get throw.
        IlvCoordinate s = i == 0 ? start : (IlvCoordinate)points.get(2 * i - 1);
        IlvCoordinate m = (IlvCoordinate)points.get(2 * i);
        IlvCoordinate e = (IlvCoordinate)points.get(2 * i + 1);
        // A caller must finish with the returned arc before the next call, because that call
        // overwrites the same object's points.
        if (arcSegmentCache == null) {
            arcSegmentCache = new IlvMapArcSegment(s, m, e);
        } else {
            arcSegmentCache.setStartPoint(s);
            arcSegmentCache.setIntermediatePoint(m);
            arcSegmentCache.setEndPoint(e);
        }
        return arcSegmentCache;
    }

    /**
     * Removes the arcs; the start point stays.
     */
    public void removeAll()
    {
        points.clear();
    }

    public IlvCoordinate getStartPoint()
    {
        return start;
    }

    public void setStartPoint(IlvCoordinate p)
    {
        start = p;
    }

    public IlvCoordinate getEndPoint()
    {
        // With no arcs the start point is also the end point, and setEndPoint then moves the
        // start.
        return points.isEmpty() ? start : (IlvCoordinate)points.get(points.size() - 1);
    }

    public void setEndPoint(IlvCoordinate p)
    {
        if (points.isEmpty())
            start = p;
        else
            points.set(points.size() - 1, p);
    }
}
