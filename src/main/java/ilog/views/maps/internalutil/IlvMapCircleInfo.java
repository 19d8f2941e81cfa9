/*
 * Finds the circle through three points, working relative to the first point, and marks aligned
 * points as invalid. sweep then measures the angle from the first point to the third, going around
 * in the direction the three points turn. When a call finds no circle, centerX, centerY, radius2
 * and clockwise keep the values of the previous call.
 */
package ilog.views.maps.internalutil;

/**
 * The circle through three points, and the direction in which the points
 * turn around it.
 */
public class IlvMapCircleInfo
{
    /** False when the three points are aligned (no circle). */
    public boolean valid;
    public double centerX;
    public double centerY;
    /** The square of the radius. */
    public double radius2;
    /**
     * True when going from the first point through the second to the third
     * turns towards decreasing angles.
     */
    public boolean clockwise;

    /**
     * Computes the circle through (x1, y1), (x2, y2) and (x3, y3).
     */
    public void makeCircle(double x1, double y1, double x2, double y2,
                           double x3, double y3)
    {
        double ax = x2 - x1, ay = y2 - y1;
        double bx = x3 - x1, by = y3 - y1;
        // Twice the cross product of the two edge vectors. Its sign gives the turning direction,
        // and zero means the points are aligned.
        double d = 2 * (ax * by - ay * bx);
        double scale = (Math.abs(ax) + Math.abs(ay)) * (Math.abs(bx) + Math.abs(by));
        // The test is relative to the edge lengths, so nearly aligned points are rejected the same
        // way at any coordinate scale.
        valid = d != 0 && Math.abs(d) > 1e-12 * scale;
        if (!valid)
            return;
        double a2 = ax * ax + ay * ay;
        double b2 = bx * bx + by * by;
        // Offset of the centre from the first point by the usual circumcentre formula; dividing by
        // d is why aligned points must be rejected first.
        double ux = (by * a2 - ay * b2) / d;
        double uy = (ax * b2 - bx * a2) / d;
        centerX = x1 + ux;
        centerY = y1 + uy;
        radius2 = ux * ux + uy * uy;
        clockwise = d < 0;
    }

    /**
     * Returns the signed angle, in radians, swept going around the circle
     * from (x1, y1) to (x3, y3) in its direction.
     */
    public double sweep(double x1, double y1, double x3, double y3)
    {
        double a1 = Math.atan2(y1 - centerY, x1 - centerX);
        double a3 = Math.atan2(y3 - centerY, x3 - centerX);
        double d = a3 - a1;
        // Wraps the raw difference into (0, 2π] going counterclockwise, or [-2π, 0) going
        // clockwise. Example: counterclockwise from angle 3π/4 to -3π/4 gives -3π/2, which wraps
        // to π/2. Equal start and end angles give a full turn.
        if (clockwise) {
            while (d >= 0)
                d -= 2 * Math.PI;
        } else {
            while (d <= 0)
                d += 2 * Math.PI;
        }
        return d;
    }
}
