/*
 * Spherical Eckert IV in radians. sForward finds the auxiliary angle of each latitude by Newton's
 * method, then scales the longitude by 1 + cos of that angle and takes y from its sine. sInverse
 * recovers the angle directly from y and the latitude from the same equation. C_P is the
 * right-hand factor 2 + π/2 of that equation.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Eckert IV projection (sphere), equal-area.
 */
public class IlvEckert4Projection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvEckert4Projection() {
        super(false, true, 2);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvEckert4Projection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvEckert4Projection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 2, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvEckert4Projection(IlvEckert4Projection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvEckert4Projection(this);
    }

    private static final double C_X = .42223820031577120149;
    private static final double C_Y = 1.32650042817700232218;
    private static final double C_P = 3.57079632679489661922;

    protected void sForward(IlvCoordinate location) {
        // solves theta + sin(theta) cos(theta) + 2 sin(theta) = (2 + pi/2) sin(phi) by Newton
        double phi = location.y;
        double p = C_P * Math.sin(phi);
        double v = phi * phi;
        // A polynomial in phi² gives the starting guess for the angle.
        phi *= 0.895168 + v * (0.0218849 + v * 0.00826809);
        int i = 6;
        for (; i > 0; --i) {
            double c = Math.cos(phi), s = Math.sin(phi);
            // Newton step; the denominator is the derivative of the left side, 1 + cos²θ + 2cosθ -
            // sin²θ.
            v = (phi + s * (c + 2.) - p) / (1. + c * (c + 2.) - s * s);
            phi -= v;
            // At most six steps, ending early once a step is below 1e-7. A NaN step fails this
            // test, so it also runs the loop out.
            if (Math.abs(v) < 1e-7)
                break;
        }
        // Without convergence, the point is put on the top or bottom line, with 1 + cos θ taken as
        // 1.
        if (i == 0) {
            location.x = C_X * location.x;
            location.y = phi < 0. ? -C_Y : C_Y;
        } else {
            location.x = C_X * location.x * (1. + Math.cos(phi));
            location.y = C_Y * Math.sin(phi);
        }
    }

    protected void sInverse(IlvCoordinate location) {
        double theta = IlvProjectionUtil.safeAsin(location.y / C_Y);
        double c = Math.cos(theta);
        // x is rescaled by the same 1 + cos θ factor that the forward mapping applied.
        location.x /= C_X * (1. + c);
        location.y = IlvProjectionUtil.safeAsin((theta + Math.sin(theta) * (c + 2.)) / C_P);
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=eck4");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
