/*
 * Builds a small dBASE III table in the JUnit temporary directory and reads it back through
 * IlvDBFReader. The checks cover the attribute class chosen for each field type, blank and unknown
 * values, the string encoding, random and forward-only access, and the rejection of a bad header.
 * The field and text helpers write the fixed-size pieces. The dbf method assembles them in file
 * order: the 32-byte header, one descriptor per field, the 0x0D terminator, the records, and the
 * 0x1A end marker.
 */
package ilog.views.maps.format.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.format.IlvMapFormatException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvDBFReaderTest {

    @TempDir
    Path dir;

    /**
     * Writes one 32-byte field descriptor. The name goes in the leading bytes and stays zero
     * padded because the array starts zeroed. The type letter goes at offset 11, the width at 16
     * and the decimal count at 17. Names must stay under 11 bytes so they do not reach the type
     * byte, and widths over 255 would wrap in the byte cast.
     */
    private static void field(ByteArrayOutputStream out, String name, char type, int length,
                              int decimals) {
        byte[] f = new byte[32];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, f, 0, n.length);
        f[11] = (byte)type;
        f[16] = (byte)length;
        f[17] = (byte)decimals;
        out.write(f, 0, 32);
    }

    /**
     * Pads a cell value with spaces to the exact field width. With left true the value starts at
     * byte 0 (character, logical and date cells). Otherwise it is right aligned, as numbers are,
     * so "47.87" in a 10-byte cell starts at byte 5. A value longer than the width makes arraycopy
     * throw.
     */
    private static void text(ByteArrayOutputStream out, byte[] value, int length, boolean left) {
        byte[] f = new byte[length];
        java.util.Arrays.fill(f, (byte)' ');
        System.arraycopy(value, 0, f, left ? 0 : length - value.length, value.length);
        out.write(f, 0, length);
    }

    /** A file with fields NAME C(10), POP N(8), AREA N(10,2), CAPITAL L(1), FOUNDED D(8). */
    private File dbf() throws IOException {
        String[][] rows = {{"Lyon", "516092", "47.87", "F", "19000101"},
                           {"Zürich", "", "87.88", "?", ""},
                           {"Paris", "2165423", "105.40", "T", "18600101"}};
        // Record length 38: one leading status byte, then the widths 10, 8, 10, 1 and 8 in
        // descriptor order.
        int recordLength = 1 + 10 + 8 + 10 + 1 + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first byte, 3, is the dBASE III version byte the reader expects.
        out.write(new byte[] {3, 124, 1, 1}, 0, 4);
        // Record count as a little-endian 32-bit integer; three rows need only the low byte.
        out.write(new byte[] {(byte)rows.length, 0, 0, 0}, 0, 4);
        // Header length 193: the 32 fixed bytes, 5 descriptors of 32 bytes, and the one-byte
        // terminator. It is written little-endian on the next line, followed by the record length.
        int headerLength = 32 + 5 * 32 + 1;
        out.write(new byte[] {(byte)headerLength, (byte)(headerLength >> 8),
                              (byte)recordLength, 0}, 0, 4);
        // Zero fills the rest of the 32-byte fixed header.
        out.write(new byte[20], 0, 20);
        field(out, "NAME", 'C', 10, 0);
        field(out, "POP", 'N', 8, 0);
        field(out, "AREA", 'N', 10, 2);
        field(out, "CAPITAL", 'L', 1, 0);
        field(out, "FOUNDED", 'D', 8, 0);
        out.write(0x0D);
        for (String[] row : rows) {
            // A space in the status byte marks the record as not deleted.
            out.write(' ');
            // The name is written in UTF-8, so "Zürich" takes 7 of the 10 bytes, and its ü is two
            // bytes that a Latin-1 read shows as two characters.
            text(out, row[0].getBytes(StandardCharsets.UTF_8), 10, true);
            text(out, row[1].getBytes(StandardCharsets.US_ASCII), 8, false);
            text(out, row[2].getBytes(StandardCharsets.US_ASCII), 10, false);
            text(out, row[3].getBytes(StandardCharsets.US_ASCII), 1, true);
            text(out, row[4].getBytes(StandardCharsets.US_ASCII), 8, true);
        }
        out.write(0x1A);
        File f = dir.resolve("cities.dbf").toFile();
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    private static String string(IlvFeatureAttributeProperty p, int i) {
        return ((IlvStringAttribute)p.getAttribute(i)).getString();
    }

    @Test
    void readsTheRecordsOfEachFieldType() throws IOException {
        IlvDBFReader reader = new IlvDBFReader(dbf().getPath());
        IlvFeatureAttributeProperty lyon = reader.getNextRecord();
        IlvAttributeInfoProperty info = lyon.getInfo();
        // Five descriptors give five attributes, indexed from 0 in file order.
        assertEquals(5, info.getAttributesCount());
        assertEquals("CAPITAL", info.getAttributeName(3));
        assertSame(IlvStringAttribute.class, info.getAttributeClass(0));
        // N with no decimals maps to an integer attribute, N(10,2) to a double, L to a boolean,
        // and the D field stays a string, read as its raw eight characters.
        assertSame(IlvIntegerAttribute.class, info.getAttributeClass(1));
        assertSame(IlvDoubleAttribute.class, info.getAttributeClass(2));
        assertSame(IlvBooleanAttribute.class, info.getAttributeClass(3));
        assertSame(IlvStringAttribute.class, info.getAttributeClass(4));
        assertEquals("Lyon", string(lyon, 0));
        assertEquals(516092, ((IlvIntegerAttribute)lyon.getAttribute(1)).getValue());
        assertEquals(47.87, ((IlvDoubleAttribute)lyon.getAttribute(2)).getValue(), 1e-9);
        assertFalse(((IlvBooleanAttribute)lyon.getAttribute(3)).isTrue());
        assertEquals("19000101", string(lyon, 4));

        IlvFeatureAttributeProperty zurich = reader.getNextRecord();
        // blank number and unknown logical
        assertNull(zurich.getAttribute(1));
        assertNull(zurich.getAttribute(3));
        // read as ISO-8859-1 by default
        assertEquals("ZÃ¼rich", string(zurich, 0));

        IlvFeatureAttributeProperty paris = reader.getNextRecord();
        assertTrue(((IlvBooleanAttribute)paris.getAttribute(3)).isTrue());
        // After the third record the reader returns null instead of throwing.
        assertNull(reader.getNextRecord());

        // The encoding changes only later decoding; readRecord(1) re-reads the second record from
        // the file with UTF-8.
        reader.setStringEncoding("UTF-8");
        assertEquals("Zürich", string(reader.readRecord(1), 0));
        // sequential reading goes on after the record read
        assertEquals("Paris", string(reader.getNextRecord(), 0));
        // Indices run from 0 to 2 here, so 3 is past the last record.
        assertThrows(IllegalArgumentException.class, () -> reader.readRecord(3));
        reader.dispose();
    }

    @Test
    void urlReaderOnlyMovesForward() throws IOException {
        // Built from a URL, the reader can skip ahead to record 2 but cannot go back to record 0.
        IlvDBFReader reader = new IlvDBFReader(dbf().toURI().toURL());
        assertEquals("Paris", string(reader.readRecord(2), 0));
        assertThrows(IlvMapFormatException.class, () -> reader.readRecord(0));
        reader.dispose();
    }

    @Test
    void rejectsAFileThatIsNotDBase3() throws IOException {
        File f = dir.resolve("bad.dbf").toFile();
        // A 32-byte all-zero file has a header that does not start with the version byte 3, so the
        // constructor fails before any record is read.
        Files.write(f.toPath(), new byte[32]);
        assertThrows(IlvMapFormatException.class, () -> new IlvDBFReader(f.getPath()));
    }
}
