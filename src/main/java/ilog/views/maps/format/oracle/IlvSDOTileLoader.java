/*
 * Base of the tile loaders of an SDO layer: subclasses give the layer's area and the rows each
 * tile needs, and load turns those rows into graphics. Only the connection is saved; the feature
 * iterator is made on the first load and then reused, its result set reset for each tile.
 */
package ilog.views.maps.format.oracle;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads the tiles of an {@link IlvSDOLayer} from the rows that {@link #getResultSet} selects
 * for each tile. Rows of the relational model are read by an {@link IlvSDOFeatureIterator},
 * rendered by the renderer of the layer and keyed by their SDO_GID, so that a geometry met by
 * several tiles is loaded once.
 */
public abstract class IlvSDOTileLoader implements IlvTileLoader {
    private final IlvSDOConnection connection;
    private transient IlvSDOFeatureIterator iterator;

    public IlvSDOTileLoader(IlvSDOConnection connection) {
        this.connection = connection;
    }

    public IlvSDOTileLoader(IlvInputStream stream) throws IlvReadFileException {
        connection = (IlvSDOConnection)stream.readPersistentObject("connection");
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("connection", connection);
    }

    public IlvSDOConnection getConnection() {
        return connection;
    }

    /**
     * Called when the connection has been restored; what depends on the database is read again.
     */
    public void connectionRestored() throws SQLException {
    }

    /**
     * Returns the area of tile (0, 0), in manager coordinates.
     */
    public abstract IlvRect getTileOrigin() throws SQLException;

    /**
     * Returns the extent of the layer, in manager coordinates.
     */
    public abstract IlvRect getSize() throws SQLException;

    /**
     * Returns the rows of the geometries of <code>tile</code>.
     */
    public abstract ResultSet getResultSet(IlvTile tile) throws SQLException;

    public void load(IlvTile tile) throws Exception {
        ResultSet resultSet = getResultSet(tile);
        if (iterator == null)
            iterator = new IlvSDOFeatureIterator(resultSet);
        else
            iterator.resetResultSet(resultSet);
        // The tile's layer must be an IlvSDOLayer, or the cast throws ClassCastException.
        IlvFeatureRenderer renderer =
            ((IlvSDOLayer)tile.getController().getLayer()).getFeatureRenderer();
        IlvCoordinateTransformation transformation = null;
        try {
            for (IlvMapFeature feature = iterator.getNextFeature(); feature != null;
                 feature = iterator.getNextFeature()) {
                // Built once from the first feature's coordinate system to the manager's and
                // reused for the rest of the tile, so a tile's features are taken to share one
                // system.
                if (transformation == null)
                    transformation = IlvCoordinateTransformation.CreateTransformation(
                        feature.getCoordinateSystem(), IlvCoordinateSystemProperty
                        .GetCoordinateSystem(tile.getController().getManager()));
                IlvGraphic graphic = renderer.makeGraphic(feature, transformation);
                // Features the renderer turns into no graphic add nothing; the id key lets a
                // geometry met by several tiles be stored once.
                if (graphic != null)
                    tile.addObject(graphic, feature.getId());
            }
        } finally {
            // The iterator is disposed even on failure; loadComplete is then skipped and the
            // exception reaches the caller.
            iterator.dispose();
        }
        tile.loadComplete();
    }

    public void release(IlvTile tile) {
        tile.deleteAll();
    }

    public boolean isPersistent() {
        return true;
    }
}
