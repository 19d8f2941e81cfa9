/*
 * Holds a straight segment by two coordinates, kept by reference, whose crossing count with a
 * horizontal half-line is 0 or 1 as decided by IlvMapGeomUtils.IntersectHorizontal on its two end
 * points.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

/**
 * A straight segment.
 */
public class IlvMapLinearSegment
    extends IlvMapSegment
{
    private IlvCoordinate start;
    private IlvCoordinate end;

    public IlvMapLinearSegment(IlvCoordinate start, IlvCoordinate end)
    {
        this.start = start;
        this.end = end;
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
        return end;
    }

    public void setEndPoint(IlvCoordinate p)
    {
        end = p;
    }

    public int getHorizontalIntersectionCount(IlvCoordinate p)
    {
        return IlvMapGeomUtils.IntersectHorizontal(p.x, p.y, start.x, start.y,
                                                   end.x, end.y) ? 1 : 0;
    }
}
