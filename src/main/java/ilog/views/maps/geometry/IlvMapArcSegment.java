/*
 * Models one circular arc by three stored points and counts how often a horizontal half-line from
 * a point crosses it, which ring inside tests add up. The circle through the three points comes
 * from IlvMapCircleInfo; the arc is then walked as 128 chords, each tested with
 * IlvMapGeomUtils.IntersectHorizontal. The points are held by reference and can be replaced
 * through the setters, which an arc string uses to refill one shared object.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapCircleInfo;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

/**
 * A circular arc going from its start point through its intermediate
 * point to its end point.
 */
public class IlvMapArcSegment
    extends IlvMapSegment
{
    private IlvCoordinate start;
    private IlvCoordinate intermediate;
    private IlvCoordinate end;

    public IlvMapArcSegment(IlvCoordinate start, IlvCoordinate intermediate,
                            IlvCoordinate end)
    {
        this.start = start;
        this.intermediate = intermediate;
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

    public IlvCoordinate getIntermediatePoint()
    {
        return intermediate;
    }

    public void setIntermediatePoint(IlvCoordinate p)
    {
        intermediate = p;
    }

    public IlvCoordinate getEndPoint()
    {
        return end;
    }

    public void setEndPoint(IlvCoordinate p)
    {
        end = p;
    }

    /**
     * Counts the crossings with a fine polyline along the arc; three aligned
     * points count as a straight segment.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate p)
    {
        IlvMapCircleInfo circle = new IlvMapCircleInfo();
        circle.makeCircle(start.x, start.y, intermediate.x, intermediate.y,
                          end.x, end.y);
        // When makeCircle leaves valid false, the whole arc is counted as the single chord from
        // start to end, giving 0 or 1.
        if (!circle.valid)
            return IlvMapGeomUtils.IntersectHorizontal(p.x, p.y, start.x, start.y,
                                                       end.x, end.y) ? 1 : 0;
        double r = Math.sqrt(circle.radius2);
        // a0 is the angle of the start point around the center; each chord end advances from it by
        // sweep / 128, so step 64 lies at a0 + sweep / 2.
        double a0 = Math.atan2(start.y - circle.centerY, start.x - circle.centerX);
        double sweep = circle.sweep(start.x, start.y, end.x, end.y);
        int steps = 128;
        int count = 0;
        double x = start.x, y = start.y;
        for (int i = 1; i <= steps; i++) {
            double nx, ny;
            // The last step uses the end point itself, so rounding in cos and sin never leaves a
            // gap between this arc and the next segment.
            if (i == steps) {
                nx = end.x;
                ny = end.y;
            } else {
                double a = a0 + sweep * i / steps;
                nx = circle.centerX + r * Math.cos(a);
                ny = circle.centerY + r * Math.sin(a);
            }
            if (IlvMapGeomUtils.IntersectHorizontal(p.x, p.y, x, y, nx, ny))
                count++;
            x = nx;
            y = ny;
        }
        return count;
    }
}
