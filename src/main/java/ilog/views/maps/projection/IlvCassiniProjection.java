/*
 * Implements the Cassini projection between radian longitude and latitude and projected x and y,
 * in place in an IlvCoordinate. The spherical transforms use closed formulas and shift y by the
 * central parallel directly. The ellipsoidal transforms use truncated series whose fixed
 * coefficients are held in the static fields. The only derived state is meridianArc, the meridian
 * distance from the equator to the central parallel. Constructors, setEllipsoid and setLLCenter
 * recompute it. eForward subtracts it so the central parallel maps to y = 0, and eInverse adds it
 * back before finding the footpoint latitude.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * The {@link ilog.views.maps.projection.IlvCassiniProjection} class
 * defines the cassini projection.
 */
public class IlvCassiniProjection extends IlvProjection {
    // computed in updateMeridianArc()
    private double meridianArc;

    /**
     * Fixed series coefficients shared by the ellipsoidal forward and inverse expansions.
     */
    private static double seriesB = 1./6.;
    private static double seriesC = 1./120.;
    private static double seriesD = 1./24.;
    private static double seriesE = 1./3.;
    private static double seriesF = 1./15.;

    /**
     * Creates a new cassini projection.
     */
    public IlvCassiniProjection() {

        super(true, true, 0);
        updateMeridianArc();
    }

    /**
     * Creates a new cassini projection by copying parameters of another
     * existing one.
     */
    public IlvCassiniProjection(IlvCassiniProjection proj) {
        super(proj);
        updateMeridianArc();
    }

    /**
     * Creates a new cassini projection object from parsed parameters.
     */
    IlvCassiniProjection(Properties p) throws IlvBadProjectionParameter {
        super(true, true, 0, p);
        updateMeridianArc();
    }

    /**
     * Creates a new cassini projection object by reading it from an
     * input file.
     */
    public IlvCassiniProjection(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        updateMeridianArc();
    }

    /**
     * Writes the cassini projection as one object to the
     * specified output stream.
     */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
    }

    /**
     * Returns a copy of this projection.
     */
    public IlvProjection copy() {
        return new IlvCassiniProjection(this);
    }

    public String toString() {
        return "+proj=cassini";
    }

    public void setEllipsoid(IlvEllipsoid e) {
        super.setEllipsoid(e);
        updateMeridianArc();
    }

    public void setLLCenter(double lon, double lat) {
        super.setLLCenter(lon, lat);
        updateMeridianArc();
    }

    protected void sForward(IlvCoordinate coord) {
        double tlon = coord.x;
        double tlat = coord.y;
        // x is the angular distance from the central meridian; y is the latitude along the rotated
        // meridian. At longitude 0, x = 0 and y = lat - central parallel, so the central parallel
        // lands on y = 0.
        double x = Math.asin(Math.cos(tlat) * Math.sin(tlon));
        double y = Math.atan2(Math.tan(tlat), Math.cos(tlon)) - getCentralParallel();
        coord.x = x;
        coord.y = y;
    }

    protected void eForward(IlvCoordinate coord) {
        double tlon = coord.x;
        double tlat = coord.y;

        double es = getEllipsoid().getES();
        double sinphi = Math.sin(tlat);
        double tanphi = Math.tan(tlat);
        double tphi2 = tanphi * tanphi;
        double cosphi = Math.cos(tlat);

        double m = getEllipsoid().meridianDistance(tlat, sinphi, cosphi);
        // sp is 1 / sqrt(1 - e^2 sin^2(lat)), the prime vertical radius in units of the semi-major
        // axis.
        double sp = 1.0 / Math.sqrt(1. - es * sinphi * sinphi);

        // ca is A = longitude times cos(lat); ca2 is C = e^2 cos^2(lat) / (1 - e^2); despite its
        // name, ca3 holds A squared.
        double ca = cosphi * tlon;
        double ca2 = cosphi * (es * cosphi / (1. - es));
        double ca3 = ca * ca;
        double x = sp * ca * (1 - tphi2 * ca3 * (seriesB + (8 - tphi2 + 8 * ca2) * ca3 * seriesC));
        // y = M - M0 + N tan(lat) A^2 (1/2 + (5 - T + 6C) A^2 / 24), with T = tan^2(lat); at
        // longitude 0, A = 0, so x = 0 and y = m - meridianArc, which is 0 on the central
        // parallel.
        double  y = m - (meridianArc - sp * tanphi * ca3 * (0.5 + (5 - tphi2 + 6 * ca2) * ca3 * seriesD));
        coord.x = x;
        coord.y = y;
    }

    protected void sInverse(IlvCoordinate coord) {
        double tlon = coord.x;
        // The central parallel subtracted by sForward is added back before the rotation is undone.
        double tlat = coord.y + getCentralParallel();
        double lat = Math.asin(Math.sin(tlat) * Math.cos(tlon));
        double lon = Math.atan2(Math.tan(tlon), Math.cos(tlat));
        coord.x = lon;
        coord.y = lat;
    }

    protected void eInverse(IlvCoordinate coord)throws IlvToleranceConditionException {
        double tlon = coord.x;
        double tlat = coord.y;

        double es = getEllipsoid().getES();
        // Footpoint latitude: the latitude whose meridian distance equals the central parallel's
        // arc plus y.
        double ip = getEllipsoid().inverseMeridianDistance(meridianArc + tlat);
        double ph1 = Math.tan(ip);
        double tp = Math.sin(ip);
        double tp2 = ph1 * ph1;
        // pn is the prime vertical radius and pn12 the meridian radius at the footpoint, both in
        // units of the semi-major axis; t = x / pn is the series variable D.
        double pn1 = 1. / (1. - es * tp * tp);
        double pn = Math.sqrt(pn1);
        double pn12 = pn1 * ((1. - es) * pn);
        double t = tlon / pn;
        double t2 = t * t;
        // Both series vanish when x = 0: t = 0, so the result is the footpoint latitude with
        // longitude 0.
        double lat = ip  - pn * ph1 / pn12 * t2 * (0.5 - (1 + 3 * tp2) * t2 * seriesD);
        double lon = t * (1 + tp2 * t2 * (-seriesE + (1 + 3 * tp2) * t2 * seriesF)) / Math.cos(ip);
        coord.x = lon;
        coord.y = lat;
    }

    private void updateMeridianArc() {
        // On a sphere meridianArc keeps its previous value, which starts at 0; only the
        // ellipsoidal transforms read it.
        if (!getEllipsoid().isSphere()) {
            meridianArc = getEllipsoid().meridianDistance(getCentralParallel(), Math.sin(getCentralParallel()), Math.cos(getCentralParallel()));
        }
    }
}
