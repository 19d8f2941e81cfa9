/*
 * Implements the Albers equal-area conic projection for a sphere and for an ellipsoid. Each method
 * converts a radian longitude and latitude to projected x and y, or back, in place in an
 * IlvCoordinate. Every constructor, and every setter that changes the secant latitudes, the center
 * or the ellipsoid, calls updateConstants. That method precomputes the cone constant, the constant
 * C, the inverse cone and the radius at the central parallel, which the transforms share. The
 * s-prefixed transforms use the spherical constants and the e-prefixed ones the ellipsoidal
 * constants. The ellipsoidal inverse solves for latitude iteratively in authalicLatitude.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * The conic projection classes implement conic projections. They have two
 * secant latitudes and provide additional <code>setSecantLatitudes</code>
 * methods.
 */
public class IlvAlbersEqualAreaProjection extends IlvConicProjection {
    private double cone;		/* constant cone const */
    /**
     * Authalic q value at the pole; set only on the ellipsoidal branch of updateConstants and read
     * only by eInverse to detect the poles.
     */
    private double polarQ;
    private double constantC;		/* constant c              */
    private double inverseCone;	/* 1/cone		   */
    /**
     * Radius of the parallel through the central latitude; the transforms measure y from it, so
     * the central parallel maps to y = 0 at the central meridian.
     */
    private double originRadius;
    /**
     * Twice the cone constant; set only on the spherical branch of updateConstants and read only
     * by the spherical transforms.
     */
    private double doubleCone;

    public IlvAlbersEqualAreaProjection() {
        super(true, true, 2);
        // The secant pair is written directly, bypassing the validation in setSecantLatitudes, so
        // the constants must be computed explicitly afterwards.
        super.secantPair.x = IlvProjectionUtil.DegreeToRadian(29.5);
        super.secantPair.y = IlvProjectionUtil.DegreeToRadian(45.5);
        updateConstants();
    }

    public IlvAlbersEqualAreaProjection(double lat_1, double lat_2) throws IlvBadProjectionParameter {
        super(true, true, 2);
        // No explicit updateConstants call is needed here, because the overridden
        // setSecantLatitudes makes it after the superclass validates the pair.
        setSecantLatitudes(new IlvCoordinate(lat_1, lat_2));
    }

    /**
     * Creates a new Albers Equal Area projection object from parsed parameters.
     */
    IlvAlbersEqualAreaProjection(Properties p) throws IlvBadProjectionParameter {
        super(true, true, 2, p);
        updateConstants();
    }

    /**
     * Creates a new Albers Equal Area projection object by reading it in.
     */
    public IlvAlbersEqualAreaProjection(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        updateConstants();
    }

    /**
     * Creates a new Albers Equal Area projection by copying parameters of
     * another existing one.
     */
    public IlvAlbersEqualAreaProjection(IlvAlbersEqualAreaProjection projection) {
        super(projection);
        updateConstants();
    }

    /**
     * Returns a copy of this projection.
     */
    public IlvProjection copy() {
        return new IlvAlbersEqualAreaProjection(this);
    }

    protected void sForward(IlvCoordinate coord) throws IlvToleranceConditionException {
        // Radicand of the spherical radius, rho = sqrt(C - 2n sin(lat)) / n; a negative value has
        // no real radius, so the point is rejected.
        double r = constantC - doubleCone * Math.sin(coord.y);
        if (r < 0.) throw new IlvToleranceConditionException();
        r = inverseCone * Math.sqrt(r);
        // Longitude times the cone constant is the polar angle on the flattened cone; y is
        // measured from originRadius, so a point on the central parallel at longitude 0 gets r =
        // originRadius and lands on (0, 0).
        coord.x *= cone;
        coord.y = originRadius - r * Math.cos(coord.x);
        coord.x = r * Math.sin(coord.x);
    }

    protected void sInverse(IlvCoordinate coord) throws IlvToleranceConditionException {
        double lon, lat;
        // Turns y back into an offset from the cone apex, undoing the subtraction made by
        // sForward.
        coord.y = originRadius - coord.y;
        lat = lon = 0.;
        double tempRho = IlvProjectionUtil.hypot(coord.x, coord.y);
        if (tempRho != 0.) {
            double surd, rval;
            // With a negative cone constant, inverseCone is also negative, so flipping the radius
            // and both coordinates keeps surd positive and atan2 measuring the angle on the
            // correct side.
            if (cone < 0.) {
                tempRho = -tempRho;
                coord.x = -coord.x;
                coord.y = -coord.y;
            }
            surd = tempRho / inverseCone;
            rval = (constantC - surd * surd) / doubleCone;
            // The value is sin(lat); rounding can push it slightly past one, so such values are
            // clamped to the nearer pole instead of letting asin return NaN.
            if (Math.abs(rval) <= 1.) lat = Math.asin(rval);
            else if (rval < 0.) lat = -HALF_PI;
            else lat = HALF_PI;
            lon = Math.atan2(coord.x, coord.y) / cone;
        } else {
            // At the apex the radius is zero: the latitude is the pole the cone opens toward, and
            // the longitude stays 0.
            if (cone > 0.) lat = HALF_PI;
            else lat = -HALF_PI;
        }
        coord.x = lon;
        coord.y = lat;
    }

    protected void eInverse(IlvCoordinate coord) throws IlvToleranceConditionException {
        double lon, lat;
        coord.y = originRadius - coord.y;
        lat = lon = 0.;
        double tempRho = IlvProjectionUtil.hypot(coord.x, coord.y);
        if (tempRho != 0.) {
            double surd;
            if (cone < 0.) {
                tempRho = -tempRho;
                coord.x = -coord.x;
                coord.y = -coord.y;
            }
            surd = tempRho / inverseCone;
            // This turns surd into the authalic q of the point; for the ellipsoid the radius
            // formula uses n q instead of 2n sin(lat).
            surd = (constantC - surd * surd) / cone;
            // A q within 1e-7 of the polar value in magnitude is taken as a pole, which avoids
            // iterating where the series breaks down.
            if (Math.abs(polarQ - Math.abs(surd)) > 1.e-7) {
                lat = authalicLatitude(surd, getEllipsoid().getEccentricity(), 1. - getEllipsoid().getES());
            } else if (surd < 0.) {
                lat = -HALF_PI;
            } else {
                lat = HALF_PI;
            }
            lon = Math.atan2(coord.x, coord.y) / cone;
        } else {
            if (cone > 0.) {
                lat = HALF_PI;
            } else {
                lat = -HALF_PI;
            }
        }
        coord.x = lon;
        coord.y = lat;
    }

    protected void eForward(IlvCoordinate coord) throws IlvToleranceConditionException {
        // Same construction as sForward, with the authalic q of the latitude in place of 2
        // sin(lat), and the cone constant instead of twice it.
        double r = constantC - cone * IlvProjectionUtil.authalicQ(Math.sin(coord.y), getEllipsoid().getEccentricity(), 1. - getEllipsoid().getES());
        if (r < 0.) {
            throw new IlvToleranceConditionException();
        }
        r = inverseCone * Math.sqrt(r);
        coord.x *= cone;
        coord.y = originRadius - r * Math.cos(coord.x);
        coord.x = r * Math.sin(coord.x);
    }

    /**
     * Solves for the latitude whose authalic q equals the first argument; the second argument
     * receives the eccentricity.
     */
    private final double authalicLatitude(double phi, double es, double oneEs)throws IlvToleranceConditionException {
        double t;
        // On a sphere q = 2 sin(lat), so asin(q / 2) is the exact spherical answer; it serves as
        // the starting guess and is returned as is when the eccentricity is below 1e-7.
        double lat = Math.asin(0.5 * phi);
        if (es < 1.e-7) return lat;
        // Number of iterations is a priori set to 15
        int iter = 15;

        do {
            double sinphi = Math.sin(lat);
            double cosphi = Math.cos(lat);
            t = es * sinphi;
            double com = 1. - t * t;
            // Each pass adds the Newton correction for the q mismatch at the current latitude; the
            // loop stops when the correction falls to 1e-10 or below, or when 15 passes are used
            // up, which raises the exception.
            t = .5 * com * com / cosphi * (phi / oneEs - sinphi / com + .5 / es * Math.log((1. - t) / (1. + t)));
            lat += t;
            iter -= 1;

        } while (Math.abs(t) > 1.e-10 && iter != 0);

        if (iter == 0) {
            throw new IlvToleranceConditionException();
        }

        return lat;
    }


    public void setLLCenter( final double centerLongitude,  final double centerLatitude ) {
        super.setLLCenter(centerLongitude, centerLatitude);
        updateConstants();
    }

    public void setSecantLatitudes(IlvCoordinate secantPair) throws IlvBadProjectionParameter {
        super.setSecantLatitudes(secantPair);
        updateConstants();
    }

    public void setEllipsoid(IlvEllipsoid e) {
        super.setEllipsoid(e);
        updateConstants();
    }

    private void updateConstants() {
        // The sine of the first secant latitude is the cone constant for a single tangent
        // parallel; it is replaced below when the two secant latitudes differ.
        double sp2, sp = Math.sin(getSecantLatitude1());
        cone = sp;
        double sp1 = Math.cos(getSecantLatitude1());

        // The secant latitudes count as distinct only when they differ by at least 1e-10;
        // otherwise the one-parallel cone constant is kept.
        boolean flag = Math.abs(getSecantLatitude1() - getSecantLatitude2()) >= 1.e-10;
        double oneEs = 1. - getEllipsoid().getES();
        if (!getEllipsoid().isSphere()) {
            // On the ellipsoid, sp1 becomes the parallel radius m1 and sp becomes the authalic q1
            // of the first secant latitude.
            sp1 = IlvProjectionUtil.parallelRadius(sp, sp1, getEllipsoid().getES());
            sp = IlvProjectionUtil.authalicQ(sp, getEllipsoid().getEccentricity(), oneEs);
            if (flag) {
                sp2 = Math.sin(getSecantLatitude2());
                double gamma = Math.cos(getSecantLatitude2());
                gamma = IlvProjectionUtil.parallelRadius(sp2, gamma, getEllipsoid().getES());
                // n = (m1^2 - m2^2) / (q2 - q1), the ellipsoidal cone constant for two standard
                // parallels.
                cone = (sp1 * sp1 - gamma * gamma) / (IlvProjectionUtil.authalicQ(sp2, getEllipsoid().getEccentricity(), oneEs) - sp);
            }
            polarQ = 1. - .5 * oneEs * Math.log((1. - getEllipsoid().getEccentricity()) / (1. + getEllipsoid().getEccentricity())) / getEllipsoid().getEccentricity();
            constantC = sp1 * sp1 + cone * sp;
            inverseCone = 1./cone;
            originRadius = inverseCone * Math.sqrt(constantC - cone * IlvProjectionUtil.authalicQ(Math.sin(getCentralParallel()), getEllipsoid().getEccentricity(), oneEs));
        } else {
            // With the defaults of 29.5 and 45.5 degrees, n = (0.4924 + 0.7133) / 2 = 0.6028.
            if (flag) cone = .5 * (cone + Math.sin(getSecantLatitude2()));
            doubleCone = cone + cone;
            // C = cos^2(lat1) + 2n sin(lat1); with it, the radius formula gives the same scale on
            // both secant parallels.
            constantC = sp1 * sp1 + doubleCone * sp;
            inverseCone = 1./cone;
            originRadius = inverseCone * Math.sqrt(constantC - doubleCone * Math.sin(getCentralParallel()));
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+proj=aea");
        super.appendParameters(buffer);
        return buffer.toString();
    }
}
