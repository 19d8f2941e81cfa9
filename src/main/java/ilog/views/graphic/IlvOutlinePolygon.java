/*
 * Draws the inherited closed polygon in two passes over one view-coordinate path. The fill in the
 * background color comes first, then the stroke in the foreground color on top, so the fill never
 * hides the outline. Points, bounds and hit testing come from IlvPolygon.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A polygon filled with the background color and outlined in the
 * foreground color.
 */
public class IlvOutlinePolygon extends IlvPolygon
{
    public IlvOutlinePolygon(IlvPoint[] points)
    {
        super(points);
    }

    public IlvOutlinePolygon(IlvOutlinePolygon source)
    {
        super(source);
    }

    public IlvGraphic copy()
    {
        return new IlvOutlinePolygon(this);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        Path2D.Float path = getPath(t, true);
        g.setColor(getBackground());
        g.fill(path);
        g.setColor(getForeground());
        g.draw(path);
    }
}
