/*
 * Spherical Eckert VI in radians. sForward solves for the auxiliary angle of each latitude by
 * Newton's method and throws IlvToleranceConditionException when eight steps do not settle.
 * sInverse needs no iteration. N is the right-hand factor 1 + π/2, and the scale factors derive
 * from it, with C_X half of C_Y.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Eckert VI projection (sphere), equal-area.
 */
public class IlvEckert6Projection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvEckert6Projection() {
        super(false, true, 2);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvEckert6Projection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvEckert6Projection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 2, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvEckert6Projection(IlvEckert6Projection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvEckert6Projection(this);
    }

    private static final double N = 2.570796326794896619231321691;
    private static final double C_Y = Math.sqrt(2. / N);
    private static final double C_X = C_Y / 2.;

    protected void sForward(IlvCoordinate location) throws IlvToleranceConditionException {
        // solves theta + sin(theta) = (1 + pi/2) sin(phi) by Newton
        double theta = location.y;
        double k = N * Math.sin(theta);
        int i = 8;
        for (; i > 0; --i) {
            // Newton step; 1 + cos θ is the derivative of θ + sin θ.
            double v = (theta + Math.sin(theta) - k) / (1. + Math.cos(theta));
            theta -= v;
            if (Math.abs(v) < 1e-7)
                break;
        }
        // Eight steps without one below 1e-7 mean the method did not converge.
        if (i == 0)
            throw new IlvToleranceConditionException();
        // Example: latitude 0 gives k = 0 and a first step of 0, so the loop ends at once and the
        // point maps to x = C_Y·longitude, y = 0.
        location.x = C_X * location.x * (1. + Math.cos(theta));
        location.y = C_Y * theta;
    }

    protected void sInverse(IlvCoordinate location) {
        // Inverse of y = C_Y·θ. Both outputs use this local theta, so the order of the next two
        // assignments does not matter.
        double theta = location.y / C_Y;
        location.y = IlvProjectionUtil.safeAsin((theta + Math.sin(theta)) / N);
        location.x /= C_X * (1. + Math.cos(theta));
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=eck6");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
