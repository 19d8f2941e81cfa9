/*
 * Implements the spherical gnomonic projection, centred at the central parallel. sForward computes
 * the cosine of the angular distance c from the centre and divides by it. Points at or beyond 90°
 * from the centre therefore throw a tolerance exception. sInverse recovers c as atan of the plane
 * radius and delegates the rest to the azimuthal equidistant inverse.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Gnomonic projection (sphere): great circles are straight lines.
 * Only the hemisphere around the centre is projected.
 */
public class IlvGnomonicProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvGnomonicProjection() {
        super(false, true, 0);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvGnomonicProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvGnomonicProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvGnomonicProjection(IlvGnomonicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvGnomonicProjection(this);
    }

    protected void sForward(IlvCoordinate location) throws IlvToleranceConditionException {
        double phi0 = getCentralParallel();
        double cosphi = Math.cos(location.y), coslam = Math.cos(location.x);
        // cosc is the cosine of the angular distance c from the point to the centre.
        double cosc = Math.sin(phi0) * Math.sin(location.y) + Math.cos(phi0) * cosphi * coslam;
        // With the centre on the equator, a point at longitude 90° gives cosc = 0 and throws. The
        // small threshold also rejects points just short of 90°, where x and y would grow without
        // bound.
        if (cosc <= 1e-10)
            throw new IlvToleranceConditionException();
        double x = cosphi * Math.sin(location.x) / cosc;
        // At the centre itself cosc is 1, so x and y are both 0.
        location.y = (Math.cos(phi0) * Math.sin(location.y) - Math.sin(phi0) * cosphi * coslam) / cosc;
        location.x = x;
    }

    protected void sInverse(IlvCoordinate location) {
        // In this projection the plane radius equals tan c, so atan(rho) gives back the angular
        // distance that is passed on with rho.
        double rho = IlvProjectionUtil.hypot(location.x, location.y);
        IlvAzimuthalEquidistantProjection.AzimuthalInverse(location, rho, Math.atan(rho), getCentralParallel());
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=gnom");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
