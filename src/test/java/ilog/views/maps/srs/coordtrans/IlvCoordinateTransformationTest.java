/*
 * Tests transformations made by CreateTransformation. Cases: between geographic systems with a
 * datum shift, a prime meridian or only a unit change; between no systems at all; and between two
 * projected systems that differ only in central meridian. Each transform call writes into its
 * second argument, which may be the same coordinate as the first. The projected systems are
 * assembled field by field through reflection around a transverse Mercator made with the
 * projection tests' sphere helper.
 */
package ilog.views.maps.srs.coordtrans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjectionTest;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

class IlvCoordinateTransformationTest
{
    /**
     * ED50 uses degrees, an ellipsoid with a = 6378388 m and flattening 1/297, a three-value shift
     * and no linear unit.
     */
    private static final IlvGeographicCoordinateSystem ED50 = new IlvGeographicCoordinateSystem(
        "ED50", new IlvHorizontalShiftDatum("European 1950", null,
                                            new IlvEllipsoid(6378388, IlvEllipsoid.ESFromFlattening(1 / 297.)),
                                            -87, -98, -121),
        IlvMeridian.GREENWICH, IlvAngularUnit.DEGREE, null);

    @Test
    void betweenGeographicSystems() throws Exception
    {
        IlvCoordinateTransformation t =
            IlvCoordinateTransformation.CreateTransformation(ED50, IlvGeographicCoordinateSystem.WGS84);
        IlvCoordinate c = new IlvCoordinate(2, 48);
        // Source and destination are the same object, so the shifted result replaces the input.
        t.transform(c, c);
        // the datum shift, in degrees: -4.578" in longitude, -3.390" in latitude
        assertEquals(2 - 4.578 / 3600, c.x, 1e-6);
        assertEquals(48 - 3.390 / 3600, c.y, 1e-6);
        // The inverse transformation must bring the shifted point back to 2°E 48°N within 1e-7
        // degree.
        t.getInverse().transform(c, c);
        assertEquals(2, c.x, 1e-7);
        assertEquals(48, c.y, 1e-7);
        // units only: degrees to the radians of the kernel system
        IlvCoordinate k = new IlvCoordinate();
        // Only units differ here: -90° becomes -π/2 and 45° becomes π/4.
        IlvCoordinateTransformation.CreateTransformation(IlvGeographicCoordinateSystem.WGS84,
                                                         IlvGeographicCoordinateSystem.KERNEL)
            .transform(new IlvCoordinate(-90, 45), k);
        assertEquals(-Math.PI / 2, k.x, 1e-15);
        assertEquals(Math.PI / 4, k.y, 1e-15);
    }

    @Test
    void primeMeridianAndAngularUnit() throws Exception
    {
        // the Paris meridian in grads
        IlvGeographicCoordinateSystem paris = new IlvGeographicCoordinateSystem(
            "NTF (Paris)", IlvHorizontalShiftDatum.WGS84, new IlvMeridian("Paris", 2.5969213, IlvAngularUnit.GRAD),
            IlvAngularUnit.GRAD, null);
        // The input is 0 grads from Paris and 50 grads north. That gives 2.5969213 × 0.9 =
        // 2.33722917° east of Greenwich and 50 × 0.9 = 45° north.
        IlvCoordinate c = new IlvCoordinate(0, 50);
        IlvCoordinateTransformation.CreateTransformation(paris, IlvGeographicCoordinateSystem.WGS84).transform(c, c);
        assertEquals(2.33722917, c.x, 1e-8);
        assertEquals(45, c.y, 1e-12);
    }

    @Test
    void withoutSystemsIsTheIdentity() throws Exception
    {
        // With no systems on either side, the coordinate is copied unchanged and no target system
        // is reported.
        IlvCoordinateTransformation t = IlvCoordinateTransformation.CreateTransformation(null, null);
        assertNull(t.getTargetCS());
        IlvCoordinate c = new IlvCoordinate();
        t.transform(new IlvCoordinate(1.5, -2.5), c);
        assertEquals(new IlvCoordinate(1.5, -2.5), c);
    }

    @Test
    void projectedSystemsThatDifferOnlyInTheirProjection() throws Exception
    {
        IlvProjectedCoordinateSystem lon3 = transverseMercator(3);
        // Two systems built with the same central meridian must compare equal.
        assertEquals(lon3, transverseMercator(3));
        IlvCoordinate c = new IlvCoordinate(0, 0);
        // The origin of the 3° system is 3°E on the equator, 6° west of the 9° meridian. So x = R
        // · atanh(sin(-6°)) ≈ 6370997 · -0.10491 ≈ -668392 m, within 1 m.
        IlvCoordinateTransformation.CreateTransformation(lon3, transverseMercator(9)).transform(c, c);
        assertEquals(-668392, c.x, 1);
    }

    /** The projection constructors run the licence check: made as in IlvCompassTest. */
    private static IlvProjectedCoordinateSystem transverseMercator(double lon0Deg) throws Exception
    {
        // A transverse Mercator centred at lon0Deg on the equator of the 6370997 m sphere. The
        // scale factor is set to 1 because its field starts at zero.
        IlvTransverseMercatorProjection tm =
            IlvProjectionTest.sphere(IlvTransverseMercatorProjection.class, 6370997, lon0Deg, 0);
        tm.setScaleFactor(1);
        // The coordinate system also skips its constructor, so each field it needs is set here:
        // the two metre units, the axis names, the kernel geographic system and the projection.
        IlvProjectedCoordinateSystem pcs = new ObjenesisStd().newInstance(IlvProjectedCoordinateSystem.class);
        set(IlvCoordinateSystem.class, pcs, "units", new IlvUnit[] {IlvLinearUnit.METER, IlvLinearUnit.METER});
        set(IlvCoordinateSystem.class, pcs, "axisNames", new String[] {"X", "Y"});
        set(IlvProjectedCoordinateSystem.class, pcs, "geographicCS", IlvGeographicCoordinateSystem.KERNEL);
        set(IlvProjectedCoordinateSystem.class, pcs, "projection", tm);
        return pcs;
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception
    {
        // getDeclaredField searches only class c itself. An inherited field must therefore be
        // named with the class that declares it, as IlvCoordinateSystem is for units and
        // axisNames; a wrong name throws NoSuchFieldException.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
