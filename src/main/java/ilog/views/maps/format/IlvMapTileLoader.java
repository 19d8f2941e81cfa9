/*
 * Turns the features of a tile into graphics stored in that tile. load asks the subclass for the
 * tile's feature iterator and the renderer, converts each feature from its coordinate system to
 * the manager's, and stores each graphic under its feature's id. It then marks the tile loaded and
 * repaints the tile's area, while release empties the tile and repaints it. Subclasses supply the
 * iterator, the renderer and the tile origin.
 */
package ilog.views.maps.format;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.io.IOException;

/**
 * A tile loader that fills each tile with the graphics its feature iterator's features are
 * rendered into. The identifier of a feature is its key in the tile, so a feature met by
 * several tiles is drawn once.
 */
public abstract class IlvMapTileLoader implements IlvTileLoader {

    public IlvMapTileLoader() {
    }

    /**
     * Reads nothing, matching write, which writes nothing.
     */
    public IlvMapTileLoader(IlvInputStream stream) {
    }

    /**
     * Writes the loader; the base class has no fields.
     */
    public void write(IlvOutputStream stream) throws IOException {
    }

    /**
     * Returns the iterator of the features of <code>tile</code>, or <code>null</code> when
     * there are none.
     */
    public abstract IlvMapFeatureIterator getFeatureIterator(IlvTile tile) throws Exception;

    /**
     * Returns the renderer that makes the graphics of the features.
     */
    public abstract IlvFeatureRenderer getDefaultFeatureRenderer();

    /**
     * Returns the area of tile (0, 0), in manager coordinates.
     */
    public abstract IlvRect getTileOrigin();

    /**
     * Renders the features of the tile into it, from the coordinate system of the features to
     * that of the manager.
     */
    public void load(IlvTile tile) throws Exception {
        // A null iterator means the tile has no features; the tile is still marked loaded below.
        IlvMapFeatureIterator iterator = getFeatureIterator(tile);
        // The manager supplies the target coordinate system and may be null.
        IlvManager manager = tile.getController().getManager();
        if (iterator != null) {
            try {
                IlvFeatureRenderer renderer = getDefaultFeatureRenderer();
                // Only a look-ahead iterator can report the next id without reading the feature,
                // which lets features already in the tile be passed over.
                IlvLookAheadFeatureIterator lookAhead =
                    iterator instanceof IlvLookAheadFeatureIterator
                    ? (IlvLookAheadFeatureIterator)iterator : null;
                IlvCoordinateTransformation transformation = null;
                for (;;) {
                    if (lookAhead != null) {
                        Object id = lookAhead.getNextFeatureId();
                        // A feature whose id is already a key in this tile is skipped without
                        // being read or rendered again.
                        if (id != null && tile.getObject(id) != null) {
                            lookAhead.skipNextFeature();
                            continue;
                        }
                    }
                    IlvMapFeature feature = iterator.getNextFeature();
                    if (feature == null)
                        break;
                    // Built once, from the first feature's coordinate system, and reused for every
                    // later feature of the tile; with no manager the target system is null.
                    if (transformation == null)
                        transformation = IlvCoordinateTransformation.CreateTransformation(
                            feature.getCoordinateSystem(),
                            manager == null ? null
                            : IlvCoordinateSystemProperty.GetCoordinateSystem(manager));
                    IlvGraphic graphic = renderer.makeGraphic(feature, transformation);
                    // Features the renderer makes no graphic for are left out of the tile.
                    if (graphic != null)
                        tile.addObject(graphic, feature.getId());
                }
            } finally {
                // Runs whether rendering completes or throws; after an exception the tile is not
                // marked loaded, because the exception leaves before loadComplete.
                iterator.dispose();
            }
        }
        tile.loadComplete();
        // Repaints the tile's bounding box so the new graphics show.
        invalidate(tile);
    }

    public void release(IlvTile tile) {
        tile.deleteAll();
        invalidate(tile);
    }

    /**
     * Does nothing when the tile's controller has no manager.
     */
    private static void invalidate(IlvTile tile) {
        IlvManager manager = tile.getController().getManager();
        if (manager != null) {
            IlvRect r = new IlvRect();
            tile.boundingBox(r);
            manager.invalidateRegion(r);
        }
    }
}
