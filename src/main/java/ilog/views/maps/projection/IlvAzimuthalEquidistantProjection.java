/*
 * Spherical azimuthal equidistant mapping in radians on a unit sphere. sForward turns a longitude
 * measured from the centre, and a latitude, into plane coordinates whose distance from the origin
 * equals the angular distance to the centre point on the central parallel; sInverse undoes this.
 * AzimuthalInverse is static and package-visible and takes the plane radius and the angular
 * distance separately, so other azimuthal projections with a different radius law can reuse it.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Azimuthal Equidistant projection (sphere): distances from the centre
 * are true.
 */
public class IlvAzimuthalEquidistantProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvAzimuthalEquidistantProjection() {
        super(false, true, 0);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvAzimuthalEquidistantProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvAzimuthalEquidistantProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvAzimuthalEquidistantProjection(IlvAzimuthalEquidistantProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvAzimuthalEquidistantProjection(this);
    }

    protected void sForward(IlvCoordinate location) throws IlvToleranceConditionException {
        double phi0 = getCentralParallel();
        double cosphi = Math.cos(location.y), coslam = Math.cos(location.x);
        // Cosine of the angular distance c from the centre, by the spherical law of cosines.
        double cosc = Math.sin(phi0) * Math.sin(location.y) + Math.cos(phi0) * cosphi * coslam;
        // At the antipode every direction is equally valid, so the point has no single image.
        if (cosc < -1. + 1e-12)
            throw new IlvToleranceConditionException();
        // Rounding can push cosc slightly outside [-1, 1], where acos would return NaN.
        double c = Math.acos(Math.max(-1., Math.min(1., cosc)));
        // Scales the direction terms to a vector of length c; c/sin c tends to 1 at the centre,
        // where it would be 0/0. Example: with central parallel 0 and point (π/2, 0), cosc = 0, c
        // = π/2 and k = π/2, so x = π/2 and y = 0.
        double k = c < 1e-12 ? 1. : c / Math.sin(c);
        double x = k * cosphi * Math.sin(location.x);
        location.y = k * (Math.cos(phi0) * Math.sin(location.y) - Math.sin(phi0) * cosphi * coslam);
        location.x = x;
    }

    protected void sInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        double rho = IlvProjectionUtil.hypot(location.x, location.y);
        // Beyond a radius of π, the plane point lies outside the image of the sphere.
        if (rho > Math.PI + 1e-10)
            throw new IlvToleranceConditionException();
        // For this projection the plane radius equals the angular distance.
        AzimuthalInverse(location, rho, rho, getCentralParallel());
    }

    /**
     * The inverse shared by the azimuthal projections on the sphere: the
     * location at distance c (radians of arc) and plane radius rho from the
     * centre of latitude phi0, in the direction of (x, y).
     */
    static void AzimuthalInverse(IlvCoordinate location, double rho, double c, double phi0) {
        // At the origin the direction is undefined, so the centre point itself is returned.
        if (rho < 1e-12) {
            location.x = 0;
            location.y = phi0;
            return;
        }
        double sinc = Math.sin(c), cosc = Math.cos(c);
        double sinphi0 = Math.sin(phi0), cosphi0 = Math.cos(phi0);
        // Computed before location.y is overwritten on the next line, because it reads the plane
        // y.
        double lam = Math.atan2(location.x * sinc, rho * cosphi0 * cosc - location.y * sinphi0 * sinc);
        location.y = IlvProjectionUtil.safeAsin(cosc * sinphi0 + location.y * sinc * cosphi0 / rho);
        location.x = lam;
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        // The proj4 form, followed by the parameters the base class appends.
        bfr.append("+proj=aeqd");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
