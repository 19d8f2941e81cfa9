/*
 * Projects between longitude/latitude in radians and Transverse Mercator X/Y, with closed-form
 * formulas for a sphere (the s-methods) and truncated power series for an ellipsoid (the
 * e-methods). The forward and inverse methods take their inputs from the coordinate and write
 * their results back into it. They rely on cached values that computeCoefficients derives from the
 * scale factor, the ellipsoid and the central parallel. Every constructor and every setter of
 * those inputs calls computeCoefficients afterwards, and any new setter must do the same.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines a Transverse Mercator projection on ellipsoids or
 * spheres.
 */
public class IlvTransverseMercatorProjection extends IlvProjection
{
    /**
     * Tolerance for the singular cases: points 90° of longitude from the central meridian, acos
     * arguments just past 1, and cosines of latitude near zero.
     */
    private static final double EPSILON = 1.0e-10;
    private static final double ONE = 1.0;
    private static final double HALF = 0.5;
    private static final double ONE_SIXTH = 1.0 / 6.0;
    private static final double ONE_TWELFTH = 1.0 / 12.0;
    private static final double ONE_TWENTIETH = 1.0 / 20.0;
    private static final double ONE_THIRTIETH = 1.0 / 30.0;
    private static final double ONE_FORTY_SECOND = 1.0 / 42.0;
    private static final double ONE_FIFTY_SIXTH = 1.0 / 56.0;

    /**
     * Scale factor on central meridian
     */
    private double scaleFactor = 1.0;

    // Coefficients
    private double sphereScale; // sphere scaling factor
    /**
     * Like sphereScale, this is only refreshed while the ellipsoid is a sphere.
     */
    private double halfSphereScale; // sphere half scaling factor

    /**
     * Second eccentricity squared, e²/(1−e²), refreshed only for a non-spherical ellipsoid.
     */
    private double secondEccentricitySq;
    /**
     * Meridian distance from the equator to the central parallel. eForward subtracts it and
     * eInverse adds it back, so y is measured from the central parallel.
     */
    private double centralArcLength;

    /**
     * Constructs a Transverse Mercator projection.
     */
    public IlvTransverseMercatorProjection()
    {
        super(true, true, 1);
        // Runs after super so that getEllipsoid and getCentralParallel already return this
        // projection's values.
        computeCoefficients();
    }

    /**
     * Constructor used for reading.
     * @param stream  The stream to read from.
     */
    public IlvTransverseMercatorProjection(IlvInputStream stream) throws IlvReadFileException
    {
        super(stream);
        // Read before computeCoefficients because every cached coefficient depends on the scale
        // factor.
        scaleFactor = stream.readDouble("scaleFactor");
        computeCoefficients();
    }

    IlvTransverseMercatorProjection(Properties properties) throws IlvBadProjectionParameter {
        super(true, true, 1, properties);

        // "+k" wins over "+k_0"; with neither key the scale factor stays 1.0.
        String kstr = properties.getProperty("+k");
        if (kstr == null) {
            kstr = properties.getProperty("+k_0");
        }
        if (kstr != null) {
            scaleFactor = IlvStringProjectionFactory.parseDouble(kstr);
        }

        computeCoefficients();
    }

    /**
     * Copy constructor.
     */
    public IlvTransverseMercatorProjection(IlvTransverseMercatorProjection projection)
    {
        super(projection);
        scaleFactor = projection.scaleFactor;
        computeCoefficients();
    }

    public IlvProjection copy()
    {
        return new IlvTransverseMercatorProjection(this);
    }

    /**
     * Transforms geodetic latitude and longitude to Cartesian X and Y using a
     * spherical ellipsoid.
     */
    protected void sForward(IlvCoordinate ll) throws IlvToleranceConditionException
    {
        double cosphi = Math.cos(ll.y);
        // b is the sine of the angular distance from the central meridian; |b| = 1 on the equator
        // at ±90° of longitude, where x would be infinite.
        double b = cosphi * Math.sin(ll.x);
        if (Math.abs(Math.abs(b) - 1.) <= EPSILON)
            throw new IlvToleranceConditionException();
        // Equals k·atanh(b); for example b = 0.5 gives 0.5·ln 3 ≈ 0.549·k.
        double x = halfSphereScale * Math.log((1.0 + b) / (1.0 - b));
        double y = cosphi * Math.cos(ll.x) / Math.sqrt(1.0 - b * b);
        double phi_l;
        double ay = Math.abs(y);
        // Rounding can push |y| slightly above 1, where acos would return NaN; a small excess is
        // clamped to 0, a larger one is rejected.
        if (ay >= 1.0)
        {
            if ((ay - 1.0) > EPSILON)
                throw new IlvToleranceConditionException();
            phi_l = 0.0;
        }
        else
        {
            phi_l = Math.acos(y);
        }
        // acos only returns 0..π, so the southern sign is restored from the input latitude.
        if (ll.y < 0.0)
            phi_l = -phi_l;
        y = sphereScale * (phi_l - getCentralParallel());

        ll.x = x;
        ll.y = y;
    }

    /**
     * Transforms geodetic latitude and longitude to Cartesian X and Y using an
     * ellipsoid.
     */
    protected void eForward(IlvCoordinate ll) throws IlvToleranceConditionException
    {
        double sphi, cphi, at, t, al, am, n, x, y;

        sphi = Math.sin(ll.y);
        cphi = Math.cos(ll.y);
        // t becomes tan²φ; at a pole the division is skipped and t is 0.
        t = Math.abs(cphi) > EPSILON ? sphi / cphi : 0.0;
        t *= t;
        // al is the longitude scaled by cos φ, and the series below grow in powers of am = al².
        al = cphi * ll.x;
        am = al * al;
        at = al / Math.sqrt(1.0 - getEllipsoid().getES() * sphi * sphi);
        // n = e'²cos²φ, the ellipsoid correction term shared by both series.
        n = secondEccentricitySq * cphi * cphi;
        x = scaleFactor * at * (1.0 + ONE_SIXTH * am * (1.0 - t + n + ONE_TWENTIETH * am * (5.0 + t * (t - 18.0)
                + n * (14.0 - 58.0 * t) + ONE_FORTY_SECOND * am * (61.0 + t * (t * (179.0 - t) - 479.0)))));

        y = scaleFactor * (getEllipsoid().meridionalDistance(ll.y, sphi, cphi) - centralArcLength
                + sphi * at * ll.x * HALF * (1.0
                + ONE_TWELFTH * am * (5.0 - t + n * (9.0 + 4.0 * n) + ONE_THIRTIETH * am * (61.0
                + t * (t - 58.0) + n * (270.0 - 330.0 * t)
                + ONE_FIFTY_SIXTH * am * (1385.0 + t * (t * (543.0 - t) - 3111.0))))));

        ll.x = x;
        ll.y = y;
    }

    /**
     * Transforms Cartesian X and Y to longitude and geodetic latitude using a
     * spherical ellipsoid
     */
    protected void sInverse(IlvCoordinate ll)
    {
        // g is sinh(x/k) and h is the cosine of the latitude on the rotated sphere.
        double h = Math.exp(ll.x / sphereScale);
        double g = HALF * (h - 1. / h);
        h = Math.cos(getCentralParallel() + ll.y / sphereScale);
        double lat = Math.asin(Math.sqrt((1. - h * h) / (1. + g * g)));

        // The square root loses the sign, so the southern hemisphere is taken from the sign of y.
        if (ll.y < 0)
            lat = -lat;
        // Guards atan2 against the 0/0 case and gives longitude 0 there.
        double lon = g == 0.0 && h == 0.0 ? 0.0 : Math.atan2(g, h);

        ll.x = lon;
        ll.y = lat;
    }

    /**
     * Transforms Cartesian X and Y to longitude and geodetic latitude using an
     * ellipsoid
     */
    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException
    {
        double lon, phi;

        // Footpoint latitude: the latitude whose meridian distance equals y/k measured from the
        // central parallel.
        phi = getEllipsoid().inverseMeridionalDistance(centralArcLength + xy.y / scaleFactor);
        // At or past a pole the longitude is undefined, so the result is the pole with longitude
        // 0.
        if (Math.abs(phi) >= Math.PI / 2)
        {
            phi = xy.y < 0.0 ? -Math.PI / 2 : Math.PI / 2;
            lon = 0.0;
        }
        else
        {
            double sinphi, cosphi, tanphi, con, fv, ft, fdt, fphi, fphi2;
            sinphi = Math.sin(phi);
            cosphi = Math.cos(phi);
            tanphi = Math.abs(cosphi) > EPSILON ? sinphi / cosphi : 0.0;
            con = secondEccentricitySq * cosphi * cosphi;
            fv = 1.0 - getEllipsoid().getES() * sinphi * sinphi;
            // ft is the easting divided by k and scaled by √(1−e²sin²φ), the base term of both
            // inverse series.
            ft = xy.x * Math.sqrt(fv) / scaleFactor;
            fdt = fv * tanphi;
            fphi = tanphi * tanphi;
            fphi2 = ft * ft;
            phi -= fdt * fphi2 / (1.0 - getEllipsoid().getES()) * HALF * (1. - fphi2 * ONE_TWELFTH * (5.
                    + fphi * (3. - 9. * con) + con * (1. - 4. * con) - fphi2 * ONE_THIRTIETH * (61.
                    + fphi * (90. - 252. * con + 45. * fphi) + 46. * con
                    - fphi2 * ONE_FIFTY_SIXTH * (1385. + fphi * (3633. + fphi * (4095. + 1574. * fphi))))));
            lon = ft * (1. - fphi2 * ONE_SIXTH * (1. + 2. * fphi + con - fphi2 * ONE_TWENTIETH * (5.
                    + fphi * (28. + 24. * fphi + 8. * con) + 6. * con
                    - fphi2 * ONE_FORTY_SECOND * (61. + fphi * (662. + fphi * (1320. + 720. * fphi)))))) / cosphi;
        }
        xy.x = lon;
        xy.y = phi;
    }

    /**
     * Sets the ellipsoid used by this projection.
     * @param ellipsoid The target ellipsoid.
     */
    public void setEllipsoid(IlvEllipsoid ellipsoid)
    {
        super.setEllipsoid(ellipsoid);
        // A new ellipsoid changes e² and the meridian distances, so the cached values must be
        // rebuilt.
        computeCoefficients();
    }

    // helper methods
    private void computeCoefficients()
    {
        if (getEllipsoid().isSphere())
        {
            sphereScale = scaleFactor;
            halfSphereScale = HALF * sphereScale;
        }
        else
        {
            secondEccentricitySq = getEllipsoid().getES() / (1. - getEllipsoid().getES());
            centralArcLength = getEllipsoid().meridionalDistance(getCentralParallel(), Math.sin(getCentralParallel()),
                    Math.cos(getCentralParallel()));
        }
    }

    /**
     * Sets the scale factor along the Central Meridian.
     * @param scaleFactor The scale factor.
     */
    public void setScaleFactor(double scaleFactor)
    {
        this.scaleFactor = scaleFactor;
        computeCoefficients();
    }

    /**
     * Returns the scale factor along the Central Meridian.
     * @return The scale factor.
     */
    public double getScaleFactor()
    {
        return scaleFactor;
    }

    public void write(IlvOutputStream stream) throws IOException
    {
        super.write(stream);
        // Same key that the stream constructor reads back.
        stream.write("scaleFactor", scaleFactor);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+proj=tmerc");
        // The default 1.0 is left out, matching the parser, which keeps 1.0 when no "+k" is given.
        if (scaleFactor != 1.0) {
            buffer.append(" +k=" + scaleFactor);
        }
        super.appendParameters(buffer);
        return buffer.toString();        
    }
}
