/*
 * Turns proj4-style definition text into a projection. createProjection splits the text on
 * whitespace into a Properties table keyed by "+key". It chooses the class from the +proj value
 * and passes the whole table to that class's package-private Properties constructor, which reads
 * its own keys. parseDouble is the shared number parser those constructors use; it reports bad
 * text as IlvBadProjectionParameter.
 */
package ilog.views.maps.projection;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Creates projections from proj4 definitions such as
 * "+proj=lcc +lat_1=45 +lon_0=10 +ellps=intl", the form that the projections'
 * toString writes.
 */
final class IlvStringProjectionFactory {
    private IlvStringProjectionFactory() {
    }

    /**
     * Creates a projection from its definition.
     * @param def The definition: "+key=value" and "+flag" tokens.
     * @exception IlvBadProjectionParameter if the definition is wrong.
     */
    static IlvProjection createProjection(String def) throws IlvBadProjectionParameter {
        Properties p = new Properties();
        StringTokenizer tok = new StringTokenizer(def);
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            // Tokens work with or without the leading plus, so lat_1=45 and +lat_1=45 give the
            // same key. The key ends at the first equals sign, a token without one is stored with
            // an empty value, and a repeated key keeps its last value.
            if (!t.startsWith("+"))
                t = "+" + t;
            int eq = t.indexOf('=');
            if (eq < 0)
                p.put(t, "");
            else
                p.put(t.substring(0, eq), t.substring(eq + 1));
        }
        // Names are matched exactly and case-sensitively. Some are aliases of one class, such as
        // cass and cassini, or the four spellings of the geographic projection. Any other name is
        // an error.
        String name = p.getProperty("+proj");
        if (name == null)
            throw new IlvBadProjectionParameter("no +proj parameter in " + def);
        if (name.equals("aea"))
            return new IlvAlbersEqualAreaProjection(p);
        if (name.equals("aeqd"))
            return new IlvAzimuthalEquidistantProjection(p);
        if (name.equals("cassini") || name.equals("cass"))
            return new IlvCassiniProjection(p);
        if (name.equals("cea"))
            return new IlvCylindricalEqualAreaProjection(p);
        if (name.equals("eck4"))
            return new IlvEckert4Projection(p);
        if (name.equals("eck6"))
            return new IlvEckert6Projection(p);
        if (name.equals("eqc"))
            return new IlvEquidistantCylindricalProjection(p);
        if (name.equals("latlong") || name.equals("longlat") || name.equals("latlon") || name.equals("lonlat"))
            return new IlvGeographicProjection(p);
        if (name.equals("gnom"))
            return new IlvGnomonicProjection(p);
        if (name.equals("laea"))
            return new IlvLambertAzimuthalEqualAreaProjection(p);
        if (name.equals("lcc"))
            return new IlvLambertConformalConicProjection(p);
        if (name.equals("leac"))
            return new IlvLambertEqualAreaConicProjection(p);
        if (name.equals("merc"))
            return new IlvMercatorProjection(p);
        if (name.equals("mill"))
            return new IlvMillerCylindricalProjection(p);
        if (name.equals("moll"))
            return new IlvMollweideProjection(p);
        if (name.equals("omerc"))
            return new IlvObliqueMercatorProjection(p);
        if (name.equals("ortho"))
            return new IlvOrthographicProjection(p);
        if (name.equals("poly"))
            return new IlvPolyconicProjection(p);
        if (name.equals("robin"))
            return new IlvRobinsonProjection(p);
        if (name.equals("sinu"))
            return new IlvSinusoidalProjection(p);
        if (name.equals("stere"))
            return new IlvStereographicProjection(p);
        if (name.equals("tmerc"))
            return new IlvTransverseMercatorProjection(p);
        if (name.equals("ups"))
            return new IlvUniversalPolarStereographicProjection(p);
        if (name.equals("utm"))
            return new IlvUniversalTransverseMercatorProjection(p);
        if (name.equals("wag4"))
            return new IlvWagner4Projection(p);
        throw new IlvBadProjectionParameter("unknown projection " + name);
    }

    /**
     * Parses a number of a definition.
     * @exception IlvBadProjectionParameter if the value is not a number.
     */
    static double parseDouble(String value) throws IlvBadProjectionParameter {
        try {
            // Whitespace around the value is trimmed first. Double.parseDouble also accepts forms
            // such as 1e3, NaN or Infinity.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IlvBadProjectionParameter("bad number: " + value);
        }
    }
}
