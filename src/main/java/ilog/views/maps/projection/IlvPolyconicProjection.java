/*
 * Projects a sphere with the American Polyconic formulas, changing coordinates in place, with
 * angles in radians. sForward maps longitude and latitude to x and to y measured from the central
 * parallel. sInverse recovers the latitude by Newton iteration and then derives the longitude from
 * it. Both read the central parallel from the base class, and toString gives the proj4 form the
 * string factory accepts.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * American Polyconic projection (sphere).
 */
public class IlvPolyconicProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvPolyconicProjection() {
        super(false, true, 0);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvPolyconicProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvPolyconicProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvPolyconicProjection(IlvPolyconicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvPolyconicProjection(this);
    }

    protected void sForward(IlvCoordinate location) {
        double phi = location.y;
        // On the equator the cotangent is infinite, so the limit is used instead: x keeps the
        // longitude and y is just the offset from the central parallel.
        if (Math.abs(phi) <= 1e-10) {
            location.y = -getCentralParallel();
        } else {
            // E = lon * sin(lat) is the angle along the parallel's arc. Example: lat = pi/2, lon =
            // 1 gives cot = 0, so x = 0 and y = pi/2 - phi0.
            double cot = 1. / Math.tan(phi);
            double e = location.x * Math.sin(phi);
            location.x = cot * Math.sin(e);
            location.y = phi - getCentralParallel() + cot * (1. - Math.cos(e));
        }
    }

    protected void sInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        // a is the y distance from the equator. When a is zero the point is on the equator, where
        // the longitude equals x itself, so only y is set.
        double a = getCentralParallel() + location.y;
        if (Math.abs(a) <= 1e-10) {
            location.y = 0;
            return;
        }
        double b = location.x * location.x + a * a;
        double phi = a;
        // Newton iteration for phi starts from a and stops once a step is at most 1e-12. If 20
        // steps pass without that, i reaches 0 and the point is rejected.
        int i = 20;
        for (; i > 0; --i) {
            double tp = Math.tan(phi);
            double dphi = -(a * (phi * tp + 1.) - phi - .5 * (phi * phi + b) * tp)
                / ((phi - a) / tp - 1.);
            phi += dphi;
            if (Math.abs(dphi) <= 1e-12)
                break;
        }
        if (i == 0)
            throw new IlvToleranceConditionException();
        // The longitude follows from the converged latitude. safeAsin keeps a product rounded just
        // past 1 from turning into NaN.
        location.x = IlvProjectionUtil.safeAsin(location.x * Math.tan(phi)) / Math.sin(phi);
        location.y = phi;
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=poly");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
