/*
 * Gathers stateless static helpers that the projections share. Angle text is parsed by DMSToDegree
 * through the DMS pattern and written back by RadianToDMS, the form used inside proj4 definitions.
 * The ellipsoid functions msfn, tsfn and qsfn serve the conformal and equal-area formulas, and
 * phi2 inverts tsfn by iteration. The remaining methods move points and descriptions between
 * projections, coordinate systems and manager coordinates, negating y because manager y points
 * down. The private constructor prevents instances.
 */
package ilog.views.maps.projection;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of projections: angle parsing and formatting, the functions that
 * several projections share, and conversions between projections, coordinate
 * systems and manager coordinates.
 */
public final class IlvProjectionUtil {
    private static final double HALF_PI = Math.PI / 2;
    /**
     * Matches an unsigned angle once the sign and hemisphere letter are stripped. Group 1 holds
     * degrees; then optionally a D or d and group 2 minutes; then a quote, group 3 seconds and an
     * optional closing double quote. Each number may have a fraction, so a bare 45.5 fills group 1
     * only.
     */
    private static final Pattern DMS =
        Pattern.compile("(\\d+(?:\\.\\d*)?)(?:[dD](?:(\\d+(?:\\.\\d*)?)(?:'(?:(\\d+(?:\\.\\d*)?)\"?)?)?)?)?");

    private IlvProjectionUtil() {
    }

    /**
     * Converts degrees to radians.
     */
    public static double DegreeToRadian(double deg) {
        return deg * Math.PI / 180.;
    }

    /**
     * Parses an angle written as decimal degrees ("-45.5") or as degrees,
     * minutes and seconds ("49D50'00.002\"N"); a trailing S or W, or a leading
     * minus sign, makes it negative.
     * @param dms The angle.
     * @return The angle in degrees.
     * @exception IlvBadProjectionParameter if the string is not an angle.
     */
    public static double DMSToDegree(String dms) throws IlvBadProjectionParameter {
        String s = dms.trim();
        double sign = 1;
        // The hemisphere letter is stripped before the sign, so both may appear, and a minus with
        // S or W cancels: "-10W" gives +10. An empty string skips this check and then fails the
        // pattern match.
        if (s.length() > 0) {
            char last = Character.toUpperCase(s.charAt(s.length() - 1));
            if (last == 'N' || last == 'E' || last == 'S' || last == 'W') {
                if (last == 'S' || last == 'W')
                    sign = -1;
                s = s.substring(0, s.length() - 1).trim();
            }
        }
        if (s.startsWith("-")) {
            sign = -sign;
            s = s.substring(1);
        } else if (s.startsWith("+")) {
            s = s.substring(1);
        }
        Matcher m = DMS.matcher(s);
        if (!m.matches())
            throw new IlvBadProjectionParameter("bad angle: " + dms);
        // Example: 49D30'36"N gives 49 + 30/60 + 36/3600 = 49.51.
        double deg = Double.parseDouble(m.group(1));
        double min = m.group(2) == null ? 0 : Double.parseDouble(m.group(2));
        double sec = m.group(3) == null ? 0 : Double.parseDouble(m.group(3));
        // Minutes or seconds of 60 or more are refused, while degrees have no upper bound here.
        if (min >= 60 || sec >= 60)
            throw new IlvBadProjectionParameter("bad angle: " + dms);
        return sign * (deg + min / 60. + sec / 3600.);
    }

    /**
     * Parses an angle as {@link #DMSToDegree} does.
     * @return The angle in radians.
     * @exception IlvBadProjectionParameter if the string is not an angle.
     */
    public static double DMSToRadian(String dms) throws IlvBadProjectionParameter {
        return DegreeToRadian(DMSToDegree(dms));
    }

    /**
     * Writes an angle as degrees, minutes and seconds, such as
     * "49D50'00.00204\"N".
     * @param rad The angle in radians.
     * @param isLatitude true for a N/S suffix, false for E/W.
     */
    public static String RadianToDMS(double rad, boolean isLatitude) {
        // The angle is rounded once to a whole count of 1e-5 arc seconds, so the carries between
        // seconds, minutes and degrees are exact. Example: 0.5 degree gives units = 180000000,
        // hence d = 0, m = 30, s = 0, written 0D30'00.00000"N.
        double deg = rad * 180. / Math.PI;
        // The suffix carries the sign, so the numbers are built from the absolute value; zero gets
        // N or E.
        char suffix = isLatitude ? (deg < 0 ? 'S' : 'N') : (deg < 0 ? 'W' : 'E');
        long units = Math.round(Math.abs(deg) * 3600. * 100000.);
        long d = units / (3600L * 100000L);
        long m = (units / (60L * 100000L)) % 60;
        long s = units % (60L * 100000L);
        // Minutes are padded to two digits and seconds to width 8 with five decimals. Locale.US
        // forces a period as the decimal separator, as DMSToDegree expects.
        return d + "D" + (m < 10 ? "0" : "") + m + "'"
            + String.format(java.util.Locale.US, "%08.5f", s / 100000.) + "\"" + suffix;
    }

    /**
     * Returns sqrt(x*x + y*y).
     */
    public static double hypot(double x, double y) {
        return Math.hypot(x, y);
    }

    /**
     * Returns the arc sine of v, with v brought into [-1, 1].
     */
    public static double safeAsin(double v) {
        // Clamping absorbs rounding that pushes a sine just outside [-1, 1], where Math.asin would
        // return NaN.
        return Math.asin(Math.max(-1., Math.min(1., v)));
    }

    /**
     * Returns the radius of the parallel cosphi/sqrt(1 - es sin^2 phi), for a
     * unit semi-major axis.
     */
    public static double msfn(double sinphi, double cosphi, double es) {
        // With es = 0 this reduces to cos phi, for example 1 at the equator.
        return cosphi / Math.sqrt(1. - es * sinphi * sinphi);
    }

    /**
     * Same as {@link #msfn}.
     */
    public static double parallelRadius(double sinphi, double cosphi, double es) {
        return msfn(sinphi, cosphi, es);
    }

    /**
     * Returns the function t of the conformal projections,
     * tan((pi/2 - phi)/2) / ((1 - e sin phi)/(1 + e sin phi))^(e/2).
     */
    public static double tsfn(double phi, double sinphi, double e) {
        sinphi *= e;
        // sinphi is reused to hold e sin phi. With e = 0 the divisor is 1 and t = tan(pi/4 -
        // phi/2), which is 1 at the equator and 0 at the north pole.
        return Math.tan(.5 * (HALF_PI - phi)) / Math.pow((1. - sinphi) / (1. + sinphi), .5 * e);
    }

    /**
     * Returns the function q of the equal-area projections.
     * @param sinphi The sine of the latitude.
     * @param e The eccentricity.
     * @param oneEs 1 - e^2.
     */
    public static double qsfn(double sinphi, double e, double oneEs) {
        // Below e = 1e-7 the formula would divide by a vanishing e, so the sphere value 2 sin phi
        // is returned instead.
        if (e >= 1.e-7) {
            double con = e * sinphi;
            return oneEs * (sinphi / (1. - con * con) - (.5 / e) * Math.log((1. - con) / (1. + con)));
        }
        return sinphi + sinphi;
    }

    /**
     * Same as {@link #qsfn}.
     */
    public static double authalicQ(double sinphi, double e, double oneEs) {
        return qsfn(sinphi, e, oneEs);
    }

    /**
     * Returns the latitude of a value of {@link #tsfn}.
     * @exception IlvToleranceConditionException if the iteration does not converge.
     */
    public static double phi2(double ts, double e) throws IlvToleranceConditionException {
        double eccnth = .5 * e;
        // Starts from the spherical latitude of ts and applies up to 15 fixed-point corrections,
        // returning once a change is at most 1e-10 radian. With e = 0 the first correction is
        // zero, so the start value is returned at once.
        double phi = HALF_PI - 2. * Math.atan(ts);
        for (int i = 15; i > 0; i--) {
            double con = e * Math.sin(phi);
            double dphi = HALF_PI - 2. * Math.atan(ts * Math.pow((1. - con) / (1. + con), eccnth)) - phi;
            phi += dphi;
            if (Math.abs(dphi) <= 1.e-10)
                return phi;
        }
        throw new IlvToleranceConditionException("non-convergent inverse phi2");
    }

    /**
     * Changes the sign of the y coordinate: manager y points down, while
     * coordinate system y points up.
     */
    public static void invertY(IlvPoint p) {
        p.y = -p.y;
    }

    /**
     * Transforms a coordinate and stores it as a manager point.
     * @param ct The transformation, or null for none.
     * @param src The coordinate in the source system of ct.
     * @param dst The point in manager coordinates.
     * @exception IlvCoordinateTransformationException if the transformation fails.
     */
    public static void ToViews(IlvCoordinateTransformation ct, IlvCoordinate src, IlvPoint dst)
        throws IlvCoordinateTransformationException {
        // With no transformation the source coordinate is used directly; otherwise the result is
        // written into a new coordinate.
        IlvCoordinate c = src;
        if (ct != null) {
            c = new IlvCoordinate();
            ct.transform(src, c);
        }
        // The values are narrowed to float for the manager point, and y is negated as in invertY.
        dst.x = (float) c.x;
        dst.y = -(float) c.y;
    }

    /**
     * Returns the linear unit of a coordinate system, or null.
     * @param cs The coordinate system, or null.
     */
    public static IlvLinearUnit GetLinearUnit(IlvCoordinateSystem cs) {
        if (cs == null)
            return null;
        // Geographic systems report a linear unit equivalent to their angular unit. Systems of any
        // other kind fall back to the unit of their first axis, but only when that unit is linear.
        if (cs instanceof IlvGeographicCoordinateSystem)
            return ((IlvGeographicCoordinateSystem) cs).equivalentLinearUnit();
        if (cs instanceof IlvProjectedCoordinateSystem)
            return ((IlvProjectedCoordinateSystem) cs).getLinearUnit();
        if (cs.getUnit(0) instanceof IlvLinearUnit)
            return (IlvLinearUnit) cs.getUnit(0);
        return null;
    }

    /**
     * Returns the coordinate system of the coordinates that a projection
     * produces: a geographic system in radians for a geographic projection,
     * a projected one otherwise.
     * @param p The projection, or null.
     */
    public static IlvCoordinateSystem GetCoordinateSystemFromProjection(IlvProjection p) {
        if (p == null)
            return null;
        // A geographic projection without a datum is given WGS84. Its system uses radians on the
        // Greenwich meridian, matching what the projection produces.
        if (p instanceof IlvGeographicProjection) {
            IlvHorizontalDatum datum = p.getDatum();
            if (datum == null)
                datum = IlvHorizontalShiftDatum.WGS84;
            return new IlvGeographicCoordinateSystem(datum, new IlvMeridian("Greenwich", 0., IlvAngularUnit.RADIAN));
        }
        // Every other projection is wrapped in a projected system named after the projection's
        // class.
        return new IlvProjectedCoordinateSystem(p.getClass().getName(), p);
    }

    /**
     * Returns the projection of a coordinate system: the projection of a
     * projected system, a geographic projection for a geographic one.
     * @param cs The coordinate system, or null.
     */
    public static IlvProjection GetProjectionFromCoordinateSystem(IlvCoordinateSystem cs) {
        // A null system, or one of another kind, fails both instanceof tests and gives null.
        if (cs instanceof IlvProjectedCoordinateSystem)
            return ((IlvProjectedCoordinateSystem) cs).getProjection();
        if (cs instanceof IlvGeographicCoordinateSystem) {
            // A new geographic projection is built on every call and takes the system's datum.
            IlvProjection p = new IlvGeographicProjection();
            p.setDatum(((IlvGeographicCoordinateSystem) cs).getDatum());
            return p;
        }
        return null;
    }
}
