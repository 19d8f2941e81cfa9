/*
 * Checks that a tiled layer loads the tiles a view covers, hands released tiles to its cache,
 * keeps an object shared between tiles until no tile holds it, skips tiles outside its extent and
 * reports tile events. Each test builds a layer with layer(cacheSize), with 10 x 10 tiles over a
 * 100 x 100 extent, shown in a 30 x 30 view. show(x, y) scrolls and paints the view, and that
 * paint makes the layer ask the loader for tiles. The loader's log of loads and the list of events
 * are the state the assertions read.
 */
package ilog.views.tiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvRectangle;
import ilog.views.io.IlvOutputStream;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvTiledLayerTest {

    /** Adds one cell per tile, and the same shared object under one key to every tile. */
    static class Loader implements IlvTileLoader {
        /**
         * Holds "column,row" for each load that gets past the throw, so failed loads are never
         * recorded.
         */
        final List<String> loads = new ArrayList<String>();

        public void load(IlvTile tile) throws Exception {
            if (tile.getColumn() == -1)
                throw new Exception("no data");
            loads.add(tile.getColumn() + "," + tile.getRow());
            IlvRect r = new IlvRect();
            tile.boundingBox(r);
            // The cell is the tile's own 10 x 10 bounding box. The shared rectangle is 100 wide,
            // and sharedObject tells the two apart by that width.
            tile.addObject(new IlvRectangle(r), null);
            tile.addObject(new IlvRectangle(new IlvRect(0, 0, 100, 100)), "shared");
            tile.loadComplete();
        }

        public void release(IlvTile tile) {
            tile.deleteAll();
        }

        public boolean isPersistent() {
            return false;
        }

        public void write(IlvOutputStream stream) {
        }
    }

    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty
     * manager, loader log and event list.
     */
    private final IlvManager manager = new IlvManager();
    private final IlvManagerView view = new IlvManagerView(manager);
    private final Loader loader = new Loader();
    private final List<TileEvent> events = new ArrayList<TileEvent>();

    /**
     * Tiles are 10 x 10 from the origin, so the 0..100 extent holds 10 x 10 tiles. The first test
     * expects cacheSize to be the number of released tiles the cache keeps.
     */
    private IlvTiledLayer layer(int cacheSize) {
        IlvTiledLayer layer =
            new IlvTiledLayer(new IlvRect(0, 0, 10, 10), new IlvDefaultTileCache(cacheSize));
        layer.setTileLoader(loader);
        // Limits tiling to the 100 x 100 extent. The error test removes it with null so that
        // negative columns are asked for.
        layer.setSize(new IlvRect(0, 0, 100, 100));
        layer.getTileController().addTileListener(events::add);
        manager.addLayer(layer, 0);
        // Thirty pixels is three tile widths, so an aligned view covers a 3 x 3 block of tiles.
        view.setSize(30, 30);
        return layer;
    }

    /**
     * A translation of -x, -y makes the view show the map rectangle (x, y, 30, 30). Painting into
     * an offscreen image triggers the loading, with no window needed. For example, show(95, 95)
     * covers 95..125.
     */
    private void show(float x, float y) {
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -x, -y));
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        view.paint(g);
        g.dispose();
    }

    @Test
    void loadsTheVisibleTilesAndReleasesThemThroughTheCache() {
        IlvTiledLayer layer = layer(1);
        show(0, 0);
        // The view covers 0..30, so columns 0-2 and rows 0-2 give nine loads, and "2,2" is the far
        // corner.
        assertEquals(9, loader.loads.size());
        assertTrue(loader.loads.contains("2,2"));
        // one cell per tile, and the object all tiles share
        assertEquals(10, layer.getCardinal());

        // The view covers 50..80, so columns 5-7 and rows 5-7 give nine new loads (18 in all). The
        // old nine are released, and a cache of size 1 keeps one of them, whose cell still counts.
        show(50, 50);
        assertEquals(18, loader.loads.size());
        // the nine new tiles and the one tile the cache keeps
        assertEquals(9 + 1 + 1, layer.getCardinal());

        // Only 8 loads are added (26 = 18 + 8) because one of these nine tiles comes back from the
        // cache. The count 11 is 9 cells, the one tile now cached from the 5-7 block, and the
        // shared object.
        show(0, 0);
        // the cached tile comes back without loading
        assertEquals(26, loader.loads.size());
        assertEquals(11, layer.getCardinal());
    }

    /**
     * Scans every graphic in the layer and returns the one that is 100 wide. assertNull fails if a
     * second one turns up, so the scan also checks that the shared key gave only one object.
     */
    private static IlvGraphic sharedObject(IlvTiledLayer layer) {
        IlvGraphic shared = null;
        for (var e = layer.getElements(); e.hasMoreElements();) {
            IlvGraphic g = e.nextElement();
            if (g.boundingBox().width == 100) {
                assertNull(shared);
                shared = g;
            }
        }
        return shared;
    }

    @Test
    void sharedObjectLeavesWithTheLastTileHoldingIt() {
        // A cache size of 0 keeps nothing, so released tiles are deleted at once.
        IlvTiledLayer layer = layer(0);
        show(0, 0);
        IlvGraphic shared = sharedObject(layer);
        show(10, 0);
        // column 0 is released at once, column 3 loaded: the other tiles still hold the object
        assertEquals(10, layer.getCardinal());
        // The same instance is expected, so the shared object was neither removed nor added again
        // while tiles changed.
        assertSame(shared, sharedObject(layer));
        // The rectangle (200, 200, 30, 30) lies wholly outside the extent, so every tile is
        // released, and the shared object goes with the last of them.
        show(200, 200);
        assertEquals(0, layer.getCardinal());
    }

    @Test
    void tilesOutsideTheExtentAreNotLoaded() {
        layer(10);
        // Only tile 9,9 (90..100) lies inside the extent. Columns and rows 10-12 are never asked
        // for.
        show(95, 95);
        assertEquals(List.of("9,9"), loader.loads);
    }

    @Test
    void announcesEachTileThenEndsTheBatchAndReportsErrors() {
        IlvTiledLayer layer = layer(10);
        layer.setSize(null);
        // The view covers -5..25, so columns -1 to 2 on rows 0-2 make 12 tiles. The three tiles of
        // column -1 throw, which leaves 9 logged loads.
        show(-5, 0);
        // columns -1 (which fails) to 2 on rows 0 to 2
        assertEquals(9, loader.loads.size());
        int loading = 0;
        int errors = 0;
        for (TileEvent e : events) {
            if (e.getType() == TileEvent.LOADING)
                loading++;
            if (e.getType() == TileEvent.ERROR) {
                errors++;
                assertEquals(-1, e.getTile().getColumn());
            }
        }
        // A LOADING event is expected for all 12 tiles, the failing ones included, and an ERROR
        // event only for the three tiles of column -1.
        assertEquals(12, loading);
        assertEquals(3, errors);
        // The batch is closed by an event that carries no tile and is marked as the end of the
        // adjustment.
        TileEvent last = events.get(events.size() - 1);
        assertTrue(last.isAdjustmentEnd());
        assertNull(last.getTile());
        // The same view again asks for nothing new, the failed tiles included, so no event at all
        // is added.
        show(-5, 0);
        // nothing new to load: no batch
        assertSame(last, events.get(events.size() - 1));
    }
}
