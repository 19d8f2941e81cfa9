/*
 * Writes shapefile index (.shx) bytes and reads them through IlvShapeFileIndex, both from a file,
 * where entries can be read in any order, and from a stream, which only moves forward. The header
 * and shx helpers are package visible because the other shapefile tests build their data with
 * them.
 */
package ilog.views.maps.format.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.maps.format.IlvMapFormatException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvShapeFileIndexTest {

    @TempDir
    Path dir;

    /** The 100-byte header shared by .shp and .shx files. */
    static void header(ByteBuffer b, int fileWords, int shapeType, double xmin, double ymin,
                       double xmax, double ymax) {
        // File code 9994, 20 unused bytes and the file length in 16-bit words, all big-endian,
        // then the version 1000, the shape type and the box xmin, ymin, xmax, ymax in
        // little-endian. The four trailing zero doubles are the Z and M ranges and bring the total
        // to 100 bytes.
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).put(new byte[20]).putInt(fileWords);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType)
            .putDouble(xmin).putDouble(ymin).putDouble(xmax).putDouble(ymax)
            .putDouble(0).putDouble(0).putDouble(0).putDouble(0);
    }

    /** An index of <code>n</code> records of 10 words each, following one another. */
    static byte[] shx(int n) {
        // 100 header bytes plus 8 bytes per index entry.
        ByteBuffer b = ByteBuffer.allocate(100 + 8 * n);
        // The file length in words: 50 for the header and 4 for each 8-byte entry.
        header(b, 50 + 4 * n, 1, -1, -2, 3, 4);
        b.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < n; i++)
            b.putInt(50 + 14 * i).putInt(10);
        return b.array();
    }

    @Test
    void findsRecordsInAnyOrderInAFile() throws IOException {
        File f = dir.resolve("a.shx").toFile();
        // more entries than the 2048-byte buffer holds
        Files.write(f.toPath(), shx(300));
        // 300 entries make 2400 bytes of entries, so reading entry 299 and then entries 2 and 0
        // forces the reader back to earlier parts of the file.
        IlvShapeFileIndex index = new IlvShapeFileIndex(f.getPath());
        assertEquals(300, index.getRecordCount());
        assertEquals(-1, index.getUpperLeftCorner().x);
        assertEquals(4, index.getUpperLeftCorner().y);
        assertEquals(-2, index.getLowerRightCorner().y);
        assertEquals(100 + 28 * 299, index.getRecordOffset(299));
        // Lengths come back in bytes: 10 words are 20 bytes.
        assertEquals(20, index.getRecordLength(299));
        assertEquals(100 + 28 * 2, index.getRecordOffset(2));
        assertEquals(100, index.getRecordOffset(0));
        index.dispose();
    }

    @Test
    void streamIndexOnlyMovesForward() throws IOException {
        IlvShapeFileIndex index =
            new IlvShapeFileIndex(new DataInputStream(new ByteArrayInputStream(shx(3))));
        assertEquals(100 + 28 * 2, index.getRecordOffset(2));
        // Entry 1 is behind entry 2, which the stream has already passed.
        assertThrows(UnsupportedOperationException.class, () -> index.getRecordOffset(1));
    }

    @Test
    void rejectsABadFileCode() {
        byte[] bytes = shx(1);
        // Index 3 holds the low byte of the big-endian 9994, so zeroing it changes the file code.
        bytes[3] = 0;
        assertThrows(IlvMapFormatException.class, () ->
            new IlvShapeFileIndex(new DataInputStream(new ByteArrayInputStream(bytes))));
    }
}
