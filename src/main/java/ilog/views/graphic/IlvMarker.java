/*
 * A symbol whose size stays in pixels. boundingBox maps only the stored center through the
 * transformer and builds a size by size box around the result, so zooming moves the marker but
 * never scales it, which is why zoomable returns false. draw derives every shape from that one box
 * and tests each flag of type on its own, so flags combine by overlaying; for example SQUARE |
 * CROSS draws a boxed X. applyTransform changes only the center point, in place.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * A symbol of fixed size in pixels centered on a point, drawn in the
 * foreground color. The type is a combination of the symbol flags.
 */
public class IlvMarker extends IlvGraphic
{
    public static final int SQUARE = 1;
    public static final int DIAMOND = 2;
    public static final int CIRCLE = 4;
    public static final int CROSS = 8;
    public static final int PLUS = 16;
    public static final int FILLED_SQUARE = 32;
    public static final int FILLED_CIRCLE = 64;
    public static final int FILLED_DIAMOND = 128;
    public static final int TRIANGLE = 256;
    public static final int FILLED_TRIANGLE = 512;

    private IlvPoint point;
    private int type;
    private int size;
    private Color foreground = Color.black;

    public IlvMarker(IlvPoint point, int type, int size)
    {
        this.point = new IlvPoint(point);
        this.type = type;
        this.size = size;
    }

    public IlvMarker(IlvMarker source)
    {
        super(source);
        point = new IlvPoint(source.point);
        type = source.type;
        size = source.size;
        foreground = source.foreground;
    }

    public IlvGraphic copy()
    {
        return new IlvMarker(this);
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public boolean zoomable()
    {
        return false;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvPoint p = new IlvPoint(point);
        if (t != null)
            t.apply(p);
        // Halving with 2f keeps the half pixel of odd sizes: size 7 centered on (10, 10) gives the
        // box (6.5, 6.5, 7, 7).
        return new IlvRect(p.x - size / 2f, p.y - size / 2f, size, size);
    }

    public void applyTransform(IlvTransformer t)
    {
        t.apply(point);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        IlvRect r = boundingBox(t);
        float x2 = r.x + r.width, y2 = r.y + r.height;
        float cx = r.x + r.width / 2, cy = r.y + r.height / 2;
        g.setColor(foreground);
        // The outline shapes are one pixel narrower and shorter than r, so their stroke covers the
        // same size by size pixels as a fill of r.
        Rectangle2D.Float square = new Rectangle2D.Float(r.x, r.y, r.width - 1, r.height - 1);
        Ellipse2D.Float circle = new Ellipse2D.Float(r.x, r.y, r.width - 1, r.height - 1);
        // The diamond's vertices are the midpoints of the box edges, clockwise from the top.
        Path2D.Float diamond = new Path2D.Float();
        diamond.moveTo(cx, r.y);
        diamond.lineTo(x2, cy);
        diamond.lineTo(cx, y2);
        diamond.lineTo(r.x, cy);
        diamond.closePath();
        // The apex is at the top middle and the base runs along the bottom edge of the box.
        Path2D.Float triangle = new Path2D.Float();
        triangle.moveTo(cx, r.y);
        triangle.lineTo(x2, y2);
        triangle.lineTo(r.x, y2);
        triangle.closePath();
        if ((type & SQUARE) != 0)
            g.draw(square);
        if ((type & FILLED_SQUARE) != 0)
            g.fill(r);
        if ((type & CIRCLE) != 0)
            g.draw(circle);
        if ((type & FILLED_CIRCLE) != 0)
            g.fill(new Ellipse2D.Float(r.x, r.y, r.width, r.height));
        if ((type & DIAMOND) != 0)
            g.draw(diamond);
        if ((type & FILLED_DIAMOND) != 0)
            g.fill(diamond);
        if ((type & TRIANGLE) != 0)
            g.draw(triangle);
        if ((type & FILLED_TRIANGLE) != 0)
            g.fill(triangle);
        if ((type & CROSS) != 0) {
            // Cross and plus lines end at x2 - 1 and y2 - 1, the same last pixel as the outlines.
            g.draw(new Line2D.Float(r.x, r.y, x2 - 1, y2 - 1));
            g.draw(new Line2D.Float(r.x, y2 - 1, x2 - 1, r.y));
        }
        if ((type & PLUS) != 0) {
            g.draw(new Line2D.Float(cx, r.y, cx, y2 - 1));
            g.draw(new Line2D.Float(r.x, cy, x2 - 1, cy));
        }
    }
}
