/*
 * Checks that the IlvSHPReader constructor checks the header's file code before anything else: a
 * wrong code gives a format error, while the right one, 9994, goes on to the licence check and
 * gets a SecurityException.
 */
package ilog.views.maps.format.shapefile;

import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.maps.format.IlvMapFormatException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * The shapefile reader runs the licence check after the file code of the header, so only the
 * code is read before the reader refuses.
 */
class IlvSHPReaderTest {

    private static DataInputStream shp(int fileCode) {
        ByteBuffer b = ByteBuffer.allocate(100);
        IlvShapeFileIndexTest.header(b, 50, IlvSHPReader.POINT, 0, 0, 1, 1);
        // An absolute big-endian put at index 0 overwrites the 9994 that header wrote, leaving the
        // rest of the header intact.
        b.order(java.nio.ByteOrder.BIG_ENDIAN).putInt(0, fileCode);
        return new DataInputStream(new ByteArrayInputStream(b.array()));
    }

    @Test
    void checksTheFileCodeThenTheLicence() {
        assertThrows(IlvMapFormatException.class, () -> new IlvSHPReader(shp(9995)));
        assertThrows(SecurityException.class, () -> new IlvSHPReader(shp(9994)));
    }
}
