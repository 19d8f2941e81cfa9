/*
 * Keeps two end points in manager coordinates and draws the segment between them in view
 * coordinates, using a stroke width in pixels that ignores the zoom. Bounds pad the segment by
 * half the width, at least half a pixel. Hit testing uses a stroke band at least 4 pixels wide.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * A straight line drawn in the foreground color. The line width is in
 * pixels.
 */
public class IlvLine extends IlvGraphic
{
    IlvPoint from;
    IlvPoint to;
    private Color foreground = Color.black;
    /**
     * Starts at 0, which BasicStroke draws as the thinnest line the device allows.
     */
    private float lineWidth;

    public IlvLine(float x1, float y1, float x2, float y2)
    {
        from = new IlvPoint(x1, y1);
        to = new IlvPoint(x2, y2);
    }

    public IlvLine(IlvLine source)
    {
        super(source);
        from = new IlvPoint(source.from);
        to = new IlvPoint(source.to);
        foreground = source.foreground;
        lineWidth = source.lineWidth;
    }

    public IlvGraphic copy()
    {
        return new IlvLine(this);
    }

    public void setFrom(IlvPoint p)
    {
        // Moves the stored points in place instead of keeping the caller's point.
        from.move(p.x, p.y);
    }

    public void setTo(IlvPoint p)
    {
        to.move(p.x, p.y);
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    /** Returns the line in view coordinates. */
    Line2D.Float getLine(IlvTransformer t)
    {
        IlvPoint p1 = new IlvPoint(from), p2 = new IlvPoint(to);
        if (t != null) {
            t.apply(p1);
            t.apply(p2);
        }
        return new Line2D.Float(p1, p2);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = IlvGeneralPath.BBox(getLine(t), null);
        // Pads half the width, with at least 1 counted: width 0 adds 0.5 on each side and width 6
        // adds 3.
        float m = Math.max(lineWidth, 1) / 2;
        r.reshape(r.x - m, r.y - m, r.width + 2 * m, r.height + 2 * m);
        return r;
    }

    public void applyTransform(IlvTransformer t)
    {
        t.apply(from);
        t.apply(to);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        // The hit band is never narrower than 4 pixels: a 2-wide line is hit within 2 pixels of
        // its axis.
        return new BasicStroke(Math.max(lineWidth, 4)).createStrokedShape(getLine(t))
            .contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        Stroke old = g.getStroke();
        // The color is left set on the Graphics after drawing, and IlvArrowLine fills its head
        // with it.
        g.setColor(foreground);
        g.setStroke(new BasicStroke(lineWidth));
        g.draw(getLine(t));
        // Only the stroke is restored, so callers keep their own stroke.
        g.setStroke(old);
    }
}
