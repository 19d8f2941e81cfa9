/*
 * Builds a table-of-contents file byte by byte and checks that the reader turns it into coverages
 * and frames with their paths, names and legend frames. It also checks that a frame file is looked
 * up beside the table regardless of case, and that a path leaving the tree is refused. A file
 * without the signature is rejected in the reader's constructor.
 */
package ilog.views.maps.format.cadrg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.maps.format.IlvMapFormatException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvCADRGTocReaderTest {

    @TempDir
    Path dir;

    /**
     * A table of contents with one coverage of 1 row and 3 columns, without georeferencing (a
     * georeferenced one needs a projection, refused by the licence check), whose frames lie in
     * the given directories.
     */
    static byte[] toc(String... paths) {
        // ByteBuffer writes big-endian by default, so every short, int and double below goes in
        // that order; 1000 bytes is room enough for a few paths.
        ByteBuffer b = ByteBuffer.allocate(1000);
        // The signature and its padding take 30 bytes.
        b.put("xxMIL-STD-2411".getBytes(StandardCharsets.US_ASCII)).put(new byte[16]);
        // The int points just past itself and the 3 bytes after it: 30 + 4 + 3 = 37, where the
        // reserved section starts.
        b.putInt(b.position() + 4 + 3);
        b.put(new byte[3]);
        // reserved section of 6 bytes, its size included
        b.putShort((short)6).put(new byte[4]);
        // coverage section
        b.put(new byte[4]).putShort((short)1).put(new byte[2]);
        // After these bytes come eight corner doubles and four more; the fifth corner value is out
        // of range.
        b.put(new byte[28]);
        // The out-of-range latitude leaves the coverage without georeferencing, which is why the
        // upper left corner reads back as null.
        for (int i = 0; i < 8; i++)
            b.putDouble(i == 4 ? 100 : 0); // lower right latitude out of range
        for (int i = 0; i < 4; i++)
            b.putDouble(0);
        // One row, and one column per path: 3 in the test.
        b.putInt(1).putInt(paths.length);
        // frame index
        b.put(new byte[5]).putInt(paths.length).putShort((short)paths.length).putShort((short)0);
        // Each frame record takes 2 + 2 + 2 + 4 + 12 + 11 = 33 bytes, and the path strings follow
        // all the records, so the first string offset is 33 × the number of frames.
        int frames = paths.length * 33;
        int string = frames;
        for (int i = 0; i < paths.length; i++) {
            // Row 0, column i, and the offset of this frame's path string.
            b.putShort((short)0).putShort((short)0).putShort((short)i).putInt(string);
            b.put(String.format("FRAME%03d.CG1", i).getBytes(StandardCharsets.US_ASCII));
            b.put(new byte[11]);
            // Each string is a 2-byte length and then its characters, so the next offset moves on
            // by 2 + length.
            string += 2 + paths[i].length();
        }
        for (String path : paths)
            b.putShort((short)path.length()).put(path.getBytes(StandardCharsets.US_ASCII));
        // Only the written bytes are copied out; the rest of the 1000 stay behind.
        byte[] bytes = new byte[b.position()];
        b.flip();
        b.get(bytes);
        return bytes;
    }

    @Test
    void readsTheCoveragesAndFrames() throws IOException {
        File file = dir.resolve("a.toc").toFile();
        // The second path is the legend directory, which makes frame (0, 1) the only legend frame;
        // the third climbs out of the tree.
        Files.write(file.toPath(), toc("./RPF/", "./LEGEND/", "./../"));
        IlvCADRGTocReader reader = new IlvCADRGTocReader(file.getPath());
        IlvCADRGCoverage[] coverages = reader.getCoverages();
        assertEquals(1, coverages.length);
        IlvCADRGCoverage coverage = coverages[0];
        assertEquals(1, coverage.getRows());
        assertEquals(3, coverage.getColumns());
        assertNull(coverage.getUpperLeftCorner());
        IlvCADRGFrame frame = coverage.getFrame(0, 0);
        assertEquals("./RPF/", frame.getPathName());
        assertEquals("FRAME000.CG1", frame.getFileName());
        assertSame(coverage, frame.getCoverage());
        Enumeration legends = reader.getLegendFrames();
        assertSame(coverage.getFrame(0, 1), legends.nextElement());
        assertTrue(!legends.hasMoreElements());

        // the frame file, in lower case beside a table of contents not named A.TOC; reading it
        // is refused by the licence check
        Files.createDirectories(dir.resolve("rpf"));
        // The file exists, so frame 0 gets as far as opening it.
        Files.write(dir.resolve("rpf/frame000.cg1"), new byte[1]);
        // Frame 0 resolves to the lower-case file and reaches the refusal; frame 2's path is
        // refused earlier, while it is still being resolved.
        assertThrows(SecurityException.class, () -> frame.makeReader(false));
        IOException e = assertThrows(IOException.class,
                                     () -> coverage.getFrame(0, 2).makeReader(false));
        assertTrue(e.getMessage().startsWith("Invalid frame path"));
        reader.dispose();
    }

    @Test
    void rejectsAFileWithoutSignature() throws IOException {
        File file = dir.resolve("a.toc").toFile();
        // 100 zero bytes carry no signature.
        Files.write(file.toPath(), new byte[100]);
        assertThrows(IlvMapFormatException.class, () -> new IlvCADRGTocReader(file.getPath()));
    }
}
