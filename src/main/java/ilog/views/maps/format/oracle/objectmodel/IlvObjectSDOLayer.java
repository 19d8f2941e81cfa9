package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOLayer;
import ilog.views.maps.format.oracle.IlvSDOTileLoader;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTileLoader;

import java.io.IOException;
import java.sql.SQLException;

/**
 * This class represents a layer of objects retrieved from an Oracle Spatial table.
 * <p>
 * This class uses the loading and tile management mechanism of the superclass
 * {@link IlvSDOLayer IlvSDOLayer}. The layer is associated to a default tile loader ( {@link
 * IlvDefaultObjectSDOTileLoader IlvDefaultObjectSDOTileLoader}) which loads tiles with objects lying inside
 * the tile rectangle by sending an SQL statement containing the relevant geometry/rectangle filtering SQL code. This
 * tile loader uses in turn an {@link IlvObjectSDOFeatureIterator} to read the occurring {@link java.sql.ResultSet
 * ResultSet} and create the graphics objects.
 * </p>
 * <p>
 * The objects are identified by keys computed with an {@link IlvObjectSDOKeyExtractor}. The default
 * key extractor is {@link IlvDefaultObjectSDOKeyExtractor IlvDefaultObjectSDOKeyExtractor}.
 *
 * @see IlvDefaultObjectSDOTileLoader
 * @see IlvObjectSDOKeyExtractor
 * @see IlvDefaultObjectSDOKeyExtractor
 */
public class IlvObjectSDOLayer extends IlvSDOLayer {

    /**
     * Mirrors the loader's attachAttributes flag once setAttachingAttributes has been called.
     */
    private boolean attachingAttributes = false;

    /**
     * Constructor using the DB connection and the layer table name.The layer extent is fetched automatically.
     *
     * @param conn
     *            The connection to O8i.
     * @param layerTableName
     *            The name of the table containing the spatial index in the format
     *            <tt>owner_name</tt>.<tt>table_name</tt>.
     * @param keyColName
     *            The name of the column storing the tile key or <tt>null</tt> if no key extractor is used.
     * @exception SQLException
     *                if connection to the DataBase is not working.
     */
    public IlvObjectSDOLayer(IlvSDOConnection conn, String layerTableName, double tileWidth, double tileHeight,
            String keyColName) throws SQLException {
        this(conn, IlvObjectSDOUtil.GetLayerMetaData(conn.getConnection(),
                IlvObjectSDOUtil.getObjectPart(layerTableName), null, null, IlvObjectSDOUtil
                        .getOwnerPart(layerTableName)), tileWidth, tileHeight, "X", "Y",
                keyColName == null ? null
                        : new IlvDefaultObjectSDOKeyExtractor(keyColName), null);
    }

    /**
     * Constructor using the DB connection and the following args :
     *
     * @param conn
     *            The connection to O8i.
     * @param layerTableName
     *            The name of the table containing the spatial index.
     * @param layerFilter
     *            The filter for the layer metadata.
     * @param keyColName
     *            The name of the column storing the tile key or <tt>null</tt> if no key extractor is used.
     * @param layerExtent
     *            The extent of the layer. It can be <tt>null</tt> if a query to the database must be made.
     */
    public IlvObjectSDOLayer(IlvSDOConnection conn, String layerTableName, String layerFilter, double tileWidth,
            double tileHeight, String xColumn, String yColumn, String keyColName, IlvRect layerExtent)
            throws SQLException {
        this(conn, IlvObjectSDOUtil.GetLayerMetaData(conn.getConnection(),
                layerTableName, layerFilter, null, null), tileWidth, tileHeight, xColumn, yColumn,
                keyColName == null ? null
                        : new IlvDefaultObjectSDOKeyExtractor(keyColName), layerExtent);
    }

    /**
     * Constructor using the connection and the following args :
     *
     * @param conn
     *            The connection to O8i.
     * @param layerTableName
     *            The name of the table that contains the geometries.
     * @param layerFilter
     *            The filter for the layer metadata.
     * @param keyExtractor
     *            The key extractor used to compute graphic object keys.
     * @param layerExtent
     *            The extent of the layer. It can be <tt>null</tt> if a query to the database must be made.
     */
    public IlvObjectSDOLayer(IlvSDOConnection conn, String layerTableName, String layerFilter, double tileWidth,
            double tileHeight, String xColumn, String yColumn, IlvObjectSDOKeyExtractor keyExtractor, IlvRect layerExtent)
            throws SQLException {
        // The tile loader fetches the layer metadata itself using the layer filter. The listener
        // is given the loader the superclass now holds.
        super(conn, new IlvDefaultObjectSDOTileLoader(conn, IlvObjectSDOUtil.GetLayerMetaData(conn.getConnection(),
                layerTableName, layerFilter, null, null), tileWidth, tileHeight, xColumn, yColumn, keyExtractor,
                layerExtent), IlvDefaultTileCache.GetDefaultCache());
        // adds the tile loader listener.
        _8iTileListener listener = new _8iTileListener((IlvDefaultObjectSDOTileLoader) getTileLoader());
        getTileController().addTileListener(listener);
    }

    /**
     * Constructor using the following args :
     *
     * @param tileLoader
     *            The tile loader; its connection is used by the layer.
     * @param tileCache
     *            The tile cache.
     */
    public IlvObjectSDOLayer(IlvSDOTileLoader tileLoader, IlvTileCache tileCache) throws SQLException {
        // The layer takes the connection from the given loader. The tile listener is registered
        // only when that loader is the default object loader.
        super(tileLoader.getConnection(), tileLoader, tileCache);
        // adds the tile loader listener.
        if (tileLoader instanceof IlvDefaultObjectSDOTileLoader) {
            _8iTileListener listener = new _8iTileListener((IlvDefaultObjectSDOTileLoader) getTileLoader());
            getTileController().addTileListener(listener);
        }
    }

    public IlvObjectSDOLayer(IlvSDOConnection conn, IlvObjectSDOLayerMetaData layerMetaData, double tileWidth,
            double tileHeight, String xColumn, String yColumn, IlvObjectSDOKeyExtractor keyExtractor,
            IlvRect layerExtent) throws SQLException {
        super(conn, new IlvDefaultObjectSDOTileLoader(conn, layerMetaData, tileWidth, tileHeight, xColumn, yColumn,
                keyExtractor, layerExtent), IlvDefaultTileCache.GetDefaultCache());
        // adds the tile loader listener.
        _8iTileListener listener = new _8iTileListener((IlvDefaultObjectSDOTileLoader) getTileLoader());
        getTileController().addTileListener(listener);
    }

    /**
     * Indicates whether the attributes should be attached to the graphic objects of this layers. By default, this mode
     * is disabled.
     *
     * @see #isAttachingAttributes()
     */
    public void setAttachingAttributes(boolean value) {
        // The flag is pushed to the default loader, which reads it when building each graphic. For
        // other loader types it is only recorded here.
        attachingAttributes = value;
        IlvTileLoader loader = getTileLoader();
        if (loader instanceof IlvDefaultObjectSDOTileLoader) {
            ((IlvDefaultObjectSDOTileLoader) loader).attachAttributes = value;
        }
    }

    /**
     * Returns <code>true</code> if the attributes of the table are attached to the objects of this layer.
     *
     * @see #setAttachingAttributes(boolean)
     */
    public boolean isAttachingAttributes() {
        return attachingAttributes;
    }

    // ------------------------------------------------------------------------
    // persistence
    // ------------------------------------------------------------------------

    public IlvObjectSDOLayer(IlvInputStream in) throws IlvReadFileException {
        // The superclass restores the tile loader first. The listener must then be re-registered
        // because listeners are not part of the stream.
        super(in);
        IlvTileLoader loader = getTileLoader();
        try {
            // adds the tile loader listener.
            if (loader instanceof IlvDefaultObjectSDOTileLoader) {
                _8iTileListener listener = new _8iTileListener((IlvDefaultObjectSDOTileLoader) loader);
                getTileController().addTileListener(listener);
            }
        } catch (SQLException e) {
            throw new IlvReadFileException(e.getMessage());
        }
        // Read after the superclass fields, matching the order in write(). The value is stored
        // only in this layer and is not passed to the loader here.
        attachingAttributes = in.readBoolean("AttachingAttributes");
    }

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        // Must be written after the superclass fields, since the stream constructor reads them in
        // that order.
        out.write("AttachingAttributes", attachingAttributes);
    }

}
