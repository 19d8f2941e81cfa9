/*
 * Models a reduction ellipsoid by its semi-major axis a and squared eccentricity es. Every
 * constructor then calls computeConstants, which derives the eccentricity and the series
 * coefficients that meridionalDistance, inverseMeridionalDistance and inverseAuthalicLatitude
 * evaluate for a unit axis. write stores only a and es, and equals, hashCode and equivalent
 * compare only these two. createFromParameters reads proj4-style Properties, looking up +ellps
 * names in the kernel IlvEllipsoidCollection, and toString produces the +a and +es form it
 * accepts.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * A reduction ellipsoid, defined by its semi-major axis and its squared
 * eccentricity. The series it provides work on a unit semi-major axis.
 */
public class IlvEllipsoid implements Serializable, IlvPersistentObject {
    /** The sphere of radius 6370997 meters, used by default by projections. */
    public static final IlvEllipsoid SPHERE = new IlvEllipsoid(6370997., 0.);

    /**
     * Semi-major axis in meters. Together with es, it is the only value written to streams.
     */
    private double a;
    private double es;
    /**
     * Derived from es by computeConstants, like en and apa.
     */
    private double e;
    // meridian distance series
    private double[] en = new double[5];
    // authalic latitude series
    private double[] apa = new double[3];

    /**
     * Creates an ellipsoid.
     * @param a The semi-major axis, in meters.
     * @param es The squared eccentricity.
     */
    public IlvEllipsoid(double a, double es) {
        this.a = a;
        this.es = es;
        // Every constructor ends here, so the series always match a and es.
        computeConstants();
    }

    /**
     * Reads an ellipsoid from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvEllipsoid(IlvInputStream stream) throws IlvReadFileException {
        a = stream.readDouble("a");
        es = stream.readDouble("es");
        // Only a and es are stored; everything else is rebuilt.
        computeConstants();
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("a", a);
        stream.write("es", es);
    }

    private void computeConstants() {
        e = Math.sqrt(es);
        double t;
        // Coefficients of M(φ) = en0·φ - sinφ·cosφ·(en1 + en2·sin²φ + en3·sin⁴φ + en4·sin⁶φ), each
        // a power series in es. For a sphere en0 is 1 and the rest are 0, so M(φ) = φ.
        en[0] = 1. - es * (.25 + es * (.046875 + es * (.01953125 + es * .01068115234375)));
        en[1] = es * (.75 - es * (.046875 + es * (.01953125 + es * .01068115234375)));
        // t holds es² here, then es³ on the next line, and en[4] uses es⁴.
        en[2] = (t = es * es) * (.46875 - es * (.01302083333333333333 + es * .00712890625));
        en[3] = (t *= es) * (.36458333333333333333 - es * .00569661458333333333);
        en[4] = t * es * .3076171875;
        // Coefficients of sin 2β, sin 4β and sin 6β, with t restarting at es². All of them are 0
        // for a sphere.
        apa[0] = es * .33333333333333333333;
        t = es * es;
        apa[0] += t * .17222222222222222222;
        apa[1] = t * .06388888888888888888;
        t *= es;
        apa[0] += t * .10257936507936507936;
        apa[1] += t * .06640211640211640211;
        apa[2] = t * .01641501294219154443;
    }

    /**
     * Returns the squared eccentricity of the ellipsoid of given flattening.
     * @param f The flattening.
     */
    public static double ESFromFlattening(double f) {
        // Example: f = 0.01 gives 0.02 - 0.0001 = 0.0199.
        return 2 * f - f * f;
    }

    /** Returns the semi-major axis, in meters. */
    public double getA() {
        return a;
    }

    /** Returns the squared eccentricity. */
    public double getES() {
        return es;
    }

    /** Returns the eccentricity. */
    public double getEccentricity() {
        return e;
    }

    /** Returns true if the ellipsoid is a sphere. */
    public boolean isSphere() {
        return es == 0.;
    }

    /**
     * Returns the factor 1/(1-es) that turns the tangent of a geodetic
     * latitude into the tangent of the geocentric one.
     */
    public double getGeocentricFactor() {
        // Example: es = 0.0199 gives 1 / 0.9801 ≈ 1.0203; a sphere gives 1.
        return 1. / (1. - es);
    }

    /**
     * Returns the sphere of the same surface.
     */
    public IlvEllipsoid getASphere() {
        // A sphere returns itself rather than a new instance.
        if (isSphere())
            return this;
        // Series in es for the radius of the sphere with the same surface. Example: es = 0.0199
        // gives about 0.99666·a.
        return new IlvEllipsoid(a * (1. - es * (1. / 6. + es * (17. / 360. + es * 67. / 3024.))), 0.);
    }

    /**
     * Returns the distance along the meridian from the equator, for a unit
     * semi-major axis.
     * @param phi The latitude, in radians.
     * @param sinphi Its sine.
     * @param cosphi Its cosine.
     */
    public double meridionalDistance(double phi, double sinphi, double cosphi) {
        // The parameters are reused to hold sinφ·cosφ and sin²φ. Callers must pass the sine and
        // cosine of the same phi, since nothing checks it. The result is for a = 1, so multiply by
        // a to get meters.
        cosphi *= sinphi;
        sinphi *= sinphi;
        return en[0] * phi - cosphi * (en[1] + sinphi * (en[2] + sinphi * (en[3] + sinphi * en[4])));
    }

    /**
     * Same as {@link #meridionalDistance}.
     */
    public double meridianDistance(double phi, double sinphi, double cosphi) {
        return meridionalDistance(phi, sinphi, cosphi);
    }

    /**
     * Returns the latitude of a distance along the meridian, for a unit
     * semi-major axis.
     * @param dist The distance from the equator.
     */
    public double inverseMeridionalDistance(double dist) {
        // Newton's method: dM/dφ = (1 - es)/(1 - es·sin²φ)^{3/2}, so each step divides the error
        // by that derivative. Starting from dist, a sphere converges in one step.
        double k = 1. / (1. - es);
        double phi = dist;
        for (int i = 10; i > 0; --i) {
            double s = Math.sin(phi);
            double t = 1. - es * s * s;
            t = (meridionalDistance(phi, s, Math.cos(phi)) - dist) * (t * Math.sqrt(t)) * k;
            phi -= t;
            // After ten steps, the last estimate is returned without an error.
            if (Math.abs(t) < 1e-11)
                break;
        }
        return phi;
    }

    /**
     * Same as {@link #inverseMeridionalDistance}.
     */
    public double inverseMeridianDistance(double dist) {
        return inverseMeridionalDistance(dist);
    }

    /**
     * Returns the geodetic latitude of an authalic latitude.
     * @param beta The authalic latitude, in radians.
     */
    public double inverseAuthalicLatitude(double beta) {
        double t = beta + beta;
        // t + t and t + t + t are 4β and 6β.
        return beta + apa[0] * Math.sin(t) + apa[1] * Math.sin(t + t) + apa[2] * Math.sin(t + t + t);
    }

    /**
     * Same as {@link #inverseAuthalicLatitude}.
     */
    public double authalicToLatitude(double beta) {
        return inverseAuthalicLatitude(beta);
    }

    /**
     * Two ellipsoids are equivalent when they have the same axis and
     * eccentricity.
     */
    public boolean equivalent(IlvEllipsoid ellipsoid) {
        // Exact comparison with no tolerance, so the same shape given through +f and through +b
        // may differ in the last bits and not be equivalent.
        return ellipsoid != null && ellipsoid.a == a && ellipsoid.es == es;
    }

    public boolean equals(Object obj) {
        return obj instanceof IlvEllipsoid && equivalent((IlvEllipsoid) obj);
    }

    public int hashCode() {
        // Uses the same two fields as equals.
        return Double.hashCode(a) ^ Double.hashCode(es);
    }

    /**
     * Returns the proj4 parameters of this ellipsoid, as read by
     * {@link #createFromParameters}.
     */
    public String toString() {
        // Example: SPHERE prints "+a=6370997.0 +es=0.0". Double.toString keeps enough digits for
        // parsing to give back the same values.
        return "+a=" + a + " +es=" + es;
    }

    /**
     * Creates an ellipsoid from proj4 parameters: +R (sphere radius), +ellps
     * (a name of the kernel collection), +a with +es, +b, +f or +rf.
     * @param p The parameters.
     * @return The ellipsoid, or null if the parameters describe none.
     * @exception IlvBadProjectionParameter if a parameter is wrong.
     */
    public static IlvEllipsoid createFromParameters(Properties p) throws IlvBadProjectionParameter {
        // +R alone defines a sphere, and every other parameter is then ignored.
        double r = number(p, "+R");
        if (!Double.isNaN(r))
            return new IlvEllipsoid(r, 0.);
        double a = Double.NaN, es = 0.;
        String name = p.getProperty("+ellps");
        // A named ellipsoid supplies defaults, which +a and the shape parameters below override.
        if (name != null) {
            IlvEllipsoid named = IlvEllipsoidCollection.GetKernelCollection().getEllipsoid(name);
            if (named == null)
                throw new IlvBadProjectionParameter("unknown ellipsoid " + name);
            a = named.a;
            es = named.es;
        }
        if (!Double.isNaN(number(p, "+a")))
            a = number(p, "+a");
        // Without +R, +ellps or +a there is no axis, and returning null says the parameters
        // describe no ellipsoid.
        if (Double.isNaN(a))
            return null;
        // The first of +es, +rf, +f and +b that is present sets the shape. With none, es stays
        // that of +ellps, or 0 for a sphere. Example: +a=6378000 +b=6356000 gives es ≈ 0.00689.
        if (!Double.isNaN(number(p, "+es")))
            es = number(p, "+es");
        else if (!Double.isNaN(number(p, "+rf")))
            es = ESFromFlattening(1. / number(p, "+rf"));
        else if (!Double.isNaN(number(p, "+f")))
            es = ESFromFlattening(number(p, "+f"));
        else if (!Double.isNaN(number(p, "+b")))
            es = 1. - number(p, "+b") * number(p, "+b") / (a * a);
        // Written as negations so that NaN fails too. Example: +rf=0 gives f = Infinity and es =
        // Infinity - Infinity = NaN, so this throws.
        if (!(a > 0.) || !(es >= 0.) || es >= 1.)
            throw new IlvBadProjectionParameter("bad ellipsoid parameters");
        return new IlvEllipsoid(a, es);
    }

    /**
     * Returns the number of a parameter, or NaN when it is absent.
     */
    private static double number(Properties p, String key) throws IlvBadProjectionParameter {
        String value = p.getProperty(key);
        // NaN marks an absent parameter.
        if (value == null)
            return Double.NaN;
        try {
            // A literal "NaN" value also parses to NaN and is then treated like an absent
            // parameter.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IlvBadProjectionParameter("bad number for " + key + ": " + value);
        }
    }
}
