/*
 * Bridges IlvTransformer and java.awt.geom.AffineTransform by translating coefficient order: an
 * IlvTransformer maps x to x11*x + x12*y + x0 and y to x21*x + x22*y + y0, which AffineTransform
 * stores as m00, m01, m02 and m10, m11, m12. The helpers combine transforms through concatenate,
 * which applies the argument first, and preConcatenate, which applies it last.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.geom.AffineTransform;

/**
 * An affine transform that is built from and combined with
 * <code>IlvTransformer</code> objects. Its coefficients are given in the
 * order of <code>IlvTransformer</code>: x11, x12, x21, x22, x0, y0.
 */
final class _IlvAffineTransform extends AffineTransform
{
    _IlvAffineTransform()
    {
    }

    _IlvAffineTransform(IlvTransformer t)
    {
        setTransformer(t);
    }

    _IlvAffineTransform(_IlvAffineTransform t)
    {
        super(t);
    }

    _IlvAffineTransform(double x11, double x12, double x21, double x22,
                        double x0, double y0)
    {
        // AffineTransform takes column order m00, m10, m01, m11, so x21 and x12 swap places here.
        super(x11, x21, x12, x22, x0, y0);
    }

    /**
     * Returns this transform as a transformer.
     */
    IlvTransformer toTransformer()
    {
        return new IlvTransformer(this);
    }

    /**
     * Moves the result of this transform by (dx, dy).
     */
    void translateResult(float dx, float dy)
    {
        // preConcatenate puts the shift after this transform, so a point that mapped to (3,4) now
        // maps to (3 + dx, 4 + dy).
        preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
    }

    /**
     * Sets this transform to <code>t</code>; null is the identity.
     */
    void setTransformer(IlvTransformer t)
    {
        if (t == null)
            setToIdentity();
        else
            setTransform(t.getx11(), t.getx21(), t.getx12(), t.getx22(),
                         t.getx0(), t.gety0());
    }

    /**
     * Applies <code>t</code> before this transform.
     */
    void applyBefore(_IlvAffineTransform t)
    {
        concatenate(t);
    }

    /**
     * Sets <code>t</code> to the transform that maps the rectangle
     * <code>from</code> onto the rectangle <code>to</code>.
     */
    static void setToRectMapping(IlvRect from, IlvRect to, _IlvAffineTransform t)
    {
        // A zero-size source side keeps scale 1 on that axis instead of dividing by zero. Mapping
        // (0,0,10,20) onto (100,50,20,10) gives sx 2, sy 0.5 and translation (100,50), so (10,20)
        // lands on (120,60), the far corner of the target.
        double sx = from.width == 0 ? 1 : to.width / from.width;
        double sy = from.height == 0 ? 1 : to.height / from.height;
        t.setTransform(sx, 0, 0, sy, to.x - sx * from.x, to.y - sy * from.y);
    }

    /**
     * Applies <code>t</code> after this transform.
     */
    void applyAfter(IlvTransformer t)
    {
        // The transformer is wrapped first so its coefficients get the same reordering as in
        // setTransformer.
        preConcatenate(new _IlvAffineTransform(t));
    }

    /**
     * Returns a plain copy of <code>t</code>.
     */
    static AffineTransform copyOf(_IlvAffineTransform t)
    {
        // The copy is a plain AffineTransform, not an instance of this class.
        return new AffineTransform(t);
    }
}
