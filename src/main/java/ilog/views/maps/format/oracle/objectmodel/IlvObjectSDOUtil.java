/*
 * Static helpers that query and maintain Oracle Spatial (SDO) layers over JDBC. Nearly every query
 * first calls IsUsing816 to decide between the per-owner SDO_GEOM_METADATA table and
 * USER_SDO_GEOM_METADATA, and between the two sets of geometry type codes. Metadata rows become
 * IlvObjectSDOLayerMetaData through readLayerMetaData, which both GetAllLayers and
 * GetLayerMetaData use, and GetLayerExtent builds on GetLayerMetaData. Qualified "owner.table"
 * names are split by getOwnerPart and getObjectPart, and an unqualified name falls back to the
 * connection user where a method needs an owner. A static cache maps SRIDs to coordinate systems
 * parsed from WKT, with one WKT factory shared by both cache methods.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.wkt.IlvWKTCoordinateSystemFactory;
import ilog.views.maps.srs.wkt.IlvWKTDatumFactory;
import ilog.views.maps.srs.wkt.IlvWKTProjectionFactory;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.HashMap;

public class IlvObjectSDOUtil {

    /**
     * Keyed by Long SRID with IlvCoordinateSystem values; only cacheCoordinateSystem writes to it,
     * and the shown code never removes entries.
     */
    static HashMap coordinateSystemCache   = new HashMap(16);
    /**
     * Created lazily by whichever cache method runs first, then reused for every later WKT parse.
     */
    static IlvWKTCoordinateSystemFactory coordinateSystemFactory = null;

    /**
     * All members are static, so the class is never instantiated.
     */
    private IlvObjectSDOUtil() {}

    /**
     * Returns true for 8.1.6 or later, decided from the digits of the "Release x.y.z" part of the
     * database product version string.
     */
    public static final boolean IsUsing816(Connection con) throws SQLException {
        Integer majorVersion;
        Integer minorVersion1;
        Integer minorVersion2;
        boolean checkers = false;
        try {
            String version = con.getMetaData().getDatabaseProductVersion();
            int idx = version.indexOf("Release");
            // idx + 8 skips "Release" plus the following space, and the next ten characters hold
            // the version, e.g. "8.1.7.0.0 ".
            String trans = version.substring(idx + 8, idx + 18);
            trans.trim();
            // Only single digits at offsets 0, 2 and 4 are read, so "8.1.7.0.0" gives major 8,
            // minor 1 and patch 7.
            majorVersion = new Integer(trans.substring(0, 1));
            minorVersion1 = new Integer(trans.substring(2, 3));
            minorVersion2 = new Integer(trans.substring(4, 5));
            // A major version above 8 always matches; for major 8 both minor >= 1 and patch >= 6
            // are needed, so 8.1.7 is true and 8.1.5 is false.
            if(majorVersion.intValue() >= 8 &&
               minorVersion1.intValue() >= 1 &&
               minorVersion2.intValue() >= 6 ||
               majorVersion.intValue() > 8) {
                checkers = true;
            }
            majorVersion = null;
            minorVersion1 = null;
            minorVersion2 = null;
        } catch(Exception e) {
            // Any parsing failure, such as a missing "Release" marker or a non-digit character, is
            // treated as the newer server.
            checkers = true;
        }
        return checkers;
    }

    /**
     * Builds and runs a window query returning every row whose geometry passes sdo_filter against
     * the rectangle ll..ur; the caller owns the returned ResultSet and must close it.
     */
    public static final ResultSet GetRequestFromRect(Connection con,
                                                     String tableName,
                                                     String columnName,
                                                     IlvCoordinate ll,
                                                     IlvCoordinate ur)
            throws SQLException {
        QueryHandler qh = new QueryHandler(con);
        // The unqualified table part is used as the alias that qualifies the geometry column in
        // the filter.
        String aliasName = getObjectPart(new String(tableName));
        // Older servers take the single-digit type codes; 8.1.6 and later take 2003
        // (two-dimensional polygon) and 1003 (exterior ring), and the interpretation 3 marks the
        // ordinates as a rectangle.
        int gtypeValue = 3;
        int etypeValue = 3;
        if (IlvObjectSDOUtil.IsUsing816(con)) {
            gtypeValue = 2003;
            etypeValue = 1003;
        }
        double cornerX1 = ll.x;
        double cornerY1 = ll.y;
        double cornerX2 = ur.x;
        double cornerY2 = ur.y;
        // The corners are written in the order ll.x, ur.y, ur.x, ll.y, and the doubles are
        // concatenated as text, so no bind parameters are used.
        return qh.executeQuery("select * from " + tableName +
                               " where mdsys.sdo_filter("+aliasName+"."+columnName+", "+
                                      "mdsys.sdo_geometry("+gtypeValue+",NULL,NULL,\n"+
                                               "mdsys.sdo_elem_info_array("+1+","+etypeValue+",3),\n"+
                                               "mdsys.sdo_ordinate_array("+cornerX1+","+cornerY2+","+
                                                                          cornerX2+","+cornerY1+
                                                                         ")), 'querytype=window'"+
                                     ") = 'TRUE'\n");
    }

    /**
     * Returns the row count of the table and throws SQLException when the count query yields no
     * row.
     */
    public static int GetGeometriesCount(Connection con,
                                         String tableName) throws SQLException{
        QueryHandler qh = new QueryHandler(con);
        ResultSet countResult = qh.executeQuery("select count(*) from "+tableName);
        try {
            if (countResult.next()) {
                return countResult.getInt(1);
            } else {
                throw new SQLException("Table " + tableName + " does not exist.");
            }
        } finally {
            // The finally block releases the result and the handler whether the count succeeds or
            // throws.
            countResult.close();
            qh.dispose();
        }
    }

    /**
     * Lists every layer in the metadata table as "TABLE.COLUMN" or just "TABLE"; it returns null
     * when the metadata table is missing or the count yields no row.
     */
    public static final String[] GetAllLayers(Connection con,
                                              String ownerName,
                                              boolean withColumnName)
            throws SQLException {
        QueryHandler qh = new QueryHandler(con);
        // On 8.1.6 and later CheckMetadataTableExistence always answers true, so this early null
        // return only happens on older servers.
        if (!CheckMetadataTableExistence(con,ownerName))
            return null;

        ResultSet countResult = null;
        boolean use816 = IlvObjectSDOUtil.IsUsing816(con);
        int rowCount;
        // Older servers read ownerName's SDO_GEOM_METADATA; newer ones read
        // USER_SDO_GEOM_METADATA, which ignores ownerName.
        if(!use816)
            countResult = qh.executeQuery("select count(*) from " + ownerName+
                                          ".SDO_GEOM_METADATA\n");
        else
            countResult = qh.executeQuery("select count(*) from USER_SDO_GEOM_METADATA\n");
        if (countResult.next()) {
            rowCount = countResult.getInt(1);
        } else {
            return null;
        }
        if (countResult != null)
            countResult.close();
        countResult = null;
        // The array is sized from the first count, then filled by a second query over the same
        // table, one entry per metadata row.
        String[] layerNames = new String[rowCount];
        ResultSet rs = null;
        if(!use816)
            rs = qh.executeQuery("select * from " + ownerName +
                                 ".SDO_GEOM_METADATA\n");
        else
            rs = qh.executeQuery("select * from USER_SDO_GEOM_METADATA\n");
        int layerCount = 0;
        IlvObjectSDOLayerMetaData layerMetaData;
        while (rs.next()){
            // Each row is decoded in full, DIMINFO included, even though only the table and column
            // names are used here.
            layerMetaData = readLayerMetaData(ownerName, rs);
            if (withColumnName)
                layerNames[layerCount] = layerMetaData.getTableName() + "." +
                        layerMetaData.getGeometryColumnName();
            else
                layerNames[layerCount] = layerMetaData.getTableName();
            layerCount++;
        }
        if (rs != null)
            rs.close();
        rs = null;
        qh.dispose();
        qh = null;
        return layerNames;
    }

    /** Checks a table existence on the SDO server.
     *  @param Connection The IlvSDOConnection associated with the server.
     *  @param qualifiedLayerName The layer qualified name.
     */
    public static final boolean CheckTableExistence(IlvSDOConnection Connection,
                                                    String qualifiedLayerName)
    throws SQLException {
        // An unqualified name is looked up under the connection's user.
        String owner  = getOwnerPart(qualifiedLayerName);
        if (owner == null)
            owner = Connection.getUser();
        String name = getObjectPart(qualifiedLayerName);
        // The owner is upper-cased but the object name is bound as given, so a lower-case name
        // only matches an object stored in lower case.
        PreparedStatement ps = Connection.getConnection().prepareStatement(
                                 "select count(*) from SYS.ALL_OBJECTS\n"+
                                 "where (object_name = ? and owner = ?)\n");
        ResultSet result = null;

        ps.setString(1, name);
        ps.setString(2, owner.toUpperCase());
        result = ps.executeQuery();
        boolean foundFlag = false;
        // Any object type with that name and owner counts, not only tables.
        if (result.next()){
            if (result.getInt(1) != 0)
                foundFlag = true;
        }
        if (result != null)
            result.close();
        result = null;
        ps.close();
        ps = null;
        return foundFlag;
    }

    /** Checks a layer existence on the SDO server.
     *  @param Connection The IlvSDOConnection associated with the server.
     *  @param qualifiedLayerName The qualified name of a layer, with a eventual owner prefix.
     */
    public static final boolean CheckLayerExistence(IlvSDOConnection Connection,
                                                    String qualifiedLayerName)
            throws SQLException {
        // A layer exists only if its object exists and the owner's metadata table holds at least
        // one row for that table name.
        String owner  = getOwnerPart(qualifiedLayerName);
        if (owner == null)
            owner = Connection.getUser();
        String name = getObjectPart(qualifiedLayerName);
        Connection con = Connection.getConnection();
        if(CheckTableExistence(Connection,qualifiedLayerName) &&
           CheckMetadataTableExistence(Connection.getConnection(), owner)) {
            PreparedStatement ps = null;
            ResultSet result = null;

            // Same table choice as GetAllLayers: the owner's SDO_GEOM_METADATA before 8.1.6,
            // USER_SDO_GEOM_METADATA after.
            if(!IsUsing816(Connection.getConnection())) {
                ps = con.prepareStatement("select * from " +
                                         owner.toUpperCase() +
                                         ".SDO_GEOM_METADATA where TABLE_NAME = ?\n");
            } else {
                ps = con.prepareStatement("select * from USER_SDO_GEOM_METADATA"+
                                         " where TABLE_NAME = ?\n");
            }
            ps.setString(1, name);
            result = ps.executeQuery();
            // Only the presence of a row matters; the geometry column is not checked, so any
            // column registered for the table makes this true.
            boolean res = result.next();
            if (result != null)
                result.close();
            result = null;
            ps.close();
            ps = null;
            return res;
        } else {
            return false;
        }
    }

    /** Erases a layer in the SDO server.
     *  @param Connection The IlvSDOConnection associated with the server.
     *  @param qualifiedLayerName The qualified name of a layer, with a eventual owner prefix.
     */
    public static final void DropLayer(IlvSDOConnection Connection,
                                       String qualifiedLayerName)
            throws SQLException{
        // Deletes the layer's metadata rows, then drops the table itself, with the owner
        // defaulting to the connection user.
        String owner  = getOwnerPart(qualifiedLayerName);
        if (owner == null)
            owner = Connection.getUser();
        String name = getObjectPart(qualifiedLayerName);
        Connection con = Connection.getConnection();
        QueryHandler qh = new QueryHandler(con);
        // The metadata delete is skipped when no metadata table exists, but the drop below still
        // runs.
        if(CheckMetadataTableExistence( Connection.getConnection(),owner)){
            PreparedStatement ps;
            if(!IsUsing816(Connection.getConnection()))
                ps = con.prepareStatement("delete from "+
                                owner.toUpperCase()+
                                ".SDO_GEOM_METADATA\n"+
                                " where TABLE_NAME = ?\n");
            else
                ps = con.prepareStatement("delete from USER_SDO_GEOM_METADATA "+
                                "where TABLE_NAME = ?\n");
            // The table name is upper-cased here, unlike CheckLayerExistence, which binds it as
            // given.
            ps.setString(1, name.toUpperCase());
            ps.execute();
            ps.close();
        }
        // DDL is sent through executeQuery and then committed through the same handler, after the
        // metadata delete.
        qh.executeQuery("drop table "+owner.toUpperCase()+"."+
                        name.toUpperCase()+
                        "\n");
        qh.commit();
        qh.dispose();
        qh = null;
    }

    /** Checks the SDO_GEOM METADATA table existence on the SDO server.
     *  @param con The connection associated with the server.
     *  @param owner The owner of the metadata table, can be null.
     */
    public static final boolean CheckMetadataTableExistence(Connection con, String owner)
    throws SQLException {
        // Returns whether an SDO_GEOM_METADATA object exists for owner, or for any owner when
        // owner is null.
        ResultSet     resultSet;
        // Newer servers use USER_SDO_GEOM_METADATA, so no lookup is made for them.
        if(IsUsing816(con)) {
            return true;
        }
        String schemaName = null;
        if (owner != null)
            schemaName = new String(owner);
        String queryString =
            "select * from SYS.ALL_OBJECTS\nwhere (object_name = 'SDO_GEOM_METADATA' and owner ";
        // With an owner, the upper-cased owner is bound to the placeholder; without one, the like
        // '%' clause matches every owner.
        if (schemaName != null)
            queryString += " = ?)\n";
        else
            queryString += " like '%')\n";
        PreparedStatement ps = con.prepareStatement(queryString);
        if (schemaName != null)
            ps.setString(1, schemaName.toUpperCase());
        resultSet =  ps.executeQuery();

        // At least one matching ALL_OBJECTS row means the table exists.
        if (resultSet.next() == false) {
            resultSet.close();
            ps.close();
            ps = null;
            return false;
        }
        resultSet.close();
        ps.close();
        ps = null;
        return true;
    }

    /**
     * Returns the extent of a geometry layer.
     *  @param con The connection to the SDO server
     *  @param tableName The base table the layer depends on
     *  @param colName the geometry column of that layer to load.
     *  @param tune use SDO_TUNE function to compute the extent of the table. 
     */
    public static final IlvRect GetLayerExtent(Connection con,
                                               String tableName,
                                               String colName,
                                               String longPName,
                                               String lattPName,
                                               boolean tune)
            throws SQLException {
        // Without tune, the extent comes from DIMINFO. Each axis is chosen by dimension name, or
        // by position 0 or 1 when the name is null; when several match, the last one wins. The y
        // axis is flipped, so latitude -90..90 gives yOrigin -90 and height 180. An axis that
        // matches nothing, or a layer without metadata, stays at 0.
        IlvRect boundingBox = new IlvRect();
        if (!tune){ // Gets the extent in the SDO_METADATA
            // owner may be null here for an unqualified name; only the unqualified part is passed
            // on as the table name.
            String ownerName = getOwnerPart(tableName);
            tableName = getObjectPart(tableName);
            // A null metadata table name lets GetLayerMetaData pick the default table for the
            // server version.
            IlvObjectSDOLayerMetaData metaData = GetLayerMetaData(con,tableName,colName,null,ownerName);
            IlvObjectSDODimElement[] dimElements =
                metaData == null ? new IlvObjectSDODimElement[0] : metaData.getDimElements();
            float xOrigin = 0f;
            float yOrigin = 0f;
            float width = 0f;
            float height = 0f;
            for(int i=0; i<dimElements.length;i++) {
                if(( longPName == null && i == 0) ||
                   (longPName != null &&
                    dimElements[i].getDimName().toUpperCase().equals(longPName.toUpperCase()))) {
                    xOrigin = (float)dimElements[i].getLowerBound();
                    width = (float)(dimElements[i].getUpperBound() -
                       dimElements[i].getLowerBound());
                }
                if ((lattPName == null && i == 1) ||
                    (lattPName != null &&
                     dimElements[i].getDimName().toUpperCase().equals(lattPName.toUpperCase()))) {
                    yOrigin = -(float)dimElements[i].getUpperBound();
                    height = (float)(dimElements[i].getUpperBound() -
                            dimElements[i].getLowerBound());
                 }
            }
            boundingBox.reshape(xOrigin,yOrigin,width,height);
        } else { // Compute the extent of the layer
            // The tune path passes tableName unsplit, so an owner prefix reaches SDO_TUNE as
            // written.
            PreparedStatement ps = con.prepareStatement("select SDO_TUNE.EXTENT_OF(" +
                           "?, ?) from dual\n");
            ps.setString(1, tableName);
            ps.setString(2, colName);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Attribute 4 of the returned SDO_GEOMETRY struct is SDO_ORDINATES, read as minX,
            // minY, maxX, maxY.
            Object oracleiArray = ((Array)((Struct)rs.getObject(1)).getAttributes()[4]).getArray();
            Number[] number = null;
            try {
                number = (Number[]) oracleiArray;
            } catch (ClassCastException cce) {
                // A non-numeric ordinate array is reported as an SQLException wrapping a map
                // format exception.
                throw new SQLException(new IlvMapFormatException("Wrong SDO_ORDINATES"));
            }
            float minX = number[0].floatValue();
            float minY = number[1].floatValue();
            float maxX = number[2].floatValue();
            float maxY = number[3].floatValue();
            // The y axis is flipped as in the metadata branch: ordinates 0, 10, 20, 50 give origin
            // (0, -50), width 20 and height 40.
            boundingBox.reshape(minX, -maxY, Math.abs(maxX-minX), Math.abs(maxY-minY));
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        }
        return boundingBox;
    }

    /** Builds the metadata descriptor of a given layer table.
     *  @param con The connection to the SDO server.
     *  @param tableName The layer table name.
     *  @param columnName the geometry column of that layer to load.
     *  @param metadataTableName The name of the metadata table to use
     *  (can be null)
     */
    public static final IlvObjectSDOLayerMetaData GetLayerMetaData(Connection con,
                                                                   String tableName,
                                                                   String columnName,
                                                                   String metadataTableName,
                                                                   String owner) throws SQLException {
        // Returns the descriptor built from the first matching metadata row, or null when the
        // metadata table or a matching row is missing.
        IlvObjectSDOLayerMetaData result;
        String metaColumns;
        QueryHandler qh = new QueryHandler(con);
        if (!CheckMetadataTableExistence(con, owner))
            return null;
        String defaultMetaTable;
        // The default table follows the server version; an explicit metadataTableName replaces it
        // and is upper-cased too.
        if(IlvObjectSDOUtil.IsUsing816(con))
            defaultMetaTable = "USER_SDO_GEOM_METADATA";
        else
            defaultMetaTable = owner.toUpperCase()+".SDO_GEOM_METADATA";
        String metadataTable = (metadataTableName == null) ?
            defaultMetaTable.toUpperCase() : metadataTableName.toUpperCase();
        ResultSet rs = null;
        // Optional predicates are added in the same order as the parameters are bound below.
        metaColumns = "select * from " + metadataTable +
                       " where TABLE_NAME = ? ";
        if (columnName != null)
            metaColumns += "and COLUMN_NAME = ? ";
        // Supposes that the owner is in uppercase in the metadata table
        // since it is upper case in the allsdo table.
        boolean withOwner = owner != null && (metadataTable.equals("ALL_SDO_GEOM_METADATA") ||
            metadataTable.equals("DBA_SDO_GEOM_METADATA"));
        if (withOwner)
            metaColumns += "and OWNER = ? ";
        metaColumns += "\n";
        PreparedStatement ps = con.prepareStatement(metaColumns);
        // paramIndex keeps placeholders aligned: with a column and an owner-aware table, the table
        // is 1, the column 2 and the owner 3; with neither, only 1 is bound.
        int paramIndex = 1;
        ps.setString(paramIndex++, tableName.toUpperCase());
        if (columnName != null)
            ps.setString(paramIndex++, columnName.toUpperCase());
        if (withOwner)
            ps.setString(paramIndex++, owner.toUpperCase());
        rs = ps.executeQuery();
        // Only the first row is used, even if several match, for example several columns of one
        // table when columnName is null.
        boolean exist = rs.next();
        if (!exist) {
            qh.dispose();
            qh = null;
            rs.close();
            ps.close();
            return null;
        }
        result = readLayerMetaData(owner, rs);
        // The requested column name replaces the stored one, upper-cased.
        if (columnName!=null)
            result.setGeometryColumnName(columnName.toUpperCase());
        // Without an owner, the connection's own user name is filled in from USER_USERS.
        if (owner == null) {
            ResultSet ownerResult = qh.executeQuery( "SELECT USERNAME FROM USER_USERS" );
            if (ownerResult.next())
                result.setOwnerName(ownerResult.getString(1));
            ownerResult.close();
            ownerResult = null;
        }
        // Records which metadata table the descriptor came from.
        result.metadataTableName = metadataTable;
        qh.dispose();
        qh = null;
        if (rs != null)
            rs.close();
        rs = null;
        ps.close();
        ps = null;
        return result;
    }

    /**
     * Decodes the current row of rs without moving the cursor; the caller must already have
     * positioned it with next().
     */
    private static final IlvObjectSDOLayerMetaData readLayerMetaData(String owner, ResultSet rs)
            throws SQLException{
        String layerName = rs.getString("TABLE_NAME");
        String geoColumnName = rs.getString("COLUMN_NAME");
        Array dimInfoARRAY =
                (Array)rs.getObject("DIMINFO");
        Long srid = null; // unknown
        // The version check goes through the row's own statement connection, since SRID is only
        // read on 8.1.6 and later.
        Connection con = rs.getStatement().getConnection();
        if(IlvObjectSDOUtil.IsUsing816(con)) {
            long sridLong = rs.getLong("SRID");
            // getLong returns 0 for SQL NULL, so both a null and a zero SRID leave srid null,
            // meaning unknown.
            if(sridLong != 0) srid = new Long(sridLong);
        }
        Object[] sarr = null;
        Object oracleArray = dimInfoARRAY.getArray();
        int j = 0;
        try {
            // DIMINFO must map to an object array of SDO_DIM_ELEMENT structs; otherwise the cast
            // failure is rethrown with a clearer message.
            sarr = (Object[]) oracleArray;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Wrong SDO_DIM_ELEMENTS");
        }
        IlvObjectSDODimElement[] elements =
                new IlvObjectSDODimElement[sarr.length];
        try{
            for(j=0;j<sarr.length;j++){
                    Object[] val = ((Struct) sarr[j]).getAttributes();
                    // Each struct's first four attributes, the dimension name and three numbers,
                    // are passed in order; any numeric type is accepted through Number.
                    elements[j] = new IlvObjectSDODimElement((String) val[0],
                                                             ((Number) val[1]).doubleValue(),
                                                             ((Number) val[2]).doubleValue(),
                                                             ((Number) val[3]).doubleValue());
            }
        } catch (ClassCastException cce) {
            // j names the element that failed, so a bad third dimension reports index 2.
            throw new ClassCastException("Wrong SDO_DIM_ELEMENT at " + j);
        }
        return new IlvObjectSDOLayerMetaData(owner,
                                             layerName,
                                             geoColumnName,
                                             srid,
                                             elements);
    }

    /**
     * Text before the last dot, or null: "scott.roads" gives "scott", "a.b.c" gives "a.b", and
     * "roads" or ".roads" give null.
     */
    static final String getOwnerPart(String obj) {
        if (obj == null)
            return null;
        int idx = obj.lastIndexOf('.');
        if (idx < 1) // If idx == 0 => name starts with '.' !!!
            return null;
        return obj.substring(0, idx);
    }

    /**
     * Text after the last dot, or the whole string when there is no dot: "scott.roads" and "roads"
     * both give "roads".
     */
    static final String getObjectPart(String obj) {
        if (obj == null)
            return null;
        int idx = obj.lastIndexOf('.');
        if (idx < 0)
            return obj;
        return obj.substring(idx + 1);
    }

  /**
   * Parses wkt and stores the result under SRID, replacing any earlier entry; a parse failure
   * throws before anything is cached.
   */
  static final IlvCoordinateSystem cacheCoordinateSystem(long SRID,String wkt) throws IlvProjectionException {
    if(coordinateSystemFactory == null)
      coordinateSystemFactory = new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(), new IlvWKTDatumFactory());
    IlvCoordinateSystem base = coordinateSystemFactory.fromWKT(wkt);
    Long srid = new Long(SRID);
    coordinateSystemCache.put(srid,base);
    return base;
  }


  /**
   * Returns the cached system for SRID, or null when cacheCoordinateSystem has not stored one.
   */
  static final IlvCoordinateSystem getCachedCoordinateSystem(long SRID) {
    if(coordinateSystemFactory == null)
      coordinateSystemFactory = new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(), new IlvWKTDatumFactory());
    Long srid = new Long(SRID);
    Object res = coordinateSystemCache.get(srid);
    srid = null;
    if(res != null)
      return (IlvCoordinateSystem)res;
    else
      return null;

  }

}
