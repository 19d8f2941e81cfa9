/*
 * Wraps a circle as a ring, returning it as the outline and testing points against it.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A ring made of a circle.
 */
public class IlvMapCircularRing
    implements IlvMapRingInterface
{
    private IlvMapCircle circle;

    public IlvMapCircularRing(IlvMapCircle circle)
    {
        this.circle = circle;
    }

    public IlvMapCurve getOutline()
    {
        return circle;
    }

    public boolean contains(IlvCoordinate p)
    {
        IlvCoordinate c = circle.getCenter();
        double dx = p.x - c.x, dy = p.y - c.y;
        // Squared distances avoid a square root; the test is strict, so with center (0,0) and
        // radius 5 the point (3,4), at squared distance 25, is outside.
        return dx * dx + dy * dy < circle.getRadius() * circle.getRadius();
    }
}
