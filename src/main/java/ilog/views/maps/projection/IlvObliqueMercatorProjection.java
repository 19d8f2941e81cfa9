/*
 * Implements the spherical Hotine oblique Mercator. It rotates the sphere so the central line
 * becomes an equator, applies an ordinary Mercator along it and rotates the plane result by the
 * azimuth. computeConstants derives the pole of the central line and the centre's position along
 * it from the central parallel and the azimuth. It must run after either one changes, so every
 * constructor, setLLCenter and setAzimuth call it. The scale factor enters only at the end of
 * sForward and the start of sInverse, so changing it needs no recomputation.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Oblique Mercator projection (Hotine, sphere), conformal: a Mercator
 * projection whose central line is the great circle through the centre with
 * the given azimuth. The centre maps to (0, 0), x points east and y north.
 */
public class IlvObliqueMercatorProjection extends IlvProjection {
    /**
     * Tolerance on the sine a in sForward; points closer than this to a pole of the central line
     * are rejected.
     */
    private static final double EPS = 1.e-10;

    /**
     * In radians, clockwise from north; zero makes the central line a meridian.
     */
    private double azimuth = 0;
    private double scaleFactor = 1.;

    // derived by computeConstants: the pole of the central line, and the
    // position of the centre along it
    private double sinphip;
    private double cosphip;
    /**
     * Longitude origin of the rotated system, used by both sForward and sInverse.
     */
    private double lam0;
    /**
     * Subtracted in sForward and added back in sInverse, so the centre lands at u = 0.
     */
    private double uCenter;

    /**
     * Creates the projection, whose central line is the central meridian.
     */
    public IlvObliqueMercatorProjection() {
        super(false, true, 1);
        computeConstants();
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvObliqueMercatorProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
        azimuth = input.readDouble("azimuth");
        scaleFactor = input.readDouble("scaleFactor");
        computeConstants();
    }

    IlvObliqueMercatorProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 1, properties);
        String value = properties.getProperty("+alpha");
        if (value != null)
            azimuth = IlvProjectionUtil.DMSToRadian(value);
        value = properties.getProperty("+k_0");
        // +k_0 takes precedence; +k is read only when +k_0 is absent.
        if (value == null)
            value = properties.getProperty("+k");
        if (value != null)
            scaleFactor = IlvStringProjectionFactory.parseDouble(value);
        computeConstants();
    }

    /**
     * Copy constructor.
     */
    public IlvObliqueMercatorProjection(IlvObliqueMercatorProjection source) {
        super(source);
        azimuth = source.azimuth;
        scaleFactor = source.scaleFactor;
        computeConstants();
    }

    public IlvProjection copy() {
        return new IlvObliqueMercatorProjection(this);
    }

    public void setLLCenter(double centerMeridian, double centerParallel) {
        super.setLLCenter(centerMeridian, centerParallel);
        computeConstants();
    }

    /**
     * Sets the azimuth of the central line at the centre, clockwise from north.
     * @param azimuth The azimuth in radians.
     */
    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
        computeConstants();
    }

    /**
     * Sets the scale factor along the central line.
     * @param scaleFactor The scale factor.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Returns the scale factor along the central line.
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    private void computeConstants() {
        double phi0 = getCentralParallel();
        // Latitude of the pole of the central line: with azimuth 0, sin(phip) = 0, so that pole
        // lies on the equator.
        double phip = Math.asin(Math.cos(phi0) * Math.sin(azimuth));
        sinphip = Math.sin(phip);
        cosphip = Math.cos(phip);
        // With azimuth 0 this is atan2(-1, ±0) + HALF_PI = 0, and uCenter below then equals the
        // central parallel.
        lam0 = Math.atan2(-Math.cos(azimuth), -Math.sin(phi0) * Math.sin(azimuth)) + HALF_PI;
        uCenter = Math.atan2(Math.sin(phi0) * cosphip - sinphip * Math.cos(phi0) * Math.sin(lam0),
                             Math.cos(phi0) * Math.cos(lam0));
    }

    protected void sForward(IlvCoordinate location) throws IlvToleranceConditionException {
        double dl = location.x - lam0;
        double sinphi = Math.sin(location.y), cosphi = Math.cos(location.y);
        // a is the sine of the distance from the rotated equator; v = atanh(a) below is the
        // Mercator ordinate, which becomes infinite as |a| approaches 1.
        double a = sinphip * sinphi - cosphip * cosphi * Math.sin(dl);
        if (Math.abs(a) >= 1. - EPS)
            throw new IlvToleranceConditionException();
        double u = Math.atan2(sinphi * cosphip + sinphip * cosphi * Math.sin(dl), cosphi * Math.cos(dl))
            - uCenter;
        // atan2 and uCenter each lie in [-π, π], so their difference lies in [-2π, 2π]. One wrap
        // brings u back into [-π, π], keeping points around the centre continuous.
        if (u > Math.PI)
            u -= 2 * Math.PI;
        else if (u < -Math.PI)
            u += 2 * Math.PI;
        double v = .5 * Math.log((1. + a) / (1. - a));
        double sina = Math.sin(azimuth), cosa = Math.cos(azimuth);
        // Rotates (u, v) by the azimuth. With azimuth 0, x = -k·v and y = k·u. A point on the
        // central meridian at latitude φ, with the centre at (0, 0), gives a = 0, v = 0 and y =
        // k·φ.
        location.x = scaleFactor * (u * sina - v * cosa);
        location.y = scaleFactor * (u * cosa + v * sina);
    }

    protected void sInverse(IlvCoordinate location) {
        double sina = Math.sin(azimuth), cosa = Math.cos(azimuth);
        double x = location.x / scaleFactor, y = location.y / scaleFactor;
        // Undoes the scale and the rotation of sForward, then adds back uCenter.
        double u = x * sina + y * cosa + uCenter;
        double v = -x * cosa + y * sina;
        // tanh and cosh of v undo the Mercator ordinate, and the inverse rotation of the sphere
        // gives the latitude here and the longitude below.
        location.y = IlvProjectionUtil.safeAsin(sinphip * Math.tanh(v) + cosphip * Math.sin(u) / Math.cosh(v));
        location.x = lam0 + Math.atan2(sinphip * Math.sin(u) - cosphip * Math.sinh(v), Math.cos(u));
    }

    public void write(IlvOutputStream output) throws IOException {
        super.write(output);
        output.write("azimuth", azimuth);
        output.write("scaleFactor", scaleFactor);
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=omerc");
        if (azimuth != 0)
            bfr.append(" +alpha=" + IlvProjectionUtil.RadianToDMS(azimuth, false));
        // The defaults, azimuth 0 and scale 1, are omitted, matching the values the Properties
        // constructor keeps when +alpha and +k_0 are absent.
        if (scaleFactor != 1.)
            bfr.append(" +k_0=" + scaleFactor);
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
