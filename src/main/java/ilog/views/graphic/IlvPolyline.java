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

/**
 * A broken line through points, drawn in the foreground color. The line
 * width and the dash lengths are in manager coordinates and zoom with the
 * view; the drawn width never exceeds the maximum line width, when one is
 * set.
 */
public class IlvPolyline extends IlvPolyPoints
{
    private Color foreground = Color.black;
    private float lineWidth;
    private float maximumLineWidth;
    private float[] lineStyle;
    private int endCap = BasicStroke.CAP_BUTT;
    private int lineJoin = BasicStroke.JOIN_MITER;

    public IlvPolyline(IlvPoint[] points)
    {
        this(points, true);
    }

    public IlvPolyline(IlvPoint[] points, boolean copy)
    {
        super(points, copy);
    }

    public IlvPolyline(IlvPolyline source)
    {
        super(source);
        foreground = source.foreground;
        lineWidth = source.lineWidth;
        maximumLineWidth = source.maximumLineWidth;
        lineStyle = source.lineStyle;
        endCap = source.endCap;
        lineJoin = source.lineJoin;
    }

    public IlvGraphic copy()
    {
        return new IlvPolyline(this);
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    /** Sets the largest drawn width in pixels; 0 means no limit. */
    public void setMaximumLineWidth(float maximumLineWidth)
    {
        this.maximumLineWidth = maximumLineWidth;
    }

    /** Sets the dash lengths, or <code>null</code> for a solid line. */
    public void setLineStyle(float[] lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    /** Sets the end cap, a <code>BasicStroke</code> CAP constant. */
    public void setEndCap(int endCap)
    {
        this.endCap = endCap;
    }

    /** Sets the line join, a <code>BasicStroke</code> JOIN constant. */
    public void setLineJoin(int lineJoin)
    {
        this.lineJoin = lineJoin;
    }

    /** Returns the stroke used in view coordinates. */
    BasicStroke getStroke(IlvTransformer t)
    {
        float zoom = t == null ? 1 : (float) Math.sqrt(Math.abs(t.getDeterminant()));
        float width = lineWidth * zoom;
        if (maximumLineWidth > 0 && width > maximumLineWidth)
            width = maximumLineWidth;
        float[] dash = null;
        if (lineStyle != null && lineStyle.length > 0) {
            dash = new float[lineStyle.length];
            for (int i = 0; i < dash.length; i++)
                dash[i] = Math.max(lineStyle[i] * zoom, 0.01f);
        }
        return new BasicStroke(width, endCap, lineJoin, 10, dash, 0);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = super.boundingBox(t);
        float m = getStroke(t).getLineWidth() / 2;
        r.reshape(r.x - m, r.y - m, r.width + 2 * m, r.height + 2 * m);
        return r;
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        float width = Math.max(getStroke(t).getLineWidth(), 4);
        return new BasicStroke(width).createStrokedShape(getPath(t, false))
            .contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        Stroke old = g.getStroke();
        g.setColor(foreground);
        g.setStroke(getStroke(t));
        g.draw(getPath(t, false));
        g.setStroke(old);
    }
}
