/*
 * Holds a 2D affine map as six doubles and applies it in place to points and rectangles, so
 * callers copy any argument they want to keep. A rectangle maps to the axis-aligned box of its
 * four transformed corners, which is exact for scales and translations and larger under rotation.
 * translate, scale and rotate all append their step after the current map, so their parameters are
 * in output coordinates.
 */
package ilog.views;

import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * An affine transformation of the plane:
 * <code>x' = x11 * x + x12 * y + x0</code>,
 * <code>y' = x21 * x + x22 * y + y0</code>.
 */
public class IlvTransformer implements Serializable
{
    /**
     * These defaults give the identity: unit diagonal, no shear and no translation.
     */
    private double x11 = 1, x12, x21, x22 = 1, x0, y0;

    /**
     * Creates the identity transformer.
     */
    public IlvTransformer()
    {
    }

    public IlvTransformer(double x11, double x12, double x21, double x22,
                          double x0, double y0)
    {
        setValues(x11, x12, x21, x22, x0, y0);
    }

    /**
     * Creates a translation by the given vector.
     */
    public IlvTransformer(IlvPoint translation)
    {
        // Only the translation is set, so the diagonal keeps its identity values.
        setValues(translation.x, translation.y);
    }

    public IlvTransformer(IlvTransformer t)
    {
        // A null source leaves the identity.
        if (t != null)
            setValues(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0);
    }

    public IlvTransformer(AffineTransform a)
    {
        // AffineTransform's scaleX, shearX, shearY and scaleY fill x11, x12, x21 and x22, matching
        // the equations above.
        setValues(a.getScaleX(), a.getShearX(), a.getShearY(), a.getScaleY(),
                  a.getTranslateX(), a.getTranslateY());
    }

    public double getx11() { return x11; }
    public double getx12() { return x12; }
    public double getx21() { return x21; }
    public double getx22() { return x22; }
    public double getx0() { return x0; }
    public double gety0() { return y0; }

    public void setValues(double x11, double x12, double x21, double x22,
                          double x0, double y0)
    {
        this.x11 = x11;
        this.x12 = x12;
        this.x21 = x21;
        this.x22 = x22;
        this.x0 = x0;
        this.y0 = y0;
    }

    /**
     * Changes the translation part only.
     */
    public void setValues(double x0, double y0)
    {
        this.x0 = x0;
        this.y0 = y0;
    }

    public double getDeterminant()
    {
        return x11 * x22 - x12 * x21;
    }

    public boolean isIdentity()
    {
        // Comparisons are exact, so a map that is the identity only up to rounding reports false.
        return isTranslation() && x0 == 0 && y0 == 0;
    }

    public boolean isTranslation()
    {
        return x11 == 1 && x22 == 1 && x12 == 0 && x21 == 0;
    }

    /**
     * Returns <code>true</code> when the transformer has no rotation or shear.
     */
    public boolean isScale()
    {
        return x12 == 0 && x21 == 0;
    }

    /**
     * Transforms the point in place.
     */
    public IlvPoint apply(IlvPoint p)
    {
        // x is saved because p.x is overwritten before the y formula uses it.
        double x = p.x;
        p.x = (float)(x11 * x + x12 * p.y + x0);
        p.y = (float)(x21 * x + x22 * p.y + y0);
        return p;
    }

    /**
     * Transforms the point in place by the inverse transformation.
     */
    public IlvPoint inverse(IlvPoint p)
    {
        // Solves the 2 by 2 system by Cramer's rule; a zero determinant makes the division give
        // infinite or NaN coordinates. Example: scale 2 with x0 = 10 maps (30, 8) back to (10, 4).
        double det = getDeterminant();
        double dx = p.x - x0;
        double dy = p.y - y0;
        p.x = (float)((x22 * dx - x12 * dy) / det);
        p.y = (float)((x11 * dy - x21 * dx) / det);
        return p;
    }

    /**
     * Replaces the rectangle by the bounding box of its transformed corners.
     */
    public IlvRect apply(IlvRect r)
    {
        return boundingBox(r, false);
    }

    /**
     * Replaces the rectangle by the bounding box of its corners transformed
     * by the inverse transformation.
     */
    public IlvRect inverse(IlvRect r)
    {
        return boundingBox(r, true);
    }

    /**
     * Replaces <code>r</code> by the bounding box of its transformed corners,
     * using the inverse transformation when <code>inverse</code> is true.
     */
    public IlvRect boundingBox(IlvRect r, boolean inverse)
    {
        float minx = Float.POSITIVE_INFINITY, miny = Float.POSITIVE_INFINITY;
        float maxx = Float.NEGATIVE_INFINITY, maxy = Float.NEGATIVE_INFINITY;
        IlvPoint p = new IlvPoint();
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks the left or right edge and bit 1 the top or bottom, so i = 0 to 3
            // visits all four corners.
            p.move((i & 1) == 0 ? r.x : r.x + r.width,
                   (i & 2) == 0 ? r.y : r.y + r.height);
            if (inverse)
                inverse(p);
            else
                apply(p);
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
        }
        // Example: a 90 degree rotation about the origin sends the corners of (0, 0, 2, 1) to (0,
        // 0), (0, 2), (-1, 0) and (-1, 2), up to rounding, so r becomes (-1, 0, 1, 2).
        r.reshape(minx, miny, maxx - minx, maxy - miny);
        return r;
    }

    /**
     * Makes this transformer apply itself first and then <code>t</code>.
     */
    public void compose(IlvTransformer t)
    {
        if (t == null)
            return;
        // Computes t times this: this map's translation goes through t's linear part before t's
        // own translation is added. All six values are computed from the old fields before
        // setValues stores any of them.
        setValues(t.x11 * x11 + t.x12 * x21, t.x11 * x12 + t.x12 * x22,
                  t.x21 * x11 + t.x22 * x21, t.x21 * x12 + t.x22 * x22,
                  t.x11 * x0 + t.x12 * y0 + t.x0,
                  t.x21 * x0 + t.x22 * y0 + t.y0);
    }

    /**
     * Adds a translation after this transformation.
     */
    public void translate(double dx, double dy)
    {
        x0 += dx;
        y0 += dy;
    }

    /**
     * Adds a scaling by (sx, sy) about the point (cx, cy).
     */
    public void scale(double cx, double cy, double sx, double sy)
    {
        // The appended map keeps (cx, cy) fixed: x' = sx * x + cx - sx * cx, so x = cx gives cx
        // again.
        compose(new IlvTransformer(sx, 0, 0, sy, cx - sx * cx, cy - sy * cy));
    }

    /**
     * Adds a rotation by <code>angle</code> degrees about the point (cx, cy).
     */
    public void rotate(double cx, double cy, double angle)
    {
        double a = Math.toRadians(angle);
        double c = Math.cos(a), s = Math.sin(a);
        // Rotates (1, 0) to (cos, sin), from the x axis toward the y axis; the translation part
        // keeps (cx, cy) fixed.
        compose(new IlvTransformer(c, -s, s, c,
                                   cx - c * cx + s * cy, cy - s * cx - c * cy));
    }

    public String toString()
    {
        return "IlvTransformer[" + x11 + ", " + x12 + ", " + x21 + ", " + x22
            + ", " + x0 + ", " + y0 + "]";
    }
}
