/*
 * Keeps one rectangle in manager coordinates. boundingBox transforms a copy of it into view
 * coordinates, and draw outlines that box in the foreground color. applyTransform, move and resize
 * change the stored rectangle in place. The background color is stored for subclasses that fill
 * with it.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle drawn as an outline in the foreground color.
 */
public class IlvRectangle extends IlvGraphic
{
    /** The rectangle in manager coordinates. */
    protected IlvRect drawrect;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public IlvRectangle()
    {
        this(new IlvRect());
    }

    public IlvRectangle(IlvRect rect)
    {
        drawrect = new IlvRect(rect);
    }

    public IlvRectangle(IlvRectangle source)
    {
        super(source);
        drawrect = new IlvRect(source.drawrect);
        foreground = source.foreground;
        background = source.background;
    }

    public IlvGraphic copy()
    {
        return new IlvRectangle(this);
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color c)
    {
        background = c;
    }

    /**
     * Moves the upper left corner of the rectangle.
     */
    public void move(float x, float y)
    {
        drawrect.move(x, y);
    }

    /**
     * Changes the size of the rectangle.
     */
    public void resize(float width, float height)
    {
        // Only width and height change, so the upper left corner stays put.
        drawrect.width = width;
        drawrect.height = height;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        // Transforms a copy so the stored rectangle stays in manager coordinates.
        IlvRect r = new IlvRect(drawrect);
        if (t != null)
            t.apply(r);
        return r;
    }

    public void applyTransform(IlvTransformer t)
    {
        t.apply(drawrect);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        IlvRect r = boundingBox(t);
        dst.setColor(foreground);
        outline((Graphics2D) dst, r);
    }

    /** Draws the outline inside the rectangle. */
    static void outline(Graphics2D g, IlvRect r)
    {
        // Shrinking by one pixel keeps the stroke inside r: a box (0, 0, 10, 10) is outlined from
        // 0 to 9, the same pixels a fill of it covers.
        g.draw(new Rectangle2D.Float(r.x, r.y, r.width - 1, r.height - 1));
    }
}
