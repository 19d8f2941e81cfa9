/*
 * Defines the shared contract of curves whose end points can be read and moved, plus the crossing
 * count that ring inside tests add up and judge by parity.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A curve with a start point and an end point.
 */
public abstract class IlvMapSegment
    extends IlvMapCurve
{
    public abstract IlvCoordinate getStartPoint();

    public abstract void setStartPoint(IlvCoordinate p);

    public abstract IlvCoordinate getEndPoint();

    public abstract void setEndPoint(IlvCoordinate p);

    /**
     * Returns how many times the horizontal half-line going from
     * <code>p</code> towards increasing x crosses this segment.
     */
    public abstract int getHorizontalIntersectionCount(IlvCoordinate p);
}
