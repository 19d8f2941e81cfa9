/*
 * Tests the well-known-text reader. It must build a geographic system with its name, unit, datum,
 * ellipsoid and shift, and accept axis directions written as bare words. It must pass projected
 * definitions on to the projection factory and refuse malformed text with IlvProjectionException.
 * Every test uses one factory built from a projection factory and a datum factory.
 */
package ilog.views.maps.srs.wkt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.jupiter.api.Test;

class IlvWKTCoordinateSystemFactoryTest
{
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own factory.
     */
    private final IlvWKTCoordinateSystemFactory factory =
        new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(), new IlvWKTDatumFactory());

    @Test
    void geographicSystem() throws Exception
    {
        // as Oracle's MDSYS.CS_SRS writes it
        IlvGeographicCoordinateSystem gcs = (IlvGeographicCoordinateSystem) factory.fromWKT(
            "GEOGCS [ \"Longitude / Latitude (ED 50)\", DATUM [\"European 1950\","
            + " SPHEROID [\"International 1924\", 6378388, 297], TOWGS84 [-87, -98, -121, 0, 0, 0, 0]],"
            + " PRIMEM [ \"Greenwich\", 0.000000 ], UNIT [\"Decimal Degree\", 0.01745329251994330]]");
        assertEquals("Longitude / Latitude (ED 50)", gcs.getName());
        // The degree factor is matched to the shared DEGREE instance, which assertSame requires.
        assertSame(IlvAngularUnit.DEGREE, gcs.getUnit(0));
        IlvHorizontalShiftDatum datum = (IlvHorizontalShiftDatum) gcs.getDatum();
        assertEquals("European 1950", datum.getName());
        // SPHEROID's first number becomes the semi-major axis, and the third TOWGS84 value becomes
        // the z shift.
        assertEquals(6378388., datum.getEllipsoid().getA(), 0);
        assertEquals(-121., datum.getDZ(), 0);
    }

    @Test
    void projectedSystemGoesToTheProjectionFactory()
    {
        // The %s slot takes the projection name, so one definition serves both cases.
        String utm = "PROJCS[\"UTM 31N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
            + "6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"%s\"],PARAMETER[\"central_meridian\",3],PARAMETER[\"scale_factor\",0.9996],"
            + "PARAMETER[\"false_easting\",500000],UNIT[\"metre\",1]]";
        // the definition is read up to the licence check of the projection constructor
        assertThrows(SecurityException.class, () -> factory.fromWKT(String.format(utm, "Transverse_Mercator")));
        // A projection name the factory does not handle is refused with IlvProjectionException.
        assertThrows(IlvProjectionException.class, () -> factory.fromWKT(String.format(utm, "Bonne")));
    }

    @Test
    void malformedText()
    {
        // In order: a missing closing bracket, no DATUM, a SPHEROID without its second number, the
        // keyword GEOCCS, a missing comma after the name, and a number with two decimal points.
        String[] bad = {
            "GEOGCS[\"x\", DATUM[\"d\", SPHEROID[\"s\", 6378137, 298.3]]",
            "GEOGCS[\"x\", UNIT[\"degree\", 0.0174532925199433]]",
            "GEOGCS[\"x\", DATUM[\"d\", SPHEROID[\"s\", 6378137]]]",
            "GEOCCS[\"x\", DATUM[\"d\", SPHEROID[\"s\", 6378137, 298.3]]]",
            "GEOGCS[\"x\" DATUM[\"d\", SPHEROID[\"s\", 6378137, 298.3]]]",
            "GEOGCS[\"x\", DATUM[\"d\", SPHEROID[\"s\", 6378137, 1.2.3]]]"};
        for (String wkt : bad)
            assertThrows(IlvProjectionException.class, () -> factory.fromWKT(wkt), wkt);
    }

    @Test
    void axisDirectionsAreBareWords() throws Exception
    {
        // NORTH and EAST stand unquoted, and the parse must get past them and still keep the
        // system's name.
        IlvGeographicCoordinateSystem gcs = (IlvGeographicCoordinateSystem) factory.fromWKT(
            "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433],"
            + "AXIS[\"Latitude\",NORTH],AXIS[\"Longitude\",EAST]]");
        assertEquals("WGS 84", gcs.getName());
    }
}
