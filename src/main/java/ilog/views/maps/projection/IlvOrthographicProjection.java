/*
 * Projects a sphere orthographically, changing coordinates in place, with longitude and latitude
 * in radians. sForward turns a point into x and y on the unit sphere. sInverse measures the
 * distance from the centre and hands the rest of the work to the azimuthal equidistant inverse,
 * with c = asin(rho). Both read the central parallel from the base class. toString writes a proj4
 * definition that the string factory reads back through the package-private Properties
 * constructor.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Orthographic projection (sphere): the globe seen from infinity.
 * Only the hemisphere around the centre is projected.
 */
public class IlvOrthographicProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvOrthographicProjection() {
        super(false, true, 0);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvOrthographicProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvOrthographicProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvOrthographicProjection(IlvOrthographicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvOrthographicProjection(this);
    }

    protected void sForward(IlvCoordinate location) throws IlvToleranceConditionException {
        double phi0 = getCentralParallel();
        double cosphi = Math.cos(location.y), coslam = Math.cos(location.x);
        // cosc is the cosine of the angular distance from the centre. A negative value means the
        // far hemisphere, which is rejected; the small tolerance lets points on the limb still
        // project. Example: phi0 = 0, lon = pi/2, lat = 0 gives cosc = 0, which is accepted, and
        // then x = 1, y = 0.
        double cosc = Math.sin(phi0) * Math.sin(location.y) + Math.cos(phi0) * cosphi * coslam;
        if (cosc < -1e-10)
            throw new IlvToleranceConditionException();
        // Both outputs must come from the original coordinates, so x is held in a local while
        // location.y is replaced first.
        double x = cosphi * Math.sin(location.x);
        location.y = Math.cos(phi0) * Math.sin(location.y) - Math.sin(phi0) * cosphi * coslam;
        location.x = x;
    }

    protected void sInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        // A point farther than 1 from the centre lies outside the projected disc of the unit
        // sphere and is rejected. Inside the disc, asin(rho) is the angular distance c; for
        // example, rho = 1 gives c = pi/2, the limb.
        double rho = IlvProjectionUtil.hypot(location.x, location.y);
        if (rho > 1. + 1e-10)
            throw new IlvToleranceConditionException();
        IlvAzimuthalEquidistantProjection.AzimuthalInverse(location, rho, IlvProjectionUtil.safeAsin(rho),
                                                          getCentralParallel());
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=ortho");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
