/*
 * Loads the MID/MIF datum collection resource, with ellipsoids resolved through the kernel
 * ellipsoid collection, and checks Molodensky conversions between datums. One conversion is
 * compared with reference values, and another goes from one datum to a second and back. The other
 * test checks that keys resolve to datums with the expected ellipsoids and that an unknown
 * ellipsoid name fails the parse.
 */
package ilog.views.maps.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.maps.IlvCoordinate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class IlvMolodenskyConverterTest
{
    /**
     * Each call parses the resource again; try-with-resources closes the stream once the
     * collection is built.
     */
    private static IlvHorizontalDatumCollection midmifDatums() throws Exception
    {
        try (InputStream in = IlvEllipsoid.class.getResourceAsStream(
                 "/ilog/views/maps/format/midmif/datums_midmif.xml")) {
            return new IlvHorizontalDatumCollection(in, IlvEllipsoidCollection.GetKernelCollection());
        }
    }

    @Test
    void shiftsBetweenTwoDatums() throws Exception
    {
        IlvHorizontalDatum ed50 = midmifDatums().getDatum("28");
        // Coordinates are in radians, with x the longitude and y the latitude; convert changes c
        // in place.
        IlvCoordinate c = new IlvCoordinate(Math.toRadians(2), Math.toRadians(48));
        new IlvMolodenskyConverter().convert(ed50, IlvHorizontalShiftDatum.WGS84, c);
        // the exact geocentric shift (-87, -98, -121) from International 1924 to WGS84
        assertEquals(0.0348843896, c.x, 1e-8);
        assertEquals(0.8377416052, c.y, 1e-8);
        // and back, through WGS84 to NAD27: the round trip is close to the start
        IlvHorizontalDatum nad27 = midmifDatums().getDatum("62");
        IlvCoordinate d = new IlvCoordinate(Math.toRadians(-100), Math.toRadians(40));
        // Converting one way and then the other must come back to within 1e-8 radians of the
        // start.
        new IlvMolodenskyConverter().convert(nad27, ed50, d);
        new IlvMolodenskyConverter().convert(ed50, nad27, d);
        assertEquals(Math.toRadians(-100), d.x, 1e-8);
        assertEquals(Math.toRadians(40), d.y, 1e-8);
    }

    @Test
    void datumFileResolvesKernelEllipsoids() throws Exception
    {
        IlvHorizontalDatumCollection datums = midmifDatums();
        // Key 104 must resolve to a datum equivalent to WGS84.
        assertTrue(datums.getDatum("104").equivalent(IlvHorizontalShiftDatum.WGS84));
        assertEquals(6378206.4, datums.getDatum("62").getEllipsoid().getA(), 0);
        // The ellipsoid name "unknown" is not in the kernel collection, so parsing fails.
        String xml = "<datums><datum key='1' ellipsoid='unknown' dx='0' dy='0' dz='0'/></datums>";
        assertThrows(IlvCollectionParseException.class,
                     () -> new IlvHorizontalDatumCollection(new ByteArrayInputStream(xml.getBytes()),
                                                            IlvEllipsoidCollection.GetKernelCollection()));
    }
}
