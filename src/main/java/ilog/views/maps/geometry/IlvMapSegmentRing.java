/*
 * Makes a ring from a segment string and decides containment by the parity of the crossings that
 * string reports. The no-argument constructor leaves the outline null, so setOutline must be
 * called before contains.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A ring made of a closed segment string.
 */
public class IlvMapSegmentRing
    implements IlvMapRingInterface
{
    private IlvMapSegmentString outline;

    public IlvMapSegmentRing()
    {
    }

    public IlvMapSegmentRing(IlvMapSegmentString outline)
    {
        this.outline = outline;
    }

    public IlvMapCurve getOutline()
    {
        return outline;
    }

    public void setOutline(IlvMapSegmentString outline)
    {
        this.outline = outline;
    }

    /**
     * A point is inside when a horizontal half-line from it crosses the
     * outline an odd number of times.
     */
    public boolean contains(IlvCoordinate p)
    {
        // A count of 1 or 3 means inside and 0 or 2 outside; the low bit gives this parity.
        return (outline.getHorizontalIntersectionCount(p) & 1) == 1;
    }
}
