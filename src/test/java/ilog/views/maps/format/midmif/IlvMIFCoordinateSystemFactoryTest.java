/*
 * Checks how IlvMIFCoordinateSystemFactory.getCSFromMidMIF turns MapInfo parameters into a
 * coordinate system. With a first argument of 1 and 104 it gives a geographic system whose datum
 * is named World Geodetic System 1984 and whose unit follows the unit string. A linear unit makes
 * it throw, and a first argument of 99 gives null.
 */
package ilog.views.maps.format.midmif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.projection.IlvBadProjectionParameter;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.jupiter.api.Test;

class IlvMIFCoordinateSystemFactoryTest {

    private final IlvMIFCoordinateSystemFactory factory = new IlvMIFCoordinateSystemFactory();

    @Test
    void appliesTheUnitAndTheDatumOfMapInfo() throws IlvBadProjectionParameter {
        IlvCoordinateSystem cs = factory.getCSFromMidMIF(1, 104, null, "rad", new double[0]);
        assertSame(IlvAngularUnit.RADIAN, cs.getUnit(0));
        assertEquals("World Geodetic System 1984",
                     ((IlvGeographicCoordinateSystem)cs).getDatum().getName());
        // A null unit string falls back to degrees rather than failing.
        assertSame(IlvAngularUnit.DEGREE,
                   factory.getCSFromMidMIF(1, 104, null, null, new double[0]).getUnit(0));
        // a linear unit for longitudes and latitudes
        assertThrows(IlvBadProjectionParameter.class,
                     () -> factory.getCSFromMidMIF(1, 104, null, "m", new double[0]));
        // An unknown first argument gives null, not an exception, so callers must test the result.
        assertNull(factory.getCSFromMidMIF(99, 104, null, null, new double[0]));
    }
}
