/*
 * Projects a sphere or ellipsoid stereographically, in place, with angles in radians. Every change
 * of centre, ellipsoid, scale factor or latitude of true scale calls computeConstants. That method
 * picks the aspect from the central parallel and caches akm1 and the conformal latitude of the
 * centre, which eForward and eInverse read. Each constructor therefore calls it last, after its
 * parameters are read. The two extra parameters travel through write and the stream constructor,
 * and as +k_0 and +lat_ts through appendParameters and the Properties constructor.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Stereographic projection, conformal, on spheres and ellipsoids. The aspect
 * (polar, equatorial or oblique) follows the central parallel. In the polar
 * aspect the scale is either the scale factor at the pole, or true at the
 * latitude of true scale when it is not a pole.
 */
public class IlvStereographicProjection extends IlvProjection {
    private static final double EPS = 1.e-10;
    /**
     * Aspect codes, stored in mode by computeConstants.
     */
    private static final int N_POLE = 0, S_POLE = 1, EQUIT = 2, OBLIQ = 3;

    /**
     * The defaults are scale factor 1 and true scale at the pole; appendParameters leaves out
     * exactly these values.
     */
    private double scaleFactor = 1.;
    private double latitudeOfTrueScale = HALF_PI;

    // derived from the parameters by computeConstants
    private int mode;
    /**
     * akm1 scales the projected radius in every aspect. sinX1 and cosX1 hold the conformal
     * latitude of the centre and are set only in the oblique and equatorial aspects.
     */
    private double akm1;
    private double sinX1;
    private double cosX1;

    /**
     * Creates a stereographic projection centred at (0, 0).
     */
    public IlvStereographicProjection() {
        super(true, true, 1);
        computeConstants();
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvStereographicProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
        scaleFactor = input.readDouble("scaleFactor");
        latitudeOfTrueScale = input.readDouble("latitudeOfTrueScale");
        computeConstants();
    }

    IlvStereographicProjection(Properties properties) throws IlvBadProjectionParameter {
        super(true, true, 1, properties);
        // +k_0 takes precedence over +k, and a missing key keeps the default.
        String value = properties.getProperty("+k_0");
        if (value == null)
            value = properties.getProperty("+k");
        if (value != null)
            scaleFactor = IlvStringProjectionFactory.parseDouble(value);
        value = properties.getProperty("+lat_ts");
        if (value != null)
            latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(value);
        computeConstants();
    }

    /**
     * Copy constructor.
     */
    public IlvStereographicProjection(IlvStereographicProjection source) {
        super(source);
        scaleFactor = source.scaleFactor;
        latitudeOfTrueScale = source.latitudeOfTrueScale;
        computeConstants();
    }

    public IlvProjection copy() {
        return new IlvStereographicProjection(this);
    }

    /**
     * Sets the centre; its latitude chooses the aspect.
     */
    public void setLLCenter(double centerMeridian, double centerParallel) {
        super.setLLCenter(centerMeridian, centerParallel);
        computeConstants();
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        computeConstants();
    }

    /**
     * Sets the scale factor at the centre.
     * @param scaleFactor The scale factor.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        computeConstants();
    }

    /**
     * Returns the scale factor at the centre.
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the latitude where the polar aspect is true to scale; at a pole,
     * the scale factor is used instead.
     * @param lat The latitude in radians.
     */
    public void setLatitudeOfTrueScale(double lat) {
        latitudeOfTrueScale = lat;
        computeConstants();
    }

    /**
     * Returns the latitude of true scale in radians.
     */
    public double getLatitudeOfTrueScale() {
        return latitudeOfTrueScale;
    }

    private void computeConstants() {
        double phi0 = getCentralParallel();
        double e = getEllipsoid().getEccentricity();
        // A centre within EPS of a pole selects that pole's aspect, one within EPS of the equator
        // the equatorial aspect, and any other the oblique one. Example: phi0 = -pi/2 gives
        // S_POLE, while phi0 = 0.5 gives OBLIQ.
        if (Math.abs(Math.abs(phi0) - HALF_PI) < EPS)
            mode = phi0 < 0 ? S_POLE : N_POLE;
        else
            mode = Math.abs(phi0) > EPS ? OBLIQ : EQUIT;
        // Only the magnitude of the latitude of true scale is used, so 70 and -70 give the same
        // constant.
        double phits = Math.abs(latitudeOfTrueScale);
        if (mode == N_POLE || mode == S_POLE) {
            if (Math.abs(phits - HALF_PI) < EPS) {
                // With true scale at the pole, akm1 is 2k divided by the pole's ellipsoid term;
                // with e = 0 that term is 1, so akm1 = 2k.
                akm1 = 2. * scaleFactor
                    / Math.sqrt(Math.pow(1. + e, 1. + e) * Math.pow(1. - e, 1. - e));
            } else {
                // Otherwise akm1 = m(phits) / t(phits), so rho equals the parallel's radius on
                // phits and the scale there is 1. The scale factor is not used in this case.
                double t = Math.sin(phits);
                akm1 = Math.cos(phits) / IlvProjectionUtil.tsfn(phits, t, e);
                t *= e;
                akm1 /= Math.sqrt(1. - t * t);
            }
        } else {
            // conformal latitude of the centre
            double t = Math.sin(phi0);
            double x1 = HALF_PI - 2. * Math.atan(IlvProjectionUtil.tsfn(phi0, t, e));
            t *= e;
            // Here akm1 = 2k m(phi0). On a sphere, phi0 = 0 gives x1 = 0, sinX1 = 0, cosX1 = 1 and
            // akm1 = 2k.
            akm1 = 2. * scaleFactor * Math.cos(phi0) / Math.sqrt(1. - t * t);
            sinX1 = Math.sin(x1);
            cosX1 = Math.cos(x1);
        }
    }

    protected void sForward(IlvCoordinate location) throws IlvToleranceConditionException {
        eForward(location);
    }

    /**
     * Projects with the conformal latitude; on a sphere it is the latitude.
     */
    protected void eForward(IlvCoordinate location) throws IlvToleranceConditionException {
        double lam = location.x, phi = location.y;
        double e = getEllipsoid().getEccentricity();
        double sinlam = Math.sin(lam), coslam = Math.cos(lam);
        double sinphi = Math.sin(phi);
        if (mode == N_POLE || mode == S_POLE) {
            // The south aspect reuses the north formulas by negating the latitude and cos lambda,
            // which mirrors y.
            if (mode == S_POLE) {
                phi = -phi;
                sinphi = -sinphi;
                coslam = -coslam;
            }
            // After that flip, the pole opposite the centre would go to infinity, so it is
            // rejected.
            if (Math.abs(phi + HALF_PI) < EPS)
                throw new IlvToleranceConditionException();
            // rho grows away from the pole. On a sphere with akm1 = 2, the equator has t = 1, so
            // rho = 2, and lon = 0 lands at y = -2.
            double rho = akm1 * IlvProjectionUtil.tsfn(phi, sinphi, e);
            location.x = rho * sinlam;
            location.y = -rho * coslam;
            return;
        }
        // x is the conformal latitude of the point, and it equals phi when e = 0.
        double x = HALF_PI - 2. * Math.atan(IlvProjectionUtil.tsfn(phi, sinphi, e));
        double sinX = Math.sin(x), cosX = Math.cos(x);
        double denom = cosX1 * (1. + sinX1 * sinX + cosX1 * cosX * coslam);
        // A denominator near zero is the antipode of the centre and is rejected. Example: with
        // sinX1 = 0 and cosX1 = 1, lon = pi, lat = 0 gives denom = 0.
        if (denom <= EPS)
            throw new IlvToleranceConditionException();
        double a = akm1 / denom;
        location.x = a * cosX * sinlam;
        location.y = a * (cosX1 * sinX - sinX1 * cosX * coslam);
    }

    protected void sInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        eInverse(location);
    }

    protected void eInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        double x = location.x, y = location.y;
        double e = getEllipsoid().getEccentricity();
        double rho = IlvProjectionUtil.hypot(x, y);
        if (mode == N_POLE || mode == S_POLE) {
            // In the polar aspects rho / akm1 is the t value of the latitude, which phi2 inverts.
            // The centre gets longitude 0 explicitly, since atan2 with zero arguments depends on
            // their signs: atan2(0, -0.0) is pi.
            double phi = IlvProjectionUtil.phi2(rho / akm1, e);
            if (mode == S_POLE) {
                location.y = -phi;
                // The south aspect uses y where the north uses -y, which undoes the flip made in
                // eForward.
                location.x = (x == 0 && y == 0) ? 0 : Math.atan2(x, y);
            } else {
                location.y = phi;
                location.x = (x == 0 && y == 0) ? 0 : Math.atan2(x, -y);
            }
            return;
        }
        // ce is the angular distance from the centre on the conformal sphere, recovered from the
        // radius.
        double ce = 2. * Math.atan2(rho * cosX1, akm1);
        double sinc = Math.sin(ce), cosc = Math.cos(ce);
        // At the centre rho is 0 and would be divided by, so the centre's own conformal latitude
        // is used and the longitude is set to 0.
        double chi = rho < EPS ? Math.asin(sinX1)
            : IlvProjectionUtil.safeAsin(cosc * sinX1 + y * sinc * cosX1 / rho);
        location.x = (rho < EPS) ? 0 : Math.atan2(x * sinc, rho * cosX1 * cosc - y * sinX1 * sinc);
        // latitude of the conformal latitude chi
        location.y = IlvProjectionUtil.phi2(Math.tan(.5 * (HALF_PI - chi)), e);
    }

    /**
     * Appends the scale factor and the latitude of true scale when they are
     * not the defaults.
     */
    void appendParameters(StringBuffer sb) {
        // Exact comparisons decide what is written, so a value merely close to 1 or pi/2 is still
        // written. +lat_ts is written in DMS form, which DMSToRadian reads back.
        if (scaleFactor != 1.)
            sb.append(" +k_0=" + scaleFactor);
        if (latitudeOfTrueScale != HALF_PI)
            sb.append(" +lat_ts=" + IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale, true));
        super.appendParameters(sb);
    }

    public void write(IlvOutputStream output) throws IOException {
        // The fields follow the base data in the order the stream constructor reads them.
        super.write(output);
        output.write("scaleFactor", scaleFactor);
        output.write("latitudeOfTrueScale", latitudeOfTrueScale);
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=stere");
        appendParameters(bfr);
        return bfr.toString();
    }
}
