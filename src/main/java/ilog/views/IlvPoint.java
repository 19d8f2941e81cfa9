/*
 * A float point with a move method that lets one instance be reused, as the transformer does for
 * the corners of a rectangle.
 */
package ilog.views;

import java.awt.geom.Point2D;

/**
 * A point with float coordinates.
 */
public class IlvPoint extends Point2D.Float
{
    /**
     * Creates a point at (0, 0).
     */
    public IlvPoint()
    {
    }

    public IlvPoint(float x, float y)
    {
        super(x, y);
    }

    public IlvPoint(IlvPoint p)
    {
        super(p.x, p.y);
    }

    /**
     * Moves the point to the given coordinates.
     */
    public void move(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
