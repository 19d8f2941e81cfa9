/*
 * A float rectangle with in-place helpers that transformers and layers use to build and trim
 * clips.
 */
package ilog.views;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle with float coordinates.
 */
public class IlvRect extends Rectangle2D.Float
{
    /**
     * Creates an empty rectangle at (0, 0).
     */
    public IlvRect()
    {
    }

    public IlvRect(float x, float y, float width, float height)
    {
        super(x, y, width, height);
    }

    public IlvRect(IlvRect r)
    {
        super(r.x, r.y, r.width, r.height);
    }

    /**
     * Sets the location and size of the rectangle.
     */
    public void reshape(float x, float y, float width, float height)
    {
        setRect(x, y, width, height);
    }

    /**
     * Moves the rectangle to the given location.
     */
    public void move(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns <code>true</code> if the point lies inside the rectangle.
     */
    public boolean inside(float x, float y)
    {
        return contains(x, y);
    }

    /**
     * Reduces this rectangle to its intersection with <code>r</code>.
     * The result is empty (zero size) when the rectangles do not meet.
     */
    public void intersection(IlvRect r)
    {
        // Works on the edges: (0, 0, 10, 10) met with (5, 5, 10, 10) becomes (5, 5, 5, 5).
        float x1 = Math.max(x, r.x);
        float y1 = Math.max(y, r.y);
        float x2 = Math.min(x + width, r.x + r.width);
        float y2 = Math.min(y + height, r.y + r.height);
        // Rectangles that do not meet keep the larger of each pair of start coordinates with zero
        // size, never a negative width or height.
        if (x2 < x1 || y2 < y1)
            setRect(x1, y1, 0, 0);
        else
            setRect(x1, y1, x2 - x1, y2 - y1);
    }
}
