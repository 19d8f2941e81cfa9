/*
 * Draws and builds polylines for graphics: DrawPolyline builds a path with AddPolyline, then
 * strokes it with a temporary stroke.
 */
package ilog.views;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;

/**
 * Static drawing helpers.
 */
public final class IlvGraphicUtil
{
    private IlvGraphicUtil()
    {
    }

    /**
     * Draws a polyline through the first <code>n</code> points, transformed
     * by <code>t</code> (none when null), with a <code>BasicStroke</code> of
     * the given width, cap, join and dash array (solid when null).
     */
    public static void DrawPolyline(Graphics g, IlvPoint[] points, int n,
                                    float width, int cap, int join,
                                    float[] dash, IlvTransformer t)
    {
        // Fewer than two points make no segment, so nothing is drawn.
        if (n < 2)
            return;
        Path2D.Float path = new Path2D.Float();
        AddPolyline(path, points, n, t);
        Graphics2D g2 = (Graphics2D)g;
        // The old stroke is put back afterwards, so later drawing on the same Graphics is
        // unaffected.
        Stroke old = g2.getStroke();
        // The miter limit of 10 and the dash phase of 0 are fixed.
        g2.setStroke(new BasicStroke(width, cap, join, 10f, dash, 0f));
        g2.draw(path);
        g2.setStroke(old);
    }

    /**
     * Adds to <code>path</code> a line through the first <code>n</code>
     * points, transformed by <code>t</code> (none when null).
     */
    public static void AddPolyline(Path2D path, IlvPoint[] points, int n, IlvTransformer t)
    {
        // One scratch point is reused for every point, so the transformer never changes the
        // caller's points.
        IlvPoint p = new IlvPoint();
        for (int i = 0; i < n; i++) {
            p.move(points[i].x, points[i].y);
            if (t != null)
                t.apply(p);
            if (i == 0)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
        }
    }
}
