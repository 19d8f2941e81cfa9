/*
 * Tests points against the axis-aligned ellipse inscribed in the corners of an IlvMapEllipse,
 * scaling the offset from the center by each half axis.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A ring made of a whole ellipse.
 */
public class IlvMapEllipseRing
    implements IlvMapRingInterface
{
    private IlvMapEllipse ellipse;

    public IlvMapEllipseRing(IlvMapEllipse ellipse)
    {
        this.ellipse = ellipse;
    }

    public IlvMapEllipse getEllipse()
    {
        return ellipse;
    }

    public IlvMapCurve getOutline()
    {
        return ellipse;
    }

    public boolean contains(IlvCoordinate p)
    {
        IlvCoordinate ul = ellipse.getUpperLeftCorner();
        IlvCoordinate lr = ellipse.getLowerRightCorner();
        double rx = (lr.x - ul.x) / 2, ry = (ul.y - lr.y) / 2;
        // With corners (0,4) and (6,0), rx is 3, ry is 2 and the center (3,2); the point (3,3)
        // gives 0 and 0.5, so 0.25 < 1 and it is inside; points on the ellipse itself are outside.
        double dx = (p.x - (ul.x + rx)) / rx, dy = (p.y - (lr.y + ry)) / ry;
        return dx * dx + dy * dy < 1;
    }
}
