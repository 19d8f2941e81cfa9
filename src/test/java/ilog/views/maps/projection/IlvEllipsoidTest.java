/*
 * Checks IlvEllipsoid against WGS84 reference values: meridian arcs and their inverses, the
 * identities that hold on a sphere, and the authalic radius. It also builds ellipsoids from
 * +ellps, +a and +rf parameters, reads back the tokens of toString, and parses XML ellipsoid
 * collections, including malformed ones.
 */
package ilog.views.maps.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class IlvEllipsoidTest
{
    /**
     * The WGS84 ellipsoid is taken from the WGS84 datum, not created here.
     */
    private static final IlvEllipsoid WGS84 = IlvHorizontalShiftDatum.WGS84.getEllipsoid();

    @Test
    void meridianDistanceAndItsInverse()
    {
        // published WGS84 meridian arcs: equator to 45 degrees, and the quarter meridian
        double phi = Math.toRadians(45);
        // The distance methods take the latitude along with its sine and cosine and return a
        // length in units of the semi-major axis, so multiplying by getA gives metres.
        double m = WGS84.meridianDistance(phi, Math.sin(phi), Math.cos(phi)) * WGS84.getA();
        assertEquals(4984944.378, m, 1e-3);
        // At the pole the sine is 1 and the cosine 0, giving the quarter meridian.
        double q = WGS84.meridionalDistance(Math.PI / 2, 1, 0) * WGS84.getA();
        assertEquals(10001965.729, q, 1e-3);
        // The inverses take the arc back in units of a and must return 45 degrees to within 1e-12
        // radians.
        assertEquals(phi, WGS84.inverseMeridianDistance(m / WGS84.getA()), 1e-12);
        assertEquals(phi, WGS84.inverseMeridionalDistance(m / WGS84.getA()), 1e-12);
    }

    @Test
    void sphereSeriesAreIdentities()
    {
        IlvEllipsoid s = IlvEllipsoid.SPHERE;
        assertTrue(s.isSphere());
        // With no flattening, the arc in units of a equals the latitude, 0.3 radians.
        assertEquals(0.3, s.meridianDistance(0.3, Math.sin(0.3), Math.cos(0.3)), 1e-15);
        assertEquals(0.3, s.authalicToLatitude(0.3), 1e-15);
        // the sphere of the same area: the published WGS84 authalic radius
        assertEquals(6371007.181, WGS84.getASphere().getA(), 1e-3);
    }

    @Test
    void createFromParameters() throws Exception
    {
        Properties p = new Properties();
        // With no ellipsoid parameter at all the result is null rather than an error.
        assertNull(IlvEllipsoid.createFromParameters(p));
        p.put("+ellps", "intl");
        IlvEllipsoid intl = IlvEllipsoid.createFromParameters(p);
        assertEquals(6378388., intl.getA(), 0);
        // "intl" gives a = 6378388 and flattening 1/297, which ESFromFlattening turns into the
        // eccentricity squared.
        assertEquals(IlvEllipsoid.ESFromFlattening(1 / 297.), intl.getES(), 1e-15);
        // the toString tokens read back
        Properties back = new Properties();
        // Each space-separated token is split at its first '=' into a key and a value, which
        // createFromParameters must accept.
        for (String t : WGS84.toString().split(" "))
            back.put(t.substring(0, t.indexOf('=')), t.substring(t.indexOf('=') + 1));
        assertTrue(WGS84.equivalent(IlvEllipsoid.createFromParameters(back)));
        // An unknown ellipsoid name throws instead of returning null.
        p.put("+ellps", "nonesuch");
        assertThrows(IlvBadProjectionParameter.class, () -> IlvEllipsoid.createFromParameters(p));
        p.remove("+ellps");
        p.put("+a", "6378137");
        // A non-numeric +rf value is refused.
        p.put("+rf", "x298");
        assertThrows(IlvBadProjectionParameter.class, () -> IlvEllipsoid.createFromParameters(p));
    }

    @Test
    void collectionFilesAreRead() throws Exception
    {
        String xml = "<ellipsoids><ellipsoid key='7' a='6378206.4' b='6356583.8'/>"
            + "<ellipsoid key='12' a='6370997'/></ellipsoids>";
        IlvEllipsoidCollection c = new IlvEllipsoidCollection(new ByteArrayInputStream(xml.getBytes()));
        // With both axes given, es = 1 - (b/a)^2 = 1 - (6356583.8/6378206.4)^2, about 0.0067687.
        assertEquals(0.00676865799729, c.getEllipsoid("7").getES(), 1e-12);
        // Without b, the entry is a sphere.
        assertTrue(c.getEllipsoid("12").isSphere());
        // An unknown key returns null.
        assertNull(c.getEllipsoid("99"));
        assertThrows(IlvCollectionParseException.class,
                     () -> new IlvEllipsoidCollection(new ByteArrayInputStream("<ellipsoids>".getBytes())));
        assertThrows(IlvCollectionParseException.class,
                     () -> new IlvEllipsoidCollection(new ByteArrayInputStream(
                         "<ellipsoids><ellipsoid key='1' a='big'/></ellipsoids>".getBytes())));
    }
}
