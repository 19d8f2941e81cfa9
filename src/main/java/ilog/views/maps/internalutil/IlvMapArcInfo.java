/*
 * Turns a circular arc given by three points into either polyline points or cubic Bezier control
 * points, using IlvMapCircleInfo for the circle and its turning direction. Results go into one
 * growing array of IlvPoint objects that every call overwrites, so a caller must copy any points
 * it keeps before the next call; poolCount tells how many entries are meaningful.
 * computeArcControlPoints reads the start angle and sweep stored by the last successful makeArc,
 * so makeArc must be called first.
 */
package ilog.views.maps.internalutil;

import ilog.views.IlvPoint;

/**
 * Approximates the circular arc through three points by points or by
 * cubic Bezier control points. The results are kept in a pool reused by
 * the next call; <code>poolCount</code> tells how many are valid.
 */
public class IlvMapArcInfo
{
    /** The circle of the last arc. */
    public IlvMapCircleInfo circleInfo = new IlvMapCircleInfo();
    /** The number of valid points in the last returned array. */
    public int poolCount;

    /**
     * Only ever grows; the IlvPoint objects in it are reused and mutated rather than replaced.
     */
    private IlvPoint[] pool = new IlvPoint[0];
    private double startAngle;
    private double sweep;

    /**
     * Returns the points of a polyline following the arc from (x0, y0)
     * through (x1, y1) to (x2, y2), the start point excluded and the end
     * point included, no farther than <code>tolerance</code> from the arc.
     */
    public IlvPoint[] computeArcPoints(double x0, double y0, double x1, double y1,
                                       double x2, double y2, double tolerance)
    {
        circleInfo.makeCircle(x0, y0, x1, y1, x2, y2);
        if (!circleInfo.valid) {
            // Aligned or coincident points give no circle, so the arc degenerates to a single
            // segment ending at the third point.
            ensure(1);
            pool[0].move((float)x2, (float)y2);
            poolCount = 1;
            return pool;
        }
        double r = Math.sqrt(circleInfo.radius2);
        double a0 = Math.atan2(y0 - circleInfo.centerY, x0 - circleInfo.centerX);
        double s = circleInfo.sweep(x0, y0, x2, y2);
        // A chord spanning angle θ strays r(1 - cos(θ/2)) from the arc, and solving that for the
        // tolerance gives this step. Example: r = 100 and tolerance = 1 give a step of about 0.283
        // rad, so a half circle needs ceil(3.1416 / 0.283) = 12 chords. A tolerance at least as
        // large as the radius falls back to quarter turns.
        double step = tolerance < r ? 2 * Math.acos(1 - tolerance / r) : Math.PI / 2;
        // At least one chord, and at most 1000 even for a tiny tolerance.
        int n = (int)Math.min(1000, Math.max(1, Math.ceil(Math.abs(s) / step)));
        ensure(n);
        for (int i = 1; i < n; i++) {
            double a = a0 + s * i / n;
            pool[i - 1].move((float)(circleInfo.centerX + r * Math.cos(a)),
                             (float)(circleInfo.centerY + r * Math.sin(a)));
        }
        // The last point is the given end point rather than a computed one, so the polyline ends
        // exactly there despite rounding.
        pool[n - 1].move((float)x2, (float)y2);
        poolCount = n;
        return pool;
    }

    /**
     * Prepares the arc from (x0, y0) through (x1, y1) to (x2, y2) for
     * {@link #computeArcControlPoints}. Returns false when the points are
     * aligned.
     */
    public boolean makeArc(float x0, float y0, float x1, float y1, float x2, float y2)
    {
        circleInfo.makeCircle(x0, y0, x1, y1, x2, y2);
        // When the points are aligned, startAngle and sweep keep the values of the previous arc.
        if (!circleInfo.valid)
            return false;
        double s = circleInfo.sweep(x0, y0, x2, y2);
        // the control points always go towards increasing angles: from the
        // start for a counterclockwise arc, from the end for a clockwise one
        if (circleInfo.clockwise)
            startAngle = Math.atan2(y2 - circleInfo.centerY, x2 - circleInfo.centerX);
        else
            startAngle = Math.atan2(y0 - circleInfo.centerY, x0 - circleInfo.centerX);
        // Only the magnitude is kept, since the direction is already folded into startAngle.
        sweep = Math.abs(s);
        return true;
    }

    /**
     * Returns the 3n+1 control points of n cubic curves following the arc
     * made by {@link #makeArc}, towards increasing angles.
     */
    public IlvPoint[] computeArcControlPoints()
    {
        // Each curve covers at most a quarter turn. The small offset keeps an exact quarter turn
        // as one curve rather than two after rounding.
        int n = (int)Math.ceil(sweep / (Math.PI / 2) - 1e-9);
        if (n < 1)
            n = 1;
        double r = Math.sqrt(circleInfo.radius2);
        double cx = circleInfo.centerX, cy = circleInfo.centerY;
        double piece = sweep / n;
        // Handle length of a cubic that matches a circular piece. Example: a sweep of π gives n =
        // 2, piece = π/2 and k = 4/3·tan(π/8)·r ≈ 0.552r, for 7 points in all.
        double k = 4.0 / 3.0 * Math.tan(piece / 4) * r;
        ensure(3 * n + 1);
        // Index 3i holds the point on the arc at angle a. The tangent towards increasing angles is
        // (-sin, cos), so index 3i+1 is the outgoing handle along it and index 3i-1 is the
        // incoming handle against it.
        for (int i = 0; i <= n; i++) {
            double a = startAngle + piece * i;
            double cos = Math.cos(a), sin = Math.sin(a);
            double px = cx + r * cos, py = cy + r * sin;
            pool[3 * i].move((float)px, (float)py);
            if (i > 0)
                pool[3 * i - 1].move((float)(px + k * sin), (float)(py - k * cos));
            if (i < n)
                pool[3 * i + 1].move((float)(px - k * sin), (float)(py + k * cos));
        }
        poolCount = 3 * n + 1;
        return pool;
    }

    private void ensure(int size)
    {
        // Existing points are carried over so earlier slots keep their objects; new slots get
        // fresh points.
        if (pool.length < size) {
            IlvPoint[] p = new IlvPoint[size];
            System.arraycopy(pool, 0, p, 0, pool.length);
            for (int i = pool.length; i < size; i++)
                p[i] = new IlvPoint();
            pool = p;
        }
    }
}
