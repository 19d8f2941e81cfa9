/*
 * Two static helpers: a test of whether a horizontal ray crosses a segment, and the flattening of
 * a cubic Bezier curve into polyline points through Java 2D's FlatteningPathIterator.
 */
package ilog.views.maps.internalutil;

import ilog.views.IlvPoint;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * Geometric helpers for map geometries.
 */
public final class IlvMapGeomUtils
{
    private IlvMapGeomUtils()
    {
    }

    /**
     * Returns whether the horizontal half-line going from (px, py) towards
     * increasing x crosses the segment from (x1, y1) to (x2, y2). A segment
     * end on the line counts only for the segment lying above it, so a ray
     * through a vertex is counted once.
     */
    public static boolean IntersectHorizontal(double px, double py,
                                              double x1, double y1,
                                              double x2, double y2)
    {
        // Returns false when both ends are above the line, or both are on or below it. This also
        // excludes horizontal segments, so the division below never has a zero denominator.
        // Counting crossings over every edge of a closed ring gives the usual even-odd inside
        // test.
        if ((y1 > py) == (y2 > py))
            return false;
        double x = x1 + (py - y1) * (x2 - x1) / (y2 - y1);
        // The crossing must be strictly to the right, so a segment passing exactly through (px,
        // py) is not counted.
        return x > px;
    }

    /**
     * Returns the points (IlvPoint) of a polyline following the cubic
     * Bezier curve from (x0, y0) to (x3, y3), the start point excluded and
     * the end point included, no farther than <code>tolerance</code> from
     * the curve.
     */
    public static Object[] BezierPoints(double x0, double y0, double x1, double y1,
                                        double x2, double y2, double x3, double y3,
                                        double tolerance)
    {
        CubicCurve2D curve = new CubicCurve2D.Double(x0, y0, x1, y1, x2, y2, x3, y3);
        // The limit of 16 caps the subdivision depth, so a very small tolerance may not be fully
        // met.
        PathIterator it = new FlatteningPathIterator(curve.getPathIterator(null),
                                                     tolerance, 16);
        ArrayList points = new ArrayList();
        double[] c = new double[6];
        for (; !it.isDone(); it.next()) {
            // The first segment is the MOVETO of the start point and is skipped. Each LINETO gives
            // one point, the last being (x3, y3).
            if (it.currentSegment(c) == PathIterator.SEG_LINETO)
                points.add(new IlvPoint((float)c[0], (float)c[1]));
        }
        return points.toArray();
    }
}
