/*
 * Stores a cubic Bezier curve by its two end points and two control points, and counts horizontal
 * half-line crossings by sampling the curve at 128 parameter steps and testing each chord between
 * samples.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

/**
 * A cubic Bezier curve.
 */
public class IlvMapBezierSegment
    extends IlvMapSegment
{
    private IlvCoordinate start;
    private IlvCoordinate control1;
    private IlvCoordinate control2;
    private IlvCoordinate end;

    public IlvMapBezierSegment(IlvCoordinate start, IlvCoordinate control1,
                               IlvCoordinate control2, IlvCoordinate end)
    {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
    }

    public IlvCoordinate getControlPoint1()
    {
        return control1;
    }

    public IlvCoordinate getControlPoint2()
    {
        return control2;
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

    /**
     * Counts the crossings with a fine polyline along the curve.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate p)
    {
        int steps = 128;
        int count = 0;
        double x = start.x, y = start.y;
        for (int i = 1; i <= steps; i++) {
            // These are the Bernstein weights: at t = 0.5 they are 0.125, 0.375, 0.375 and 0.125;
            // at the last step t is 1, so the sample is exactly end and the curve meets its
            // successor.
            double t = (double)i / steps, u = 1 - t;
            double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
            double nx = a * start.x + b * control1.x + c * control2.x + d * end.x;
            double ny = a * start.y + b * control1.y + c * control2.y + d * end.y;
            // The first chord starts at start, so the 128 chords cover the curve from t = 0 to t =
            // 1 without gaps.
            if (IlvMapGeomUtils.IntersectHorizontal(p.x, p.y, x, y, nx, ny))
                count++;
            x = nx;
            y = ny;
        }
        return count;
    }
}
