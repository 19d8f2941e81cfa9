/*
 * Fills the closed path of its points with the foreground color. The background color is only
 * stored here and copied, for subclasses such as IlvOutlinePolygon that fill with it.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A polygon filled with the foreground color.
 */
public class IlvPolygon extends IlvPolyPoints
{
    private Color foreground = Color.black;
    private Color background = Color.white;

    /** Creates a polygon on a copy of the points. */
    public IlvPolygon(IlvPoint[] points)
    {
        super(points, true);
    }

    public IlvPolygon(IlvPolygon source)
    {
        super(source);
        foreground = source.foreground;
        background = source.background;
    }

    public IlvGraphic copy()
    {
        return new IlvPolygon(this);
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

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        // tp is already in view coordinates, like the path, so p is not read; by the even-odd rule
        // a point inside a self-overlap counts as outside.
        return getPath(t, true).contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        // Only the fill is drawn, with no outline.
        dst.setColor(foreground);
        ((Graphics2D) dst).fill(getPath(t, true));
    }
}
