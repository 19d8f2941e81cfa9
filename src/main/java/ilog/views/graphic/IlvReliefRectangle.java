/*
 * Fills its view box with the background color, then paints a bevel of thickness pixels. A lighter
 * band runs along the top and left and a darker band along the bottom and right, both colors
 * derived from the background. The thickness is in pixels and does not zoom.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A rectangle filled with the background color and framed by a relief:
 * its top and left edges are lighter, its bottom and right edges darker.
 */
public class IlvReliefRectangle extends IlvRectangle
{
    private int thickness = 2;

    public IlvReliefRectangle()
    {
    }

    public IlvReliefRectangle(IlvRect rect)
    {
        super(rect);
    }

    public IlvReliefRectangle(IlvReliefRectangle source)
    {
        super(source);
        thickness = source.thickness;
    }

    public IlvGraphic copy()
    {
        return new IlvReliefRectangle(this);
    }

    /** Returns the relief depth in pixels. */
    public int getThickness()
    {
        return thickness;
    }

    public void setThickness(int thickness)
    {
        this.thickness = thickness;
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        IlvRect r = boundingBox(t);
        Color bg = getBackground();
        g.setColor(bg);
        g.fill(r);
        // Clamped to half the smaller side so the bands never cross: thickness 2 on a box 3 wide
        // gives 1.5, and a negative thickness gives 0.
        float th = Math.max(0, Math.min(thickness, Math.min(r.width, r.height) / 2));
        // With no bevel, only the fill is drawn.
        if (th == 0)
            return;
        float x2 = r.x + r.width, y2 = r.y + r.height;
        Path2D.Float light = new Path2D.Float();
        // Each band is a six-point polygon whose inner corners are cut diagonally, so the two
        // bands meet along the diagonals at the top right and bottom left corners.
        light.moveTo(r.x, r.y);
        light.lineTo(x2, r.y);
        light.lineTo(x2 - th, r.y + th);
        light.lineTo(r.x + th, r.y + th);
        light.lineTo(r.x + th, y2 - th);
        light.lineTo(r.x, y2);
        light.closePath();
        Path2D.Float dark = new Path2D.Float();
        dark.moveTo(x2, y2);
        dark.lineTo(r.x, y2);
        dark.lineTo(r.x + th, y2 - th);
        dark.lineTo(x2 - th, y2 - th);
        dark.lineTo(x2 - th, r.y + th);
        dark.lineTo(x2, r.y);
        dark.closePath();
        g.setColor(bg.brighter());
        g.fill(light);
        g.setColor(bg.darker());
        g.fill(dark);
    }
}
