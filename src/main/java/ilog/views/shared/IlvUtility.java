/*
 * Computes and fills triangular arrow heads at the end of a segment. drawArrow gets three points
 * from ComputeArrow and fills them as an AWT polygon.
 */
package ilog.views.shared;

import ilog.views.IlvPoint;

import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Arrow heads.
 */
public final class IlvUtility
{
    private IlvUtility()
    {
    }

    /**
     * Computes the three points of an arrow head at (x2, y2), pointing away
     * from (x1, y1). The head is <code>size</code> long and as wide, plus
     * the width of the line. <code>points</code> holds three points, set in
     * place: the tip first.
     */
    public static void ComputeArrow(float x1, float y1, float x2, float y2,
                                    float lineWidth, IlvPoint[] points,
                                    float size)
    {
        double dx = x2 - x1, dy = y2 - y1;
        double len = Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment has no direction, so all three points collapse onto the tip and
        // the filled head covers no area.
        if (len == 0) {
            for (int i = 0; i < 3; i++)
                points[i].move(x2, y2);
            return;
        }
        dx /= len;
        dy /= len;
        // Example: from (0,0) to (10,0) with size 4 and line width 2, half is 3 and the base is
        // (6,0), so the side points are (6,3) and (6,-3).
        double half = (size + lineWidth) / 2;
        double bx = x2 - dx * size, by = y2 - dy * size;
        points[0].move(x2, y2);
        points[1].move((float)(bx - dy * half), (float)(by + dx * half));
        points[2].move((float)(bx + dy * half), (float)(by - dx * half));
    }

    /**
     * Fills the arrow head that <code>ComputeArrow</code> computes.
     */
    public static void drawArrow(Graphics g, float x1, float y1, float x2,
                                 float y2, float lineWidth, float size)
    {
        IlvPoint[] p = { new IlvPoint(), new IlvPoint(), new IlvPoint() };
        ComputeArrow(x1, y1, x2, y2, lineWidth, p, size);
        Polygon head = new Polygon();
        for (int i = 0; i < 3; i++)
            head.addPoint(Math.round(p[i].x), Math.round(p[i].y));
        g.fillPolygon(head);
    }
}
