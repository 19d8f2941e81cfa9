/*
 * Tests the map projections on spheres: forward results against worked values, forward followed by
 * inverse returning the input, refusals outside the projected hemisphere, the definition string
 * and its parser, and persistence of a projection property. sphere gives every projection the same
 * setup: metres, a sphere of the chosen radius, and a centre in degrees. The
 * coordinate-transformation tests call it too. forward and assertRoundTrip take degrees and
 * convert to the radians the projections read and write.
 */
package ilog.views.maps.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvProjectionProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

/**
 * Every projection constructor runs the licence check, which refuses: the
 * projections are created without their constructors and set up through their
 * public setters. Their fields start at zero, so the setters of the fields
 * that have another default are called.
 */
public class IlvProjectionTest
{
    /**
     * One instantiator is shared by every test and by sphere. Objects it makes skip their
     * constructors, so any field sphere does not set keeps its zero or null.
     */
    private static final ObjenesisStd OBJENESIS = new ObjenesisStd();

    /**
     * Builds projection c on a sphere of the given radius, centred on lon0Deg and lat0Deg in
     * degrees. An ellipsoid whose second value is zero has no flattening. Callers must set any
     * scale factor or true-scale latitude themselves afterwards, because those fields otherwise
     * stay zero.
     */
    public static <T extends IlvProjection> T sphere(Class<T> c, double radius, double lon0Deg, double lat0Deg)
    {
        T p = OBJENESIS.newInstance(c);
        p.setUnit(IlvLinearUnit.METER);
        p.setEllipsoid(new IlvEllipsoid(radius, 0));
        // The centre is held in radians, so the degree arguments are converted first.
        p.setLLCenter(Math.toRadians(lon0Deg), Math.toRadians(lat0Deg));
        return p;
    }

    private static IlvCoordinate forward(IlvProjection p, double lonDeg, double latDeg) throws Exception
    {
        // forward overwrites x and y of this coordinate in place, in the projection's unit. With
        // sphere's setup that unit is metres, or radii of the unit sphere.
        IlvCoordinate c = new IlvCoordinate(Math.toRadians(lonDeg), Math.toRadians(latDeg));
        p.forward(c);
        return c;
    }

    private static void assertRoundTrip(IlvProjection p, double lonDeg, double latDeg) throws Exception
    {
        IlvCoordinate c = forward(p, lonDeg, latDeg);
        // inverse overwrites the same coordinate, so it must end at the starting radians. The 1e-9
        // radian tolerance is about 6 mm on the 6370997 m sphere.
        p.inverse(c);
        assertEquals(Math.toRadians(lonDeg), c.x, 1e-9, p.getClass().getSimpleName() + " longitude");
        assertEquals(Math.toRadians(latDeg), c.y, 1e-9, p.getClass().getSimpleName() + " latitude");
    }

    @Test
    void publishedSphereValues() throws Exception
    {
        // worked examples on the unit sphere (R = 3 for the last two)
        IlvMercatorProjection merc = sphere(IlvMercatorProjection.class, 1, -180, 0);
        // The centre is 180°W and true scale lies on the equator. So x = -75 - (-180) = 105° =
        // 1.8325957 rad, and y = ln tan(45° + 35°/2) = ln tan 62.5° ≈ 0.6528366.
        merc.setLatitudeOfTrueScale(0);
        IlvCoordinate c = forward(merc, -75, 35);
        assertEquals(1.8325957, c.x, 1e-7);
        assertEquals(0.6528366, c.y, 1e-7);

        IlvStereographicProjection stere = sphere(IlvStereographicProjection.class, 1, -100, 40);
        // The scale factor field starts at zero, so it is set to 1 before projecting.
        stere.setScaleFactor(1);
        c = forward(stere, -75, 30);
        assertEquals(0.3807224, c.x, 1e-7);
        assertEquals(-0.1263802, c.y, 1e-7);

        // For the orthographic projection, x = cos 30° · sin(-10°) = 0.8660 · -0.1736 ≈ -0.1503837
        // on the unit sphere.
        c = forward(sphere(IlvOrthographicProjection.class, 1, -100, 40), -110, 30);
        assertEquals(-0.1503837, c.x, 1e-7);
        assertEquals(-0.1651911, c.y, 1e-7);

        // These two use radius 3, and the point 100°E 20°S lies far across the globe from the
        // 100°W 40°N centre.
        c = forward(sphere(IlvAzimuthalEquidistantProjection.class, 3, -100, 40), 100, -20);
        assertEquals(-5.8311398, c.x, 1e-7);
        assertEquals(5.5444634, c.y, 1e-7);

        c = forward(sphere(IlvLambertAzimuthalEqualAreaProjection.class, 3, -100, 40), 100, -20);
        assertEquals(-4.2339303, c.x, 1e-7);
        assertEquals(4.0257775, c.y, 1e-7);

        // Robinson at a row of its table
        c = forward(sphere(IlvRobinsonProjection.class, 1, 0, 0), 90, -45);
        // x is the constant 0.8487 times the 45° row's length factor 0.8962 times the longitude
        // π/2. y is -1.3523 times that row's 0.5571, negative for the southern latitude.
        assertEquals(0.8487 * 0.8962 * Math.PI / 2, c.x, 1e-12);
        assertEquals(-1.3523 * 0.5571, c.y, 1e-12);
    }

    @Test
    void forwardAndInverseRoundTrip() throws Exception
    {
        // These projections need nothing beyond what sphere sets. The raw Class array lets one
        // loop hand each of them to the generic sphere.
        Class[] simple = {IlvGeographicProjection.class, IlvAzimuthalEquidistantProjection.class,
                          IlvEckert4Projection.class, IlvEckert6Projection.class,
                          IlvRobinsonProjection.class, IlvSinusoidalProjection.class,
                          IlvPolyconicProjection.class, IlvEquidistantCylindricalProjection.class,
                          IlvGnomonicProjection.class, IlvOrthographicProjection.class,
                          IlvMillerCylindricalProjection.class, IlvMollweideProjection.class,
                          IlvWagner4Projection.class, IlvCassiniProjection.class,
                          IlvLambertAzimuthalEqualAreaProjection.class};
        for (Class c : simple) {
            // An Earth-sized sphere centred at 10°E 30°N. Each projection must return 25°E 41°N
            // and 3°W 12°N to themselves.
            IlvProjection p = sphere(c, 6370997, 10, 30);
            assertRoundTrip(p, 25, 41);
            assertRoundTrip(p, -3, 12);
        }
        // The stereographic projections are built separately because they also need a scale
        // factor. The first is south polar with true scale at the pole.
        IlvStereographicProjection polar = sphere(IlvStereographicProjection.class, 1, 0, -90);
        polar.setScaleFactor(0.994);
        polar.setLatitudeOfTrueScale(-Math.PI / 2);
        assertRoundTrip(polar, 120, -70);
        // The same object, with its true-scale latitude moved to 71°S, must still invert its own
        // forward results.
        polar.setLatitudeOfTrueScale(Math.toRadians(-71));
        assertRoundTrip(polar, -60, -80);
        IlvStereographicProjection oblique = sphere(IlvStereographicProjection.class, 1, 5, 50);
        oblique.setScaleFactor(1);
        assertRoundTrip(oblique, 20, 10);
        // Oblique Mercator needs a scale factor and an azimuth, here 30° in radians, on top of
        // what sphere sets.
        IlvObliqueMercatorProjection omerc = sphere(IlvObliqueMercatorProjection.class, 1, 10, 45);
        omerc.setScaleFactor(1);
        omerc.setAzimuth(Math.toRadians(30));
        assertRoundTrip(omerc, 25, 41);
        // No false easting or northing is set, so the centre itself must map to the origin.
        IlvCoordinate centre = forward(omerc, 10, 45);
        assertEquals(0, centre.x, 1e-12);
        assertEquals(0, centre.y, 1e-12);
    }

    @Test
    void cassiniEllipsoidSeriesMeetsTheSphereFarFromTheCentralMeridian() throws Exception
    {
        // the ellipsoidal easting with no eccentricity against the spherical formula, 15 degrees out
        IlvCassiniProjection cassini = sphere(IlvCassiniProjection.class, 1, 0, 0);
        // eForward is called directly on 15°E 45°N in radians. With zero eccentricity the series
        // must give asin(cos 45° · sin 15°) = asin(0.1830) ≈ 0.1840 within 1e-6.
        IlvCoordinate c = new IlvCoordinate(Math.toRadians(15), Math.toRadians(45));
        cassini.eForward(c);
        assertEquals(Math.asin(Math.cos(Math.toRadians(45)) * Math.sin(Math.toRadians(15))), c.x, 1e-6);
    }

    @Test
    void outsideTheProjectedHemisphere() throws Exception
    {
        // A gnomonic projection centred on 0°, 0° cannot show a point 95° away from its centre,
        // beyond the horizon.
        IlvProjection gnom = sphere(IlvGnomonicProjection.class, 1, 0, 0);
        assertThrows(IlvToleranceConditionException.class, () -> forward(gnom, 95, 0));
        IlvProjection ortho = sphere(IlvOrthographicProjection.class, 1, 0, 0);
        // The orthographic projection refuses a point 120° from its centre, on the far hemisphere.
        assertThrows(IlvToleranceConditionException.class, () -> forward(ortho, 120, 0));
        // On the unit sphere the orthographic image is a disc of radius 1, so x = 1.5 has no
        // inverse.
        IlvCoordinate beyond = new IlvCoordinate(1.5, 0);
        assertThrows(IlvToleranceConditionException.class, () -> ortho.inverse(beyond));
        // an ellipsoid is refused by the projections that work on spheres only
        assertThrows(IllegalArgumentException.class,
                     () -> gnom.setEllipsoid(IlvHorizontalShiftDatum.WGS84.getEllipsoid()));
    }

    @Test
    void projectionDefinitionStrings() throws Exception
    {
        // toString lists the scale factor, then the true-scale and centre latitudes as
        // degree-minute-second text with a hemisphere letter. After those come the false easting,
        // the radius as +a and +es=0.0 for the sphere; -π/2 prints as 90D00'00.00000"S.
        IlvStereographicProjection stere = sphere(IlvStereographicProjection.class, 6370997, 0, -90);
        stere.setScaleFactor(0.994);
        stere.setLatitudeOfTrueScale(-Math.PI / 2);
        stere.setFalseEasting(2000000);
        assertEquals("+proj=stere +k_0=0.994 +lat_ts=90D00'00.00000\"S +lat_0=90D00'00.00000\"S"
                     + " +x_0=2000000.0 +a=6370997.0 +es=0.0", stere.toString());
        // the parser reads every token up to the licence check of the constructor
        assertThrows(SecurityException.class, () -> IlvProjection.GetProjection(stere.toString()));
        // Rejected definitions: one with no +proj token, an unknown projection name, a number
        // followed by letters, and a decimal comma.
        assertThrows(IlvBadProjectionParameter.class, () -> IlvProjection.GetProjection("+lat_0=10"));
        assertThrows(IlvBadProjectionParameter.class, () -> IlvProjection.GetProjection("+proj=nonesuch"));
        assertThrows(IlvBadProjectionParameter.class,
                     () -> IlvProjection.GetProjection("+proj=stere +lat_0=91x"));
        assertThrows(IlvBadProjectionParameter.class,
                     () -> IlvProjection.GetProjection("+proj=merc +x_0=1,5"));
    }

    @Test
    void propertyWithRejectedDescriptorIsReadBackAndCopied() throws Exception
    {
        // A property whose descriptor is refused. After being written and read back, it and its
        // copy must hold a null projection rather than fail.
        IlvProjectionProperty prop = new IlvProjectionProperty("bogus");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes);
        out.write("p", prop);
        out.flush();
        IlvProjectionProperty back = (IlvProjectionProperty)
            new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("p");
        assertNull(back.getProjection());
        assertNull(((IlvProjectionProperty) back.copy()).getProjection());
    }
}
