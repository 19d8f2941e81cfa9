/*
 * Treats a chain of segments as one segment whose crossing count is the sum of its parts, so
 * subclasses only supply indexed access.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A curve made of segments, each one starting where the previous one ends.
 */
public abstract class IlvMapSegmentString
    extends IlvMapSegment
{
    public abstract int getSegmentCount();

    /**
     * Returns the segment at index <code>i</code>. The returned object may be
     * reused by the next call.
     */
    public abstract IlvMapSegment getSegment(int i);

    public abstract void removeAll();

    public int getHorizontalIntersectionCount(IlvCoordinate p)
    {
        int count = 0;
        int n = getSegmentCount();
        for (int i = 0; i < n; i++)
            count += getSegment(i).getHorizontalIntersectionCount(p);
        return count;
    }
}
