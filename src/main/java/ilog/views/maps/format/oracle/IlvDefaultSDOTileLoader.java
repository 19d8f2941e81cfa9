/*
 * Reads a layer's extent and tiling level once from the _SDODIM and _SDOLAYER tables, then builds
 * one parameterized query over _SDOGEOM that selects every geometry whose bounding box meets a
 * window. The tile listener calls setWindow just before a tile loads to fill in the parameters,
 * and load in the base class then calls getResultSet to run the query. The cached extent and the
 * prepared statement belong to one connection, so connectionRestored clears both and the next call
 * rebuilds them.
 */
package ilog.views.maps.format.oracle;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.tiling.IlvTile;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads a layer of the relational model: <code>table_SDOGEOM</code> holds the rows of the
 * geometries, <code>table_SDODIM</code> the bounds of dimensions 1 (X) and 2 (Y), and
 * <code>table_SDOLAYER</code> the number of ordinates of a row (SDO_ORDCNT) and the tiling
 * level (SDO_LEVEL): the extent is cut into 2<sup>level</sup> tiles each way. A tile loads the
 * geometries whose bounding box meets its window, set by the {@link _SDOTileListener} of the
 * layer. Y is negated from the database to the manager.
 */
public class IlvDefaultSDOTileLoader extends IlvSDOTileLoader {
    private final String tableName;
    /**
     * Extent in manager coordinates; null means the layer tables have not been read yet, which is
     * the cache test in readLayer.
     */
    private transient IlvRect size;
    private transient IlvRect tileOrigin;
    /**
     * Number of SDO_X/SDO_Y column pairs in a row, half of SDO_ORDCNT by integer division, so 8
     * ordinates give 4 pairs.
     */
    private transient int pointColumns;
    transient PreparedStatement statement;

    /**
     * Creates a loader for the SDO layer <code>tableName</code>.
     */
    public IlvDefaultSDOTileLoader(IlvSDOConnection connection, String tableName) {
        super(connection);
        this.tableName = tableName;
    }

    public IlvDefaultSDOTileLoader(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        tableName = stream.readString("tableName");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("tableName", tableName);
    }

    /**
     * Clearing both makes the next readLayer query the tables again and the next setWindow prepare
     * the statement on the restored connection.
     */
    public void connectionRestored() throws SQLException {
        size = null;
        statement = null;
    }

    public IlvRect getTileOrigin() throws SQLException {
        readLayer();
        return new IlvRect(tileOrigin);
    }

    public IlvRect getSize() throws SQLException {
        readLayer();
        return new IlvRect(size);
    }

    private void readLayer() throws SQLException {
        if (size != null)
            return;
        Connection con = getConnection().getConnection();
        if (con == null)
            throw new SQLException("Not connected");
        QueryHandler qh = new QueryHandler(con);
        try {
            double[] bounds = new double[4];
            ResultSet rs = qh.executeQuery("select SDO_DIMNUM, SDO_LB, SDO_UB from " + tableName
                                           + "_SDODIM");
            // bounds holds minX, minY, maxX, maxY: dimension 1 fills indexes 0 and 2, dimension 2
            // fills 1 and 3, other dimensions are ignored, and a missing one leaves its bounds at
            // 0.
            while (rs.next()) {
                int dim = rs.getInt(1);
                if (dim == 1 || dim == 2) {
                    bounds[dim - 1] = rs.getDouble(2);
                    bounds[dim + 1] = rs.getDouble(3);
                }
            }
            rs = qh.executeQuery("select SDO_ORDCNT, SDO_LEVEL from " + tableName + "_SDOLAYER");
            if (!rs.next())
                throw new SQLException("No row in " + tableName + "_SDOLAYER");
            pointColumns = rs.getInt(1) / 2;
            // A negative level counts as 0, giving one tile; level 3 gives 8 tiles each way.
            int tiles = 1 << Math.max(rs.getInt(2), 0);
            // With X 0..100 and Y 10..50 the extent is (0, -50, 100, 40); at level 2, tile (0, 0)
            // is (0, -50, 25, 10).
            size = new IlvRect((float)bounds[0], (float)-bounds[3],
                               (float)(bounds[2] - bounds[0]), (float)(bounds[3] - bounds[1]));
            tileOrigin = new IlvRect(size.x, size.y, size.width / tiles, size.height / tiles);
        } finally {
            // Runs even when a query fails; size is then still null, so the next call tries again.
            qh.dispose();
        }
    }

    /**
     * Sets the window of the next tile to load, in database coordinates.
     */
    void setWindow(double minX, double minY, double maxX, double maxY) throws SQLException {
        if (statement == null) {
            readLayer();
            StringBuffer query = new StringBuffer("select * from " + tableName + "_SDOGEOM"
                + " where SDO_GID in (select SDO_GID from " + tableName + "_SDOGEOM"
                + " group by SDO_GID having ");
            String[] tests = { "min(SDO_X", ") <= ?", "max(SDO_X", ") >= ?",
                               "min(SDO_Y", ") <= ?", "max(SDO_Y", ") >= ?" };
            // A bound of a geometry is met when one of its ordinate columns meets it.
            for (int t = 0; t < 8; t += 2) {
                // With 2 point columns the first group reads (min(SDO_X1) <= ? or min(SDO_X2) <=
                // ?), and the four groups are joined by and.
                query.append(t == 0 ? "(" : " and (");
                for (int i = 1; i <= pointColumns; i++)
                    query.append(i == 1 ? "" : " or ").append(tests[t]).append(i)
                        .append(tests[t + 1]);
                query.append(')');
            }
            query.append(") order by SDO_GID, SDO_ESEQ, SDO_SEQ");
            if (IlvSDOUtil.SQLTracesEnabled())
                System.out.println("IlvSDOTrace> " + query);
            statement = getConnection().getConnection().prepareStatement(query.toString());
        }
        // Each value fills pointColumns placeholders in group order, so with 2 columns parameters
        // 1 and 2 get maxX, 3 and 4 minX, 5 and 6 maxY, 7 and 8 minY.
        double[] window = { maxX, minX, maxY, minY };
        for (int t = 0; t < 4; t++)
            for (int i = 0; i < pointColumns; i++)
                statement.setDouble(t * pointColumns + i + 1, window[t]);
    }

    /**
     * Returns the rows of the geometries meeting the window set last.
     */
    public ResultSet getResultSet(IlvTile tile) throws SQLException {
        // The tile argument is not read; the rows are those of the window set last, so setWindow
        // must have run first.
        return statement.executeQuery();
    }
}
