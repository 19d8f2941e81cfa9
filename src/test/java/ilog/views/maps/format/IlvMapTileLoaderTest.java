/*
 * Checks that a tiled layer fed by a map tile loader reads each tile's features and keeps one
 * graphic per feature id. It also checks that a feature goes when the last tile holding it leaves
 * the view. A list-backed look-ahead iterator supplies points and counts every feature it builds.
 * A loader hands one iterator to each tile of a 10 by 10 grid, and the test paints a view over two
 * tiles, pans it, and compares the read count and the layer's graphic count.
 */
package ilog.views.maps.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvMapTileLoaderTest {

    /** Iterates points given by id and x, y; counts the features read. */
    static class Points implements IlvLookAheadFeatureIterator {
        /**
         * Each entry is {id, x, y}; next is the index of the entry the next call returns.
         */
        final List<Object[]> points = new ArrayList<Object[]>();
        int next;
        /**
         * The counter is static, so it adds up the reads of every iterator; the test resets it
         * before painting.
         */
        static int read;

        /**
         * Arguments come in threes; a count that is not a multiple of three throws on the last
         * group.
         */
        Points(Object... idxy) {
            for (int i = 0; i < idxy.length; i += 3)
                points.add(new Object[] {idxy[i], idxy[i + 1], idxy[i + 2]});
        }

        /**
         * Returns null once the list is used up; otherwise it builds a new point feature and
         * counts it as read.
         */
        public IlvMapFeature getNextFeature() {
            if (next == points.size())
                return null;
            Object[] p = points.get(next++);
            read++;
            IlvMapFeature f = new IlvMapFeature();
            f.setId(p[0]);
            f.setGeometry(new IlvMapPoint(new IlvCoordinate((Double)p[1], (Double)p[2])));
            return f;
        }

        public Object getNextFeatureId() {
            // The id is looked at without moving next, so the caller can decide to skip the entry
            // instead of building it.
            return next == points.size() ? null : points.get(next)[0];
        }

        public boolean skipNextFeature() {
            // Steps over one entry and returns true; ++next > 0 always holds, since next starts at
            // 0. At the end it returns false and leaves next alone.
            return next < points.size() && ++next > 0;
        }

        /**
         * The points carry no georeferencing, so these getters all return null or false.
         */
        public IlvProjection getProjection() {
            return null;
        }

        public IlvCoordinateSystem getCoordinateSystem() {
            return null;
        }

        public boolean isGeoreferenced() {
            return false;
        }

        public IlvCoordinate getUpperLeftCorner() {
            return null;
        }

        public IlvCoordinate getLowerRightCorner() {
            return null;
        }

        public IlvFeatureRenderer getDefaultFeatureRenderer() {
            return null;
        }

        public void dispose() {
        }
    }

    /** Tile (0, 0) holds features a, b, then a again; tile (1, 0) holds b; others none. */
    static class Loader extends IlvMapTileLoader {
        /**
         * Only row 0 has features. Column 0 lists a, b, a and column 1 lists b, so b is met by
         * both tiles and a appears twice in one of them. Every other tile gets no iterator.
         */
        public IlvMapFeatureIterator getFeatureIterator(IlvTile tile) {
            if (tile.getRow() != 0)
                return null;
            if (tile.getColumn() == 0)
                return new Points("a", 1.0, -1.0, "b", 12.0, -1.0, "a", 1.0, -1.0);
            if (tile.getColumn() == 1)
                return new Points("b", 12.0, -1.0);
            return null;
        }

        public IlvFeatureRenderer getDefaultFeatureRenderer() {
            return new IlvDefaultFeatureRenderer();
        }

        /**
         * The origin tile, 10 by 10 at (0, 0), sets the grid of the layer.
         */
        public IlvRect getTileOrigin() {
            return new IlvRect(0, 0, 10, 10);
        }

        public boolean isPersistent() {
            return false;
        }
    }

    @Test
    void rendersTheFeaturesOfEachTileOnce() {
        Loader loader = new Loader();
        IlvTiledLayer layer = new IlvTiledLayer(loader.getTileOrigin(), new IlvDefaultTileCache(0));
        layer.setTileLoader(loader);
        IlvManager manager = new IlvManager();
        manager.addLayer(layer, 0);
        IlvManagerView view = new IlvManagerView(manager);
        // At the identity transformer, a 20 by 10 view covers exactly tiles (0, 0) and (1, 0).
        view.setSize(20, 10);
        Points.read = 0;
        // Painting loads the visible tiles; three reads mean the duplicate a was skipped through
        // the look-ahead, while b was read by each of its two tiles.
        view.paint(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB).getGraphics());
        // a twice in tile (0, 0) is read once; b, met by two tiles, is shown once
        assertEquals(3, Points.read);
        // Two graphics: a and b, with b kept once although two tiles load it.
        assertEquals(2, layer.getCardinal());
        // tile (0, 0) leaves the view: a goes, b stays with tile (1, 0)
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -10, 0));
        // After the pan the view covers x 10 to 30, meaning columns 1 and 2; column 2 has no
        // features, so only b remains.
        view.paint(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(1, layer.getCardinal());
    }
}
