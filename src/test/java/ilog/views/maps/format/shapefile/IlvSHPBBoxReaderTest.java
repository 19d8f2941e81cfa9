package ilog.views.maps.format.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.maps.format.IlvMapFormatException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class IlvSHPBBoxReaderTest {

    private static void record(ByteBuffer b, int number, int type, double... values) {
        b.order(ByteOrder.BIG_ENDIAN).putInt(number).putInt((4 + 8 * values.length) / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(type);
        for (double v : values)
            b.putDouble(v);
    }

    private static IlvSHPBBoxReader reader(int type) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(400);
        IlvShapeFileIndexTest.header(b, 0, 3, -1, -2, 30, 40);
        record(b, 1, IlvSHPBBoxReader.NULL);
        record(b, 2, IlvSHPBBoxReader.POINT, 5, 6);
        // a polyline: its box, then parts and points that the reader skips (as doubles here)
        record(b, 3, IlvSHPBBoxReader.POLYLINE, 1, 2, 30, 40, 0, 0, 0, 0, 0);
        // a point with Z and M, skipped after x and y
        record(b, 4, IlvSHPBBoxReader.POINTZ, 7, 8, 9, 10);
        record(b, 5, type, 0);
        byte[] bytes = new byte[b.position()];
        b.flip();
        b.get(bytes);
        return new IlvSHPBBoxReader(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    void readsTheBoxOfEachRecord() throws IOException {
        IlvSHPBBoxReader reader = reader(IlvSHPBBoxReader.NULL);
        assertEquals(-1, reader.getUpperLeftCorner().x);
        assertEquals(40, reader.getUpperLeftCorner().y);
        assertEquals(-2, reader.getLowerRightCorner().y);
        // a NULL record has an empty box and does not end the file
        IlvGeocodedRect r = reader.readRect();
        assertEquals(new IlvGeocodedRect(), r);
        r = reader.readRect();
        assertEquals(5, r.getMinX());
        assertEquals(6, r.getMaxY());
        assertEquals(0, r.getWidth());
        r = reader.readRect();
        assertEquals(1, r.getMinX());
        assertEquals(2, r.getMinY());
        assertEquals(30, r.getMaxX());
        assertEquals(40, r.getMaxY());
        r = reader.readRect();
        assertEquals(7, r.getMinX());
        assertEquals(8, r.getMinY());
        assertEquals(new IlvGeocodedRect(), reader.readRect());
        // end of file
        assertNull(reader.readRect());
    }

    @Test
    void rejectsAMultiPatch() throws IOException {
        IlvSHPBBoxReader reader = reader(IlvSHPBBoxReader.MULTIPATCH);
        for (int i = 0; i < 4; i++)
            reader.readRect();
        assertThrows(IlvMapFormatException.class, reader::readRect);
    }
}
