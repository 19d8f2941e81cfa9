package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOException;
import ilog.views.maps.format.oracle.IlvSDOLayer;
import ilog.views.maps.format.oracle.IlvSDOTileLoader;
import ilog.views.maps.format.oracle.IlvSDOUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvTile;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This default tile grid loader creates tiles containing {@link IlvGraphic}s built on top of SDO_Geometries. It
 * performs 2 operations:
 * <UL>
 * <LI>The first step is loading data from the database. The spatial query uses SDO_GEOMETRY rectangles as filter;
 * the tile origin is computed from the dimensions (X and Y) of the {@link IlvObjectSDOLayerMetaData} given to the
 * {@link #IlvDefaultObjectSDOTileLoader(IlvSDOConnection, IlvObjectSDOLayerMetaData, double, double, String, String, IlvObjectSDOKeyExtractor, IlvRect) constructor}.
 * The underlying JDBC {@link java.sql.CallableStatement statement} is prepared once and kept during the tile loader
 * life. The {@link #getResultSet(IlvTile)} method executes it and the corresponding {@link java.sql.ResultSet} is
 * forwarded to the data reader.
 * <LI>The second step is data processing. Here data is read from the {@link java.sql.ResultSet}. A
 * {@link ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOFeatureIterator} handles feature iteration and the
 * feature renderer of the layer creates the graphic objects. This is done in the {@link #load(IlvTile)} method.
 * </UL>
 */
public class IlvDefaultObjectSDOTileLoader extends IlvSDOTileLoader {

    /**
     * Origin and size of the first tile. Set only by initExtents, and null when neither the
     * metadata dimensions nor a layer extent can supply it; write() reads its width and height.
     */
    private IlvRect tileOrigin;
    /**
     * the extent of the map.
     */
    private IlvRect layerExtent;

    /**
     * Persisted explicitly through write() and the stream constructor even though it is transient.
     * connectionRestored re-reads it when it is null.
     */
    transient IlvObjectSDOLayerMetaData layerMetaData = null;

    /**
     * Never read here.
     */
    private int reservedCount = 0;

    private String layerFilter = null;

    /**
     * The name of the column that stores the X coordinate.
     */
    private String xDimensionName;

    /**
     * The name of the column that stores the Y coordinate.
     */
    private String yDimensionName;

    /**
     * The stored prepared statement.
     */
    transient CallableStatement statement = null;

    /**
     * The name of the layer to be rendered.
     */
    private String layerName;

    /**
     * The width of a tile.
     */
    double tileWidth = 0;

    /**
     * The height of a tile.
     */
    double tileHeight = 0;

    /**
     * The key extractor used to compute graphic object keys.
     */
    private IlvObjectSDOKeyExtractor keyExtractor;

    private String geometryColumnName;

    private boolean using816 = false;

    /**
     * Reused across tile loads, so one loader must not load two tiles at the same time.
     */
    private transient IlvObjectSDOFeatureIterator featureIterator = null;

    boolean attachAttributes = false;

    /**
     * flag indicating if loaded objects are to be intersected with clipping areas
     */
    boolean clippingRequest = false;

    /**
     * Never read here.
     */
    private final transient IlvRect tempRect = new IlvRect();

    /**
     * Flag enabling the loading of tiles.
     */
    transient boolean loadEnabled = false;
    /**
     * The number of tiles processed by a single request.
     */
    short tileGroupingCount = 4;
    /**
     * The number of records returned by the underlying resultset at a time.
     */
    int fetchSize = 10;
    /**
     * Clipping rectangles.
     */
    final transient ArrayList clipRects = new ArrayList(32);
    /**
     * Clipping rectangles union bounds.
     */
    final transient IlvRect clipBounds = new IlvRect();

    /**
     * fields for customized SQL queries.
     */
    private String selectClause = "*";
    private String fromClause = null;
    private String whereClause = null;
    private String spatialOperator = "sdo_filter";
    private String spatialOperatorParams = "querytype=window";

    /**
     * Creates the tile loader for the given <code>ownerTableName</code> having stored its X and Y coords in the
     * columns <code>X</code> and <code>Y</code>. The layer extent and the geometry column name are fetched
     * automatically.
     *
     * @param conn
     *            The connection to SDO.
     * @param ownerTableName
     *            The table containing the spatial index in the format
     *            <tt>owner_name</tt>.<tt>table_name</tt>. The owner String is optional.
     * @param keyColumn
     *            The name of the column used to as the tile key or <tt>null</tt> to avoid usage of tile key.
     */
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection conn, String ownerTableName, double tileWidth,
            double tileHeight, String keyColumn) throws SQLException {
        this(conn, IlvObjectSDOUtil.GetLayerMetaData(conn.getConnection(), IlvObjectSDOUtil
                .getObjectPart(ownerTableName), null, null, IlvObjectSDOUtil.getOwnerPart(ownerTableName)),
                tileWidth, tileHeight, "X", "Y", keyColumn != null ? new IlvDefaultObjectSDOKeyExtractor(keyColumn)
                        : null, null);
    }

    /**
     * Creates the tile loader for the given <code>ownerTableName</code> having stored its X and Y coords in the given
     * <code>xColName</code> and <code>yColName</code>. The layer extent is fetched automatically.
     *
     * @param conn
     *            The connection to SDO.
     * @param ownerTableName
     *            The table containing the spatial index in the format
     *            <tt>owner_name</tt>.<tt>table_name</tt>. The owner String is optional.
     * @param geometryColName
     *            the name of the column storing the geometries
     * @param keyColumn
     *            The name of the column used to as the tile key or <tt>null</tt> to avoid usage of tile key.
     */
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection conn, String ownerTableName, String geometryColName,
            double tileWidth, double tileHeight, String xColName, String yColName, String keyColumn)
            throws SQLException {
        this(conn, ownerTableName, geometryColName, tileWidth, tileHeight, xColName, yColName, keyColumn != null ? new IlvDefaultObjectSDOKeyExtractor(
                keyColumn)
                : null, null);
        // This runs after the delegated constructor has finished, so it overrides the column name
        // that constructor took from the metadata.
        this.geometryColumnName = geometryColName;
    }

    /**
     * Creates the tile loader for the given <code>layerFilter</code> having stored its X and Y coords in the given <code>xColName</code>
     * and <code>yColName</code>.
     *
     * @param conn
     *            The connection to SDO.
     * @param ownerTableName
     *            The table containing the spatial index in the format
     *            <tt>owner_name</tt>.<tt>table_name</tt>. The owner String is optional.
     * @param layerFilter
     *            the filter for the layer metadata.
     * @param keyColumn
     *            The name of the column used to as the tile key or <tt>null</tt> to avoid usage of tile key.
     * @param layerExtent
     *            the extent of the map, optional. This extent holds only coordinates.
     */
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection conn, String ownerTableName, String layerFilter,
            double tileWidth, double tileHeight, String xColName, String yColName, String keyColumn, IlvRect layerExtent)
            throws SQLException {
        this(conn, ownerTableName, layerFilter, tileWidth, tileHeight, xColName, yColName, keyColumn != null ? new IlvDefaultObjectSDOKeyExtractor(
                keyColumn)
                : null, layerExtent);
    }

    /**
     * Creates the tile loader for the given <code>layerFilter</code> having stored its X and Y coords in the given <code>xColName</code>
     * and <code>yColName</code>.
     *
     * @param conn
     *            The connection to SDO.
     * @param ownerTableName
     *            The table containing the spatial index in the format
     *            <tt>owner_name</tt>.<tt>table_name</tt>. The owner String is optional.
     * @param layerFilter
     *            the filter for the layer metadata.
     * @param keyExtractor
     *            The key extractor used to compute graphic object keys.
     * @param layerExtent
     *            the extent of the map, optional. This extent holds only coordinates.
     */
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection conn, String ownerTableName, String layerFilter,
            double tileWidth, double tileHeight, String xColName, String yColName,
            IlvObjectSDOKeyExtractor keyExtractor, IlvRect layerExtent) throws SQLException {
        this(conn, IlvObjectSDOUtil.GetLayerMetaData(conn.getConnection(), IlvObjectSDOUtil
                .getObjectPart(ownerTableName), layerFilter, null, IlvObjectSDOUtil.getOwnerPart(ownerTableName)),
                tileWidth, tileHeight, xColName, yColName, keyExtractor, layerExtent);
    }

    /**
     * Creates the tile loader for the given <code>layerMetaData</code> having stored its X and Y coords in the given <code>xColName</code>
     * and <code>yColName</code>.
     */
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection conn, IlvObjectSDOLayerMetaData layerMetaData,
            double tileWidth, double tileHeight, String xColName, String yColName,
            IlvObjectSDOKeyExtractor keyExtractor, IlvRect layerExtent) throws SQLException {
        // The field assignments below must come before initExtents, which reads all of them.
        super(conn);

        this.layerMetaData = layerMetaData;

        this.geometryColumnName = layerMetaData.getGeometryColumnName();
        // sets the dim names.
        this.xDimensionName = xColName;
        this.yDimensionName = yColName;

        // Compute layer name
        this.layerName = new StringBuffer().append(layerMetaData.getOwnerName()).append(".").append(
                layerMetaData.getTableName()).toString();

        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        this.keyExtractor = keyExtractor;


        using816 = IlvObjectSDOUtil.IsUsing816(conn.getConnection());

        // the extents are set in initExtents
        if (layerExtent != null) {
            this.layerExtent = layerExtent;
        }

        initExtents();

    }

    /**
     * Sets the clipping request state. The default value is <code>false</code>
     */
    public void setClippingRequest(boolean clipping) {
        this.clippingRequest = clipping;
    }

    /**
     * Returns true if loaded objects are to be intersected with clipping areas.
     */
    public boolean isClippingRequest() {
        return this.clippingRequest;
    }

    /**
     * Returns the name of the loaded layer.
     */
    public String getLayerName() {
        return this.layerName;
    }

    /**
     * Returns the layer metadata.
     */
    public IlvObjectSDOLayerMetaData getLayerMetaData() {
        return this.layerMetaData;
    }

    /**
     * Needs layerMetaData, the dimension names, tileWidth, tileHeight, layerName and
     * geometryColumnName to be set first. The origin is taken from the metadata dimensions, else
     * from the given extent's corner, else it is null. The extent is queried from the database
     * only when none was given.
     */
    private void initExtents() throws SQLException {
        IlvRect tmpRect = null;
        try {
            tmpRect = IlvDefaultObjectSDOTileLoader.computeOrigin(this.layerMetaData, xDimensionName, yDimensionName,
                    tileWidth, tileHeight);
        } catch (Exception e) {
            tmpRect = null;
        }
        if (tmpRect != null) {
            this.tileOrigin = tmpRect;
        } else {
            if (this.layerExtent != null) {
                tileOrigin = new IlvRect();
                // The fallback origin keeps the extent's x and y and narrows the tile size to
                // float.
                tileOrigin.reshape(layerExtent.x, layerExtent.y, (float) tileWidth, (float) tileHeight);
            } else {
                tileOrigin = null;
            }
        }
        if (layerExtent == null) {
            // Fetch the layer extent from the database when none was given.
            layerExtent = IlvObjectSDOUtil.GetLayerExtent(getConnection().getConnection(), layerName, geometryColumnName,
                    xDimensionName, yDimensionName, false);
        }
    }

    /**
     * The metadata is re-read from the database only if it is missing. The tile origin and extent
     * are then recomputed for the restored connection.
     */
    public void connectionRestored() throws SQLException {
        super.connectionRestored();
        if (this.layerMetaData == null) {
            this.layerMetaData = IlvObjectSDOUtil.GetLayerMetaData(getConnection().getConnection(), IlvObjectSDOUtil
                    .getObjectPart(this.layerName), geometryColumnName, layerFilter, IlvObjectSDOUtil
                            .getOwnerPart(this.layerName));
        }
        initExtents();
    }

    /**
     * Returns the origin and size of the first tile.
     */
    public IlvRect getTileOrigin() throws SQLException {
        return this.tileOrigin;
    }

    /**
     * Allows to merge several tiles into a single request. Avoids to setup a too big <code>fetchSize</code>.
     */
    public void setTileGroupingCount(short gc) throws SQLException {
        // Values of 1 or less, including 0 and negatives, are clamped to 1, so the query always
        // holds at least one rectangle.
        if (gc <= 1) {
            this.tileGroupingCount = 1;
        } else {
            this.tileGroupingCount = gc;
        }
        // This forces to rebuild the query.
        buildQuery();
    }

    /**
     * Returns the tile grouping set .
     *
     * @see #setTileGroupingCount(short)
     */
    public short getTileGroupingCount() {
        return this.tileGroupingCount;
    }

    /**
     * Sets a set of parameters that will be used to compose the corresponding query. Defines several clauses that are
     * used to compose the SDO spatial query SQL statement. Here is its structure : <code>
     * select selectClause from fromClause where whereClause and spatialOperatorClause where
     * spatialOperatorClause is mdsys.spatialOperator(tableName.geometryColumnName, constraintGeometries, 'spatialOperatorParams') = 'TRUE'
     *     </code>
     *
     * @see #getRequestParameters() for more information
     */
    public void setRequestParameters(String selectClause, String fromClause, String whereClause, String spatialOperator,
            String spatialOperatorParams) throws SQLException {
        this.setRequestParameters(selectClause, fromClause, whereClause, spatialOperator, spatialOperatorParams, 0);
    }

    /**
     * Sets a set of parameters that will be used to compose the corresponding query. Defines several clauses that are
     * used to compose the SDO spatial query SQL statement. Here is its structure : <code>
     * select selectClause from fromClause where whereClause and spatialOperatorClause where
     * spatialOperatorClause is mdsys.spatialOperator(tableName.geometryColumnName, constraintGeometries, 'spatialOperatorParams') = 'TRUE'
     *     </code>
     *
     * @see #getRequestParameters() for more information
     */
    public void setRequestParameters(String selectClause, String fromClause, String whereClause, String spatialOperator,
            String spatialOperatorParams, int fetchSize) throws SQLException {
        // A null argument keeps the current clause. An empty string is stored, but buildQuery
        // treats an empty FROM or WHERE clause as absent.
        if (selectClause != null) {
            this.selectClause = new String(selectClause);
        }
        if (fromClause != null) {
            this.fromClause = new String(fromClause);
        }
        if (whereClause != null) {
            this.whereClause = new String(whereClause);
        }

        if (spatialOperator != null) {
            this.spatialOperator = new String(spatialOperator);
        }
        if (spatialOperatorParams != null) {
            this.spatialOperatorParams = new String(spatialOperatorParams);
        }

        // A fetch size of 0 or less keeps the current value. Zero is what the five-argument
        // overload passes.
        if (fetchSize > 0) {
            this.fetchSize = fetchSize;
        }

        buildQuery();

    }

    /**
     * Returns the set of parameters used to compose the query. see IlvDefaultObjectSDOTileLoader#setRequestParameters
     * for details
     */
    public String[] getRequestParameters() {
        String[] result = new String[5];

        result[0] = new String(selectClause);
        result[1] = fromClause == null ? null : new String(fromClause);
        result[2] = whereClause == null ? null : new String(whereClause);
        result[3] = new String(spatialOperator);
        result[4] = new String(spatialOperatorParams);
        return result;
    }

    /**
     * Returns the value of the <code>fetchSize<code> attribute.
     */
    public final int getFetchSize() {
        return fetchSize;
    }

    /**
     * Rebuilds and re-prepares the spatial query from the current clauses and tileGroupingCount.
     * Call it again after any of them changes, because the number of placeholders and the fetch
     * size are fixed when the statement is prepared.
     */
    final void buildQuery() throws SQLException {
        String tableName = layerMetaData.getTableName().toUpperCase();
        int orientation = 3;
        int geometryType = 3;
        // When using816 is set, the geometry and element type codes become 2003 and 1003 instead
        // of 3 and 3. Only these two codes differ between the two query forms.
        if (using816) {
            orientation = 2003;
            geometryType = 1003;
        }

        // compose the query
        StringBuffer query = new StringBuffer(1024);
        // An empty or null FROM clause is replaced by the upper-cased table name and stays stored
        // in the field. Later calls, write() and getRequestParameters then see that value.
        if ((fromClause == null) || (fromClause.length() == 0)) {
            fromClause = new String(tableName);
        }

        query.append("select " + selectClause + " from " + fromClause + " where ");
        if ((whereClause != null) && (whereClause.length() > 0)) {
            query.append(whereClause + " and " + "mdsys." + spatialOperator + "(" + tableName + "." + layerMetaData
                    .getGeometryColumnName().toUpperCase() + ", mdsys.sdo_geometry(" + orientation + "," + (this.layerMetaData
                            .getSRID() == null ? "NULL" : this.layerMetaData.getSRID().toString())
                    + ","
                    + "NULL,\n"
                    // no point information so far
                    + "mdsys.sdo_elem_info_array(");
        } else {
            query.append("mdsys." + spatialOperator + "(" + tableName + "." + layerMetaData.getGeometryColumnName()
                    .toUpperCase()
                    + ", mdsys.sdo_geometry(" + orientation + "," + (this.layerMetaData.getSRID() == null ? "NULL"
                            : this.layerMetaData.getSRID().toString()) + ","
                            + "NULL,\n"
                            // no point information so far
                            + "mdsys.sdo_elem_info_array(");
        }
        int offset = 0;

        // one rectangle element per grouped tile
        offset = 1;
        for (int i = 0; i < tileGroupingCount; i++) {
            query.append(offset + "," + geometryType + "," + "3");
            if (i < tileGroupingCount - 1) {
                query.append(",");
            }
            offset += 4;
        }

        // four bound ordinates per grouped tile
        offset = 1;
        query.append("),\n mdsys.sdo_ordinate_array(");
        // Each grouped tile adds four placeholders, so the prepared statement has 4 ×
        // tileGroupingCount parameters (16 by default). These must all be bound before
        // getResultSet executes it.
        for (int i = 0; i < tileGroupingCount; i++) {
            query.append("?,?,?,?");
            if (i < tileGroupingCount - 1) {
                query.append(", ");
            }
            offset += 4;
        }

        offset = 0;

        query.append("))" + ", '" + spatialOperatorParams + "'" + ") = 'TRUE'");

        this.prepareStatement(query.toString());

        query = null;
    }

    /**
     * Returns the result of executing the prepared statement when the tile must be loaded.
     */
    public ResultSet getResultSet(IlvTile tile) throws SQLException {
        // Runs the shared prepared statement with whatever parameters are currently bound. The
        // tile argument is not used here.
        return statement.executeQuery();
    }

    /**
     * Returns the extent of the layer.
     */
    public IlvRect getSize() throws SQLException {
        // Returns a new rectangle, so callers cannot alter the stored layer extent through it.
        return new IlvRect(layerExtent);
    }

    /**
     * returns an object realized by an IlvObjectSDOFeatureIterator either created or reused from the previous object
     * given by {@link IlvDefaultObjectSDOTileLoader#getFeatureIterator} call. It uses the given ResultSet and other
     * given args to initialize the IlvObjectSDOFeatureIterator.
     */
    public IlvObjectSDOFeatureIterator getFeatureIterator(ResultSet resultSet, String inputGeometryColumn,
            IlvObjectSDOKeyExtractor keyExtractor, String xcolumnName, String ycolumnName) throws SQLException {

        // The iterator is created once and then only reset with the new result set. The column
        // names and key extractor passed on later calls are ignored, and the coordinate system is
        // set only at creation.
        if (featureIterator == null) {
            featureIterator = new IlvObjectSDOFeatureIterator(resultSet, inputGeometryColumn, keyExtractor, xcolumnName,
                    ycolumnName);
            Long srid = layerMetaData.getSRID();
            try {
                if (srid != null) {
                    featureIterator.setCoordinateSystem(featureIterator.loadCoordinateSystem(srid.longValue()));
                }
            } catch (IlvSDOException e) {
                // A failure to load the coordinate system for the SRID is rethrown as an
                // SQLException carrying the same message.
                throw new SQLException(e.getMessage());
            }
        } else {
            featureIterator.reset(resultSet);
        }
        return featureIterator;
    }

    public void load(IlvTile tile) throws Exception {
        // While loading is disabled the tile is left as it is and loadComplete is not called.
        if (loadEnabled == false) {
            return;
        }

        // Set the result set to have the data.
        ResultSet resultSet = getResultSet(tile);
        IlvFeatureRenderer renderer = ((IlvSDOLayer) tile.getController().getLayer()).getFeatureRenderer();
        IlvCoordinateSystem targetCS = IlvCoordinateSystemProperty.GetCoordinateSystem(tile.getController()
                .getManager());
        IlvCoordinateTransformation transformation = null;

        IlvObjectSDOFeatureIterator iterator = getFeatureIterator(resultSet, geometryColumnName, keyExtractor,
                xDimensionName, yDimensionName);

        IlvMapFeature feature = null;
        boolean firstOne = true;

        // Fetch features and create graphic objects
        boolean create = true;
        boolean attach = attachAttributes;
        boolean clip = clippingRequest;

        int tileObjCount = 0;
        // A duplicate key sets create to true, so the loop keeps going even though feature is
        // null. The loop ends only when a fetch through getNextFeature returns no feature.
        do {
            Object firstKey = iterator.getNextFeatureId();

            // A null key never deduplicates, so every feature without a key is rendered. A feature
            // whose key already has an object in the tile is skipped without being read.
            if ((firstKey == null) || (tile.getObject(firstKey) == null)) {
                create = false;
                feature = iterator.getNextFeature();
                if (feature != null) {
                    // The transformation is built once from the first feature's coordinate system
                    // and reused for every later feature of this tile.
                    if (firstOne) {
                        transformation = IlvCoordinateTransformation.CreateTransformation(feature.getCoordinateSystem(),
                                targetCS);
                        firstOne = false;
                    }

                    IlvGraphic graphic = renderer.makeGraphic(feature, transformation);
                    if (graphic != null) {
                        if (attach) {
                            // Attach feature attributes to the graphic objects.
                            IlvFeatureAttributeProperty attr = feature.getAttributes();
                            if (attr != null) {
                                // The attributes are copied so that each graphic gets its own
                                // property instance.
                                graphic.setNamedProperty(attr.copy());
                            }
                        }

                        // With clipping on, a graphic is added only if its bounding box meets
                        // clipBounds and at least one rectangle in clipRects. With clipRects
                        // empty, nothing is added.
                        if (clip) {
                            IlvRect graphicRect = graphic.boundingBox();
                            if (clipBounds.intersects(graphicRect)) {
                                for (int i = 0, n = clipRects.size(); i < n; i++) {
                                    if (((IlvRect) clipRects.get(i)).intersects(graphicRect)) {
                                        tile.addObject(graphic, firstKey);
                                        break;
                                    }
                                }
                            }
                        } else {
                            tile.addObject(graphic, firstKey);
                        }
                    }
                }
            } else {
                // An object has already been stored for this tile key:
                // skip it.
                feature = null;
                iterator.skipNextFeature();
                create = true;
            }
        } while ((feature != null) || (create == true));

        // Dispose feature iterator
        iterator.dispose();

        tile.loadComplete();
    }

    // Compute the tileOrigin of the layer based on column names the
    // spatial index is built on.
    private static IlvRect computeOrigin(IlvObjectSDOLayerMetaData layerMetaData,
            String xName, String yName, double tileWidth, double tileHeight) {
        if (layerMetaData == null) {
            return null;
        }
        float minx = 0;
        float maxy = 0;
        boolean minxFound = false;
        boolean maxyFound = false;

        // retrieve the coords for the dim names.
        IlvObjectSDODimElement[] dims = layerMetaData.getDimElements();
        for (int i = 0; i < dims.length; i++) {
            // without names, the first dimension is X and the second is Y
            if ((xName == null && i == 0)
                    || (xName != null && dims[i].getDimName().toUpperCase().equals(xName.toUpperCase()))) {
                minxFound = true;
                minx = (float) dims[i].getLowerBound();
            }
            if ((yName == null && i == 1)
                    || (yName != null && dims[i].getDimName().toUpperCase().equals(yName.toUpperCase()))) {
                maxyFound = true;
                // Y is stored negated from the upper bound, so the origin is the top-left corner
                // in a downward Y axis. For example, dimensions X [-180,180] and Y [-90,90] give
                // the origin (-180, -90) with the tile width and height.
                maxy = -(float) dims[i].getUpperBound();
            }
        }
        // This is thrown when either axis is unmatched. initExtents catches any exception here and
        // falls back to the layer extent.
        if (!minxFound || maxyFound == false) {
            throw new IllegalArgumentException("Cannot find some coordinate columns");
        }
        return new IlvRect(minx, maxy, (float) tileWidth, (float) tileHeight);
    }

    // Create the prepared statement to execute
    private void prepareStatement(String query) throws SQLException {
        Connection con = getConnection().getConnection();
        if (IlvSDOUtil.SQLTracesEnabled()) {
            System.out.print("IlvSDOTrace> preparing \n:");
            System.out.println(query);
        }
        // Replaces any previously prepared statement. The fetch size is applied only here, so
        // changing it needs a new prepare.
        statement = con.prepareCall(query);
        statement.setFetchSize(fetchSize);

    }

    // ------------------------------------------------------------------------
    // persistence
    // ------------------------------------------------------------------------

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        out.write("LayerMetaData", layerMetaData);
        out.write("size", layerExtent);
        if (xDimensionName != null) {
            out.write("xDimensionName", xDimensionName);
        }
        if (yDimensionName != null) {
            out.write("yDimensionName", yDimensionName);
        }
        // The tile size is written from tileOrigin, or from tileWidth and tileHeight while it is
        // null, and is read back as a float.
        out.write("tileWidth", tileOrigin != null ? tileOrigin.width : (float) tileWidth);
        out.write("tileHeight", tileOrigin != null ? tileOrigin.height : (float) tileHeight);
        out.write("tilesGrouped", this.tileGroupingCount);
        out.write("is816", this.using816);
        out.write("fetchSize", this.fetchSize);
        out.write("clipRequest", this.clippingRequest);

        // store the request parameters.
        if (this.selectClause != null && this.selectClause.length() > 0) {
            out.write("selectClause", this.selectClause);
        }
        if (this.fromClause != null && this.fromClause.length() > 0) {
            out.write("fromClause", this.fromClause);
        }
        if (this.whereClause != null && this.whereClause.length() > 0) {
            out.write("whereClause", this.whereClause);
        }
        if (this.spatialOperator != null && this.spatialOperator.length() > 0) {
            out.write("spatialOperator", this.spatialOperator);
        }
        if (this.spatialOperatorParams != null && this.spatialOperatorParams.length() > 0) {
            out.write("spatialOperatorParams", this.spatialOperatorParams);
        }

        if (keyExtractor != null && keyExtractor.isPersistent()) {
            out.write("keyExtractor", keyExtractor);
        }
    }

    public IlvDefaultObjectSDOTileLoader(IlvInputStream in) throws IlvReadFileException {
        super(in);

        try {
            layerMetaData = (IlvObjectSDOLayerMetaData) in.readPersistentObject("LayerMetaData");
            layerName = layerMetaData.getOwnerName();
            // With no owner name, the layer name is the bare table name without a leading dot.
            if (layerName != null) {
                layerName = new StringBuffer().append(layerName).append(".").append(layerMetaData.getTableName())
                        .toString();
            } else {
                layerName = layerMetaData.getTableName();
            }

            geometryColumnName = layerMetaData.getGeometryColumnName();
        } catch (IlvFieldNotFoundException fe) {
            // I/O compatibility with old 8i.
            String owner = in.readString("ownerName");
            String tableName = in.readString("tableName");
            layerName = new StringBuffer().append(owner).append(".").append(tableName).toString();
            try {
                geometryColumnName = in.readString("geometryColumnName");
            } catch (IlvFieldNotFoundException fe2) {
                // we don"t care here.
            }
        }

        // initExtents runs after the extent, the dimension names and the tile size are restored.
        layerExtent = in.readRect("size");

        try {
            xDimensionName = in.readString("xDimensionName");
        } catch (IlvFieldNotFoundException e) {
            xDimensionName = null;
        }

        try {
            yDimensionName = in.readString("yDimensionName");
        } catch (IlvFieldNotFoundException e) {
            yDimensionName = null;
        }
        tileWidth = in.readFloat("tileWidth");
        tileHeight = in.readFloat("tileHeight");

        try {
            this.initExtents();
        } catch (SQLException e) {
            throw new IlvReadFileException(e.getMessage());
        }

        tileGroupingCount = in.readShort("tilesGrouped");
        this.using816 = in.readBoolean("is816");

        try {
            this.fetchSize = in.readInt("fetchSize");
        } catch (IlvFieldNotFoundException fe2) {
            fetchSize = 10;
        }
        this.clippingRequest = in.readBoolean("clipRequest");

        // we needs layerName to be initialized.
        try {
            this.selectClause = in.readString("selectClause");
        } catch (IlvFieldNotFoundException e) {
            selectClause = "*";
        }
        try {
            this.fromClause = in.readString("fromClause");
        } catch (IlvFieldNotFoundException e) {
            // With no stored FROM clause, the layer name is used instead of the upper-cased table
            // name that buildQuery would choose.
            fromClause = new String(layerName);
        }
        try {
            this.whereClause = in.readString("whereClause");
        } catch (IlvFieldNotFoundException e) {
            whereClause = "";
        }

        try {
            this.spatialOperator = in.readString("spatialOperator");
        } catch (IlvFieldNotFoundException e) {
            spatialOperator = "sdo_filter";
        }
        try {
            this.spatialOperatorParams = in.readString("spatialOperatorParams");
        } catch (IlvFieldNotFoundException e) {
            spatialOperatorParams = "querytype=window";
        }
        keyExtractor = null;
        try {
            keyExtractor = (IlvObjectSDOKeyExtractor) in.readPersistentObject("keyExtractor");
        } catch (IlvFieldNotFoundException e) {
        } catch (ClassCastException e) {
            keyExtractor = null;
        }

        // A key extractor may also be stored as a bare column name, which is wrapped in the
        // default extractor.
        if (keyExtractor == null) {
            try {
                String column = in.readString("keyExtractorColumnString");
                keyExtractor = new IlvDefaultObjectSDOKeyExtractor(column);
            } catch (IlvFieldNotFoundException e) {
                // ignore this case and let the KeyExtractor be null.
            }
        }
    }
}
