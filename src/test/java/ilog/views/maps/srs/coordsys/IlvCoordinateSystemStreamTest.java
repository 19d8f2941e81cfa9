/*
 * Writes a geographic coordinate system to the persistence streams and reads it back. The system
 * has a prime meridian other than Greenwich, grad units, a datum with a shift and a linear unit.
 * The copy must equal the original, and the meridian longitude, the datum's z shift and a
 * dimension of 3 are then compared directly.
 */
package ilog.views.maps.srs.coordsys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class IlvCoordinateSystemStreamTest
{
    @Test
    void geographicSystemIsWrittenAndReadBack() throws Exception
    {
        // The meridian's 2.5969213 is in grads, as is the system's angular unit, and the datum
        // shift is -168, -60, 320.
        IlvGeographicCoordinateSystem gcs = new IlvGeographicCoordinateSystem(
            "NTF (Paris)", new IlvHorizontalShiftDatum("NTF", null,
                                                      new IlvEllipsoid(6378249.2, 0.0068034876),
                                                      -168, -60, 320),
            new IlvMeridian("Paris", 2.5969213, IlvAngularUnit.GRAD), IlvAngularUnit.GRAD, IlvLinearUnit.METER);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes);
        out.write("cs", gcs);
        out.flush();
        IlvGeographicCoordinateSystem back = (IlvGeographicCoordinateSystem)
            new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("cs");
        assertEquals(gcs, back);
        assertEquals(2.5969213, back.getPrimeMeridian().getLongitude(), 0);
        assertEquals(320., ((IlvHorizontalShiftDatum) back.getDatum()).getDZ(), 0);
        assertEquals(3, back.getDimension());
    }
}
