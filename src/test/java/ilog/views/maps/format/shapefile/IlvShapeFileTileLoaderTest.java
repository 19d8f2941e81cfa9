/*
 * Writes a minimal shapefile set: a two-entry .shx, a .shp holding only its header, and an .idx
 * tile grid. The layer test saves an IlvTiledLayer using IlvShapeFileTileLoader and reads it back
 * with paths made relative to a document base. It then checks the file names and tile origin, and
 * that painting a view loads only the tile that has records, where the licence check reports an
 * error. A last test resolves a path containing a space against the document URL.
 */
package ilog.views.maps.format.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.internalutil.LODResolver;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTiledLayer;
import ilog.views.tiling.TileEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvShapeFileTileLoaderTest {

    @TempDir
    Path dir;

    /** A grid of 2 by 1 tiles of 10 by 5 from (0, 50): records 0 and 1, then none. */
    private void files() throws IOException {
        // The index has two entries and bounds up to y 4, which the loader later reports as its
        // upper left corner.
        Files.write(dir.resolve("a.shx"), IlvShapeFileIndexTest.shx(2));
        java.nio.ByteBuffer shp = java.nio.ByteBuffer.allocate(100);
        // A file length of 50 words means the .shp holds only its 100-byte header.
        IlvShapeFileIndexTest.header(shp, 50, 1, 0, 0, 1, 1);
        Files.write(dir.resolve("a.shp"), shp.array());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The .idx holds the grid origin (0, 50) and the tile size 10 by 5 as doubles, then 2
        // columns and 1 row. Then, per tile, a record count followed by that many record numbers:
        // the first tile lists records 0 and 1, and the second lists none.
        out.writeDouble(0);
        out.writeDouble(50);
        out.writeDouble(10);
        out.writeDouble(5);
        out.writeInt(2);
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(0);
        Files.write(dir.resolve("a.idx"), bytes.toByteArray());
    }

    @Test
    void savedLayerFindsItsFilesBesideItsDocumentAndTriesTheVisibleTiles() throws IOException {
        files();
        String base = dir.toString() + File.separator;
        IlvShapeFileTileLoader loader = new IlvShapeFileTileLoader(
            base + "a.shp", null, base + "a.shx", base + "a.idx");
        // The layer takes its tile grid from the loader; the cache holds at most 4 tiles.
        IlvTiledLayer layer = new IlvTiledLayer(loader.getTileOrigin(), new IlvDefaultTileCache(4));
        layer.setTileLoader(loader);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(saved);
        out.write("layer", layer);
        out.flush();
        // the names relative to the document
        String text = saved.toString(StandardCharsets.UTF_8).replace(base, "");
        IlvInputStream in =
            new IlvInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        // The document base is what the read loader resolves the bare names "a.shp" and the others
        // against.
        in.setDocumentBase(dir.toUri().toURL());
        IlvTiledLayer read = (IlvTiledLayer)in.readPersistentObject("layer");
        IlvShapeFileTileLoader readLoader = (IlvShapeFileTileLoader)read.getTileLoader();
        assertEquals("a.shp", readLoader.getSHPFilename());
        // The stored origin y of 50 comes back as -50 in the tile origin rectangle, both in the
        // loader and in the layer's tile controller.
        assertEquals(new IlvRect(0, -50, 10, 5), readLoader.getTileOrigin());
        assertEquals(new IlvRect(0, -50, 10, 5), read.getTileController().getTileOrigin());
        assertEquals(4, readLoader.getUpperLeftCorner().y);

        // shown in a view: the tile with records reads the shapefile, which the licence
        // check refuses
        IlvManager manager = new IlvManager();
        manager.addLayer(read, 0);
        List<TileEvent> errors = new ArrayList<TileEvent>();
        // Only ERROR tile events are kept, so each one is a tile whose load failed.
        read.getTileController().addTileListener(e -> {
            if (e.getType() == TileEvent.ERROR)
                errors.add(e);
        });
        IlvManagerView view = new IlvManagerView(manager);
        // and a third tile, outside the grid
        view.setSize(30, 5);
        // This transformer adds 50 to y, so the 5 view rows show manager y -50 to -45, the grid's
        // row, and the 30 columns cover three 10-wide tiles.
        view.setTransformer(new ilog.views.IlvTransformer(1, 0, 0, 1, 0, 50));
        view.paint(new BufferedImage(30, 5, BufferedImage.TYPE_INT_RGB).getGraphics());
        // Only column 0 lists records; the empty tile and the tile outside the grid give no error.
        assertEquals(1, errors.size());
        assertEquals(0, errors.get(0).getTile().getColumn());
        // The failed load leaves no objects in the layer.
        assertTrue(read.getCardinal() == 0);
    }

    @Test
    void aFileNameWithASpaceIsResolvedBesideTheDocument() throws IOException {
        // The relative name, space included, resolves in the directory of the map.ivl URL and
        // comes back as a plain file path.
        assertEquals(dir.resolve("my tiles").resolve("a.shp").toString(),
                     LODResolver.ResolvePath(dir.resolve("map.ivl").toUri().toURL(), "my tiles/a.shp"));
    }
}
