/*
 * Projects a sphere with the sinusoidal method, in place, with angles in radians. The latitude
 * passes through unchanged as y. sForward shrinks the longitude by the cosine of the latitude, and
 * sInverse divides that cosine back out. toString gives the proj4 form the string factory accepts.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Sinusoidal projection (sphere): x = lon cos(lat), y = lat.
 */
public class IlvSinusoidalProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvSinusoidalProjection() {
        super(false, true, 2);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvSinusoidalProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvSinusoidalProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 2, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvSinusoidalProjection(IlvSinusoidalProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvSinusoidalProjection(this);
    }

    protected void sForward(IlvCoordinate location) {
        location.x *= Math.cos(location.y);
    }

    protected void sInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        // s is how far y lies beyond a pole, and more than 1e-10 past pi/2 is rejected. At a pole
        // the cosine is zero and the longitude cannot be recovered, so x is set to 0 instead.
        // Example: y = pi/3 divides x by 0.5.
        double s = Math.abs(location.y) - HALF_PI;
        if (s > 1e-10)
            throw new IlvToleranceConditionException();
        if (s < -1e-10)
            location.x /= Math.cos(location.y);
        else
            location.x = 0;
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=sinu");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
