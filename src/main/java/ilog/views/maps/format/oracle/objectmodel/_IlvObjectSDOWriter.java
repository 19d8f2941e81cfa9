/*
 * Writes map features into an Oracle Spatial table as SDO_GEOMETRY values and keeps the table's
 * geometry metadata and spatial index in step with what was written. The constructor resolves the
 * owner and table names, can create the table, and seeds the coordinate bounds. writeFeature or
 * writeFeatureIterator then turn each geometry into SQL text through recursive append helpers.
 * These helpers fill an element-info list and an ordinate list, share one offset counter and widen
 * the bounds as they go. Point features are inserted at once, and every other geometry runs as a
 * PL/SQL block that assigns the ordinates to a variable before the insert. Auto-commit is off, so
 * rows stay pending until a commit, and close must come last: it rewrites the metadata row from
 * the bounds, commits and disposes the query handler.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.jlm.Jlm;
import ilog.views.IlvUtil;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCircularRing;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRingInterface;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapSegmentString;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.shared.IlvlI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

// Utility class that creates Oracle Object-Model Maps Tables and writes
// IlvMapFeature into tables.
class _IlvObjectSDOWriter {

    static {
        Jlm.registerPrettyName("JViews-Maps", "JViews Maps");
    }

    /**
     * Auto-commit is switched off on this connection in the constructor, so inserts and updates
     * stay uncommitted until createTable, writeFeatureIterator, populateIndexes or close commits.
     */
    Connection connection;
    /**
     * Runs every statement the writer issues; close disposes it, after which the writer can no
     * longer reach the database.
     */
    QueryHandler queryHandler;
    /**
     * Table part of the layer name, upper-cased; the point insert and the update statements use it
     * unqualified, while the non-point insert prefixes ownerName.
     */
    String tableName;
    /**
     * Upper-cased schema name, taken from the layer name or from USER_USERS; the constructor
     * upper-cases it unconditionally, so after construction it is never null.
     */
    String ownerName;
    /**
     * Upper-cased geometry column name, used as the first column of each insert and as the column
     * name in the metadata row written by close.
     */
    String geometryColumn;
    /**
     * Dimension names are kept as given, not upper-cased, and close writes them verbatim into the
     * SDO_DIM_ELEMENT entries.
     */
    String xDimName;
    String yDimName;
    /**
     * Set once from the connection; it selects the four-digit geometry type codes (2001, 2002,
     * ...) over the short ones (1, 2, ...), the USER_SDO_* metadata views over the owner's
     * SDO_GEOM_METADATA table, and enables the 1003/2003 ring types.
     */
    boolean using816 = false;
    boolean pendingFlag = false;
    /**
     * Overwritten by writeFeature on every call and read by getSDOGeometryString and
     * appendPointFeature, so it applies only to the feature being written.
     */
    boolean withAttributes = false;
    /**
     * Takes effect only when using816 is also true; then exterior and interior rings get element
     * types 1003/1005 and 2003/2005 instead of 3/5.
     */
    boolean usingOrderedRings = false;
    /**
     * Passed as the checkQuotes argument of appendAttributeValue for every attribute value
     * written.
     */
    boolean checkingStringAttributes = false;
    /**
     * Running bounding box of every appended coordinate, starting at -1..1 unless the constructor
     * loads stored bounds; close writes it into the dimension elements. The widening code relies
     * on minX ≤ maxX and minY ≤ maxY.
     */
    double minX = -1.0;
    double maxX = 1.0;
    double minY = -1.0;
    double maxY = 1.0;

    /**
     * Shared by all writes and cleared at the start of each build, so only one feature can be
     * under construction on a writer at a time.
     */
    final StringBuffer sqlBuffer = new StringBuffer(4096);
    /**
     * Holds the PL/SQL block that writeFeature wraps around the text from getSDOGeometryString; it
     * is cleared before each feature.
     */
    final StringBuffer declareBuffer = new StringBuffer(4096);

    /**
     * Mutable state threaded through the recursive append helpers: startingOffset is the 1-based
     * position in the ordinate array where the next element begins, and geomType is the SDO
     * geometry type code that appendGeometry picks for the insert.
     */
    final class _DoubleInt {
        public int startingOffset = 0;
        public int geomType = 0;
    }

    /**
     * One instance reused for every feature; getSDOGeometryString resets startingOffset to 1
     * before each geometry, but geomType keeps its previous value until appendGeometry sets it.
     */
    final _DoubleInt offsetState = new _DoubleInt();

    /**
     * Constructor for writing a feature into a Oracle Table.
     * @param conn Specifies the connection.
     * @param layerName Specifies the name of the layer.
     * @param geometryColumn Specifies the column in which you want to write.
     * @param xDimName Specifies the name of the dimension for the X returned 
     * coordinate.
     * @param yDimName Specifies the name of the dimension for the Y 
     * coordinate.
     * @param attributes Specifies whether the table must be created.
     * @exception SQLException Thrown an exception if the creation of the table
     * failed.
     */
    public _IlvObjectSDOWriter(Connection conn,
                               String layerName,
                               String geometryColumn,
                               String xDimName,
                               String yDimName,
                               boolean attributes) 
        throws SQLException 
    {
        // Passes no attribute info and no corners, so a created table holds only the geometry
        // column, the stored-bounds lookup is skipped, and the bounds start at -1..1.
        this(conn, layerName, geometryColumn, xDimName, yDimName, attributes, 
             null, null, null);
    }
    /**
     * Constructor for writing a feature into a Oracle Table.
     * If requested, the writer will create a table containing all the fields
     * that are specified in attrib and a geometry column in which it will 
     * write all the geometries.
     * @param conn Specifies the connection.
     * @param layerName Specifies the name of the layer.
     * @param geometryColumn Specifies the column in which you want to write.
     * @param xDimName Specifies the name of the dimension for the X returned 
     * coordinate.
     * @param yDimName Specifies the name of the dimension for the Y 
     * coordinate.
     * @param attributes Specifies whether the table must be created.
     * @param attrib Specifies the attribute columns of the created table.
     * @param minCorner is the minimum corner to bound.
     * @param maxCorner is the maximum corner to bound.
     * @exception SQLException Thrown an exception if the creation of the table
     * failed.
     */
    public _IlvObjectSDOWriter(Connection conn,
                        String layerName,
                        String geometryColumn,
                        String xDimName,
                        String yDimName,
                        boolean attributes,
                        IlvAttributeInfoProperty attrib,
                        IlvCoordinate minCorner,
                        IlvCoordinate maxCorner)
        throws SQLException
    {
        // The names are checked before the connection is touched, so a rejected call leaves
        // auto-commit unchanged.
        if (layerName == null)
            throw new IllegalArgumentException("layer name cannot be null");

        if (geometryColumn == null)
            throw 
                new IllegalArgumentException("Geometry column name cannot be"+
                        " null");

        if (xDimName == null || yDimName == null)
            throw new IllegalArgumentException("Dimension names cannot be"+
                    " null");
        connection = conn;
        // From here on nothing is committed implicitly; every statement joins the open transaction
        // until an explicit commit.
        connection.setAutoCommit(false);

        queryHandler = new QueryHandler(connection);

        ownerName = IlvObjectSDOUtil.getOwnerPart( layerName );

        IlvlI.Check(2);
		Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion()+IlvUtil.GetMinorVersion()/10.0f);
		
        // When the layer name yields no owner part, the connected user from USER_USERS is used; an
        // empty result stops construction with an SQLException.
        if ( ownerName == null ) { // Use connection user name.
            ResultSet rs = queryHandler.executeQuery( "SELECT USERNAME FROM USER_USERS" );
            if ( rs.next() )
                ownerName = rs.getString( 1 );
            else
                throw new SQLException( "No User Name found." );
            rs.close();
        }
        // Owner, table and geometry column are upper-cased once here; later SQL compares them as
        // string literals against dictionary and metadata rows, and those comparisons are
        // case-sensitive.
        ownerName = ownerName.toUpperCase();
        tableName       = IlvObjectSDOUtil.getObjectPart( layerName ).toUpperCase();

        this.geometryColumn = geometryColumn.toUpperCase();
        this.xDimName = xDimName;
        this.yDimName = yDimName;

        // Decided once per writer; every later type code, ring type and metadata statement
        // branches on it.
        using816 = IlvObjectSDOUtil.IsUsing816( conn );

        // When requested, createTable runs and commits before the bounds lookup, so the new table
        // stays committed even if a later step throws.
        if (attributes)
            createTable(conn, attrib);

        // Bounds are seeded from stored metadata only when both corners are given; otherwise they
        // start at -1..1 and grow with the written coordinates.
        if (minCorner != null && maxCorner != null) {
            double xTolerance = 0.0, yTolerance = 0.0, xMin = 0.0,xMax = 0.0,
                   yMax = 0.0, yMin = 0.0;

            IlvObjectSDOLayerMetaData metaData = null;
            
            // Reads the stored dimension elements of the layer; a null result means no metadata
            // row exists, and then the -1..1 defaults stay and the corners are ignored.
            metaData = IlvObjectSDOUtil.GetLayerMetaData(conn, tableName, null,
                                                         null, null);

            if (metaData != null) {
                IlvObjectSDODimElement de[] = metaData.getDimElements();
                // Ok the table is existing.
                String xDim = new String(xDimName).toUpperCase();
                String yDim = new String(yDimName).toUpperCase();
                // The names were checked non-null above, so every dimension is matched by
                // case-insensitive name; a name that matches no element leaves that axis at 0.0
                // for both bounds and tolerance.
                for(int i = 0; i < de.length; i++) {
                    if ((xDim == null && i == 0) || (xDim != null &&
                                de[i].getDimName().toUpperCase().equals(xDim))) {
                        xMin = de[i].getLowerBound();
                        xMax = de[i].getUpperBound();
                        xTolerance = de[i].getTolerance();
                    }
                    if ((yDim == null && i == 1) || (yDim != null &&
                                de[i].getDimName().toUpperCase().equals(yDim))) {
                        yMin = de[i].getLowerBound();
                        yMax = de[i].getUpperBound();
                        yTolerance = de[i].getTolerance();
                    }
                }
                // Start from the stored extent, then widen it to the corners. For example, stored
                // X bounds 0..100 with minCorner.x = -10 and maxCorner.x = 50 give minX = -10 and
                // maxX = 100.
                this.minX = xMin;
                this.maxX = xMax;
                this.minY = yMin;
                this.maxY = yMax;
                // Now check if the bounds must be updated.
                boolean update = false;
                if (minCorner.x < xMin) {
                    this.minX = minCorner.x;
                    update = true;
                }
                if (maxCorner.x > xMax) {
                    this.maxX = maxCorner.x;
                    update = true;
                }
                if (minCorner.y < yMin) {
                    this.minY = minCorner.y;
                    update = true;
                }
                if (maxCorner.y > yMax) {
                    this.maxY = maxCorner.y;
                    update = true;
                }
                
                if (update) {
                    double tolerance = 0.0;   
                    if (Math.abs(xTolerance - yTolerance) < 0.00001) 
                        tolerance = xTolerance;
                    if (tolerance == 0.0) {
                        double epsilon = 0.0000000001;
                    }
                    
                }
                
            }
        }  
        
    }
    /**
     * Builds and runs one CREATE TABLE with the geometry column first and one column per
     * attribute. It then creates SDO_GEOM_METADATA in the current schema for pre-8.1.6 connections
     * when the owner has none, and commits. For attributes NAME (string) and POP (integer) on
     * CITIES the statement reads create table CITIES (GEOM MDSYS.SDO_GEOMETRY , NAME VARCHAR2(512)
     * , POP INTEGER).
     */
    private final void createTable(Connection conn, IlvAttributeInfoProperty attributesInfo)
        throws SQLException 
    {
        String query = "create table " + tableName + "\n" + "(" +
            this.geometryColumn.toUpperCase() + " MDSYS.SDO_GEOMETRY ";
        // Create all the fields of the table
        if (attributesInfo != null) {
            try {
            String sepa;
                // Each attribute adds " , NAME TYPE"; this column order is the order
                // getSDOGeometryString later uses for insert columns and values.
                for(int a = 0, c = attributesInfo.getAttributesCount() ; a < c ; a++ ) {
                    sepa = " , ";
                    query += sepa;
                    final Class temp = attributesInfo.getAttributeClass( a );
                    final String name = attributesInfo.getAttributeName( a );
                    query += name + " ";
                    // isAssignableFrom matches when the attribute class is the named class or one
                    // of its supertypes. Booleans map to INTEGER because appendAttributeValue
                    // writes them as 1 or 0, and a class matching none of the four adds the column
                    // name with no type.
                    if (temp.isAssignableFrom(java.lang.Class.forName(
                                "ilog.views.maps.attribute.IlvStringAttribute"))) 
                        query += "VARCHAR2(512)";
                    else 
                        if(temp.isAssignableFrom(java.lang.Class.forName(
                                    "ilog.views.maps.attribute.IlvIntegerAttribute"))) 
                            query    += "INTEGER";
                        else 
                            if(temp.isAssignableFrom(java.lang.Class.forName(
                                        "ilog.views.maps.attribute.IlvBooleanAttribute"))) 
                                query    += "INTEGER";
                            else 
                                if(temp.isAssignableFrom(java.lang.Class.forName(
                                            "ilog.views.maps.attribute.IlvDoubleAttribute")))
                                    query += "NUMBER";
                }
            } catch(ClassNotFoundException e) {
                // An attribute class that cannot be loaded is rethrown as an SQLException carrying
                // the original message, which the constructor's declared exception covers.
                throw new SQLException("ClassNotFoundException : "+e.getMessage());
            }
        }
        query += ")\n";

        // The DDL runs through executeQuery, and its result set is closed straight away.
        ResultSet rs = queryHandler.executeQuery(query);
        rs.close();

        // USER_SDO_GEOM_METADATA serves 8.1.6 connections, so the three-column SDO_GEOM_METADATA
        // table that close writes to is created only for older connections, and only when the
        // owner lacks it.
        if(!using816 && !IlvObjectSDOUtil.CheckMetadataTableExistence(conn, ownerName))
            rs = queryHandler.executeQuery("create table SDO_GEOM_METADATA "+
                    "(TABLE_NAME   VARCHAR2(30),"+
                    "COLUMN_NAME  VARCHAR2(30), DIMINFO  MDSYS.SDO_DIM_ARRAY)");
        rs.close();
        // Commits the table creation before any feature is written.
        connection.commit();

    }

    /**
     * ownerName is always set by the constructor, so this returns the upper-case OWNER.TABLE form.
     */
    public final String getLayerName(){
    	if(ownerName == null)
    		return tableName;
    	else 
    		return ownerName + "." + tableName;
    }
    
    public final Connection getConnection() {
        return queryHandler.getConnection();
    }

    /**
     * Appends one attribute as an SQL literal, choosing its form from attributeClass rather than
     * from the value. Strings are quoted with embedded quotes doubled, so O'Brien becomes
     * 'O''Brien', and a null string becomes NULL. Integers and doubles are appended as Java prints
     * them, and booleans become 1 or 0. A class matching none of the four appends nothing, and an
     * a that is not an instance of the matched class fails the cast.
     */
    private final static void appendAttributeValue(StringBuffer sb, Class attributeClass, 
            IlvFeatureAttribute a, boolean checkQuotes) 
    throws ClassNotFoundException
    {
        ilog.views.maps.attribute.IlvStringAttribute sa;
        if (attributeClass.isAssignableFrom(java.lang.Class.forName(
                    "ilog.views.maps.attribute.IlvStringAttribute"))) {
            String val = (sa = (ilog.views.maps.attribute.IlvStringAttribute)a).getString();
            if (val != null) {
                int l = val.length();
                StringBuffer buff = new StringBuffer(l);
                for (int i = 0; i < l; i++) {
                    char cur = val.charAt(i);
                    if (cur == '\'') buff.append("''");
                    else buff.append(cur);
                }
                sb.append("'" + buff + "'");
                buff = null;
            }
            else {
                sb.append("NULL");
            }
        } else if (attributeClass.isAssignableFrom(java.lang.Class.forName(
                    "ilog.views.maps.attribute.IlvIntegerAttribute"))) {
            sb.append(((ilog.views.maps.attribute.IlvIntegerAttribute)a).getValue());
        } else if (attributeClass.isAssignableFrom(java.lang.Class.forName(
                    "ilog.views.maps.attribute.IlvDoubleAttribute"))) {
            // Doubles use Java's text form, which can be exponent notation such as 1.0E-10; Oracle
            // reads that as a numeric literal.
            sb.append(((ilog.views.maps.attribute.IlvDoubleAttribute)a).getValue());
        } else if (attributeClass.isAssignableFrom(java.lang.Class.forName(
                    "ilog.views.maps.attribute.IlvBooleanAttribute"))) {
            if (((ilog.views.maps.attribute.IlvBooleanAttribute)a).isTrue()) {
                sb.append(1);
            } else {
                sb.append(0);
            }
        }
    }

    /**
     * Sets whether polygon rings are written with distinct exterior and
     * interior element types.
     */
    public final void setUsingOrderedRings ( boolean use )
    {
        // Has no effect unless using816 is true; it is read while geometry text is built, so a
        // change between features affects only later features.
        this.usingOrderedRings = use;
    }

    /**
     * @return whether using ordered rings
     */
    public final boolean isUsingOrderedRings()
    {
        return usingOrderedRings;
    }

    public final boolean isCheckingStringAttributes()
    {
        return checkingStringAttributes;
    }

    public final void setCheckingStringAttributes(boolean c)
    {
        // Read only when attribute values are appended, as their checkQuotes argument.
        checkingStringAttributes = c;
    }

    /**
     * Update all the attributes of a row of the database.
     * @param attributes Specifies the attributes of the geometry column.
     * @param keyAttributeIndex Specifies the index of the attribute
     * which is the key of the row to modify into the table.
     * @exception SQLException Thrown an exception if the update of the 
     * attribute failed.
     */
    public final void updateFeatureAttributes( IlvFeatureAttributeProperty attributes,
                                         int keyAttributeIndex ) 
        throws SQLException, ClassNotFoundException
    {
        if (attributes == null)
            throw 
                new IllegalArgumentException("The attribute property parameter"+
                            " can not be null.");

        // Only negative indexes are rejected here; an index at or beyond the attribute count is
        // left to getAttribute and getInfo.
        if (keyAttributeIndex < 0)
            throw 
                new IllegalArgumentException("The keyPos should be greater"+
                            " than 0");

        // Builds UPDATE T SET col = value, ... for every attribute except the key, then WHERE key
        // = value. With attributes A (the key at index 0), B and C this gives UPDATE T SET B =
        // ...,C = ... WHERE A = ....
        IlvFeatureAttribute a = attributes.getAttribute(keyAttributeIndex);
        String keyAttributeName = attributes.getInfo().getAttributeName(keyAttributeIndex);
        Class keyAttributeClass = attributes.getInfo().getAttributeClass(keyAttributeIndex);
        StringBuffer query = new StringBuffer(2048);
        // The table name is not owner-qualified, so the update resolves in the connected user's
        // schema.
        query.append("UPDATE " + tableName + " SET ");

        int max = attributes.getInfo().getAttributesCount();
        // first suppresses the comma before the first assignment, which is not at index 0 when the
        // key is.
        boolean first = true;
        for(int j = 0; j < max; j++) {
            //Update index, if the index is not the key then :
            if (j != keyAttributeIndex) { 
                if (!first) query.append(",");
                first = false;
                query.append(attributes.getInfo().getAttributeName(j));
                query.append(" = ");
                appendAttributeValue(query, 
                    attributes.getInfo().getAttributeClass( j ), 
                    attributes.getAttribute( j ),
                    checkingStringAttributes ); 
            }
        }
        query.append(" WHERE "+keyAttributeName+" = ");
        appendAttributeValue(query, keyAttributeClass, a, checkingStringAttributes);
        // The update joins the open transaction and is committed only by a later commit, such as
        // the one in close.
        queryHandler.executeQuery(query.toString()).close();
        query = null;
    }



    /**
     * Update a row of the database. 
     * @param keyAttributeName Specifies the key attribute of the row to 
     * modify into the table.
     * @param a Specifies the value of the key attribute.
     * @param fieldToUpdate Specifies the column to update.
     * @param newValue Specifies the new value of the column.
     * @exception SQLException Thrown an exception if the update of the 
     * attribute failed.
     */
    public final void updateFeatureAttribute( String keyAttributeName, 
                                           IlvFeatureAttribute a,
                                           String fieldToUpdate,
                                           IlvFeatureAttribute newValue ) 
        throws SQLException, ClassNotFoundException
    {
        if (keyAttributeName == null || fieldToUpdate == null || a == null || newValue == null)
            throw 
                new IllegalArgumentException("All the parameters should be"+
                                " provided.");

        // The literal forms come from the runtime classes of a and newValue, so each must be one
        // of the four attribute classes, or a supertype of one, for anything to be appended.
        Class keyAttributeClass = a.getClass();
        StringBuffer query = new StringBuffer(1024);

        // Example: field POP, key attribute NAME holding Lyon and new value 3 give UPDATE CITIES
        // SET POP = 3 WHERE NAME = 'Lyon'.
        query.append("UPDATE "+tableName+" SET "+fieldToUpdate+" = ");
        appendAttributeValue(query,newValue.getClass(), newValue,
                checkingStringAttributes);
        query.append(" WHERE "+keyAttributeName+" = ");
        appendAttributeValue(query,keyAttributeClass,a,
                checkingStringAttributes);
        queryHandler.executeQuery(query.toString()).close();
        query = null;
    }


    /**
     * Writes a feature into the table, with its geometry
     * (IlvMapFeature.getGeometry()) and, if requested, its attributes.
     * @param  feature The feature to write into the table.
     * @param  notUsed Specifies whether the attributes of the feature are written.
     * @param  SRID The SRID of the geometry, or null.
     * @exception SQLException Thrown an exception if the write failed.
     */
    public void writeFeature(IlvMapFeature feature, boolean notUsed, Long SRID)
        throws SQLException, ClassNotFoundException
    {
        String sdoGeometryString = null;
        // Must be set before getSDOGeometryString, which reads it to decide whether attribute
        // columns and values are written.
        withAttributes = notUsed;
    	sdoGeometryString = getSDOGeometryString(feature, SRID);
        // A null string means the feature was a point that appendPointFeature has already
        // inserted; every other geometry runs as an anonymous PL/SQL block.
        if(sdoGeometryString != null) {
            declareBuffer.setLength(0);
            // The returned text starts with the parenthesised ordinate list, so it completes the
            // assignment to v, and the insert that follows passes v as the ordinate argument. A
            // line from (0,0) to (1,1) yields declare v MDSYS.SDO_ORDINATE_ARRAY; begin v:=
            // MDSYS.SDO_ORDINATE_ARRAY(0.0,0.0,1.0,1.0); insert into OWNER.T(GEOM) values
            // (MDSYS.SDO_GEOMETRY(2002, NULL,NULL,MDSYS.SDO_ELEM_INFO_ARRAY(1,2,1), v)); end;.
            declareBuffer.append("declare\n  v MDSYS.SDO_ORDINATE_ARRAY;\n"+
                    " begin \n  v:= MDSYS.SDO_ORDINATE_ARRAY");
            declareBuffer.append(sdoGeometryString);
            declareBuffer.append(" end;\n");

            // Runs without committing, so the rows accumulate in the transaction.
            queryHandler.executeQuery(declareBuffer.toString()).close();
        }
    }
    /**
     * Writes an IlvMapFeatureIterator into an Oracle Table, feature by feature,
     * then commits and closes the writer.
     * @param featureIterator the IlvMapFeatureIterator to write into the table.
     * @return the number of written features.
     * @exception SQLException Thrown an exception if the write failed.
     */  
    public int writeFeatureIterator(IlvMapFeatureIterator featureIterator,  
    		                         boolean notUsed , Long SRID) throws Exception 
    {
        int featureCount = 0;

        // A null iterator returns 0 before any commit, and the writer stays open.
        if (featureIterator == null)
            return featureCount;

        
        // Iteration stops at the first null feature. An exception from any feature propagates
        // before the commit, leaving the earlier inserts uncommitted.
        for (IlvMapFeature feature = featureIterator.getNextFeature(); feature != null;
                feature = featureIterator.getNextFeature()) {
            writeFeature(feature, notUsed, SRID);
            featureCount++;
        }
        queryHandler.commit();
        // Closing here rewrites the metadata with a fixed tolerance of 1.0E-10 and disposes the
        // query handler, so the writer takes no further writes after this call.
        close(0.0000000001, SRID);
        return featureCount;
    }
    /**
     * This method generates a PL/SQL code that insert a row into an Oracle
     * table, that row contains one geometry. 
     * Point features are inserted directly and null is returned.
     * Called by writeFeature().
     * @param feature the feature to process
     * @param SRID the SRID of the geometry, or null.
     * @exception SQLException Thrown an exception if the creation of the string
     * geometry failed.
     */
    protected final String getSDOGeometryString(IlvMapFeature feature, Long SRID)
        throws ClassNotFoundException, SQLException
    {
        // Clears the shared buffer. The method returns null for points, and for everything else
        // the text that writeFeature places after MDSYS.SDO_ORDINATE_ARRAY.
        sqlBuffer.setLength(0);

        IlvMapGeometry geometry = feature.getGeometry();
        // Column list for the insert: the geometry column, then each attribute name in info order
        // when attributes are written. The closing parenthesis is added when the statement is
        // assembled.
        String attributePart = "(" + geometryColumn;
        // Create all the fields of the table
        if (withAttributes) {
            IlvAttributeProperty specs = feature.getAttributes();
            if(specs != null ) {
                IlvAttributeInfoProperty info = specs.getInfo();
                if (info != null) {
                    for (int i = 0, c = info.getAttributesCount(); i < c ; i++ )  
                        attributePart += "," + info.getAttributeName(i);
                }
            }
        }

        // The element-info list collects SDO triplets (starting offset, element type,
        // interpretation), and the ordinate list collects x,y pairs; the append helpers fill both
        // in step.
        StringBuffer sdoElemInfo = new StringBuffer(2048);
        StringBuffer sdoOrdinates = new StringBuffer(8192);
        
        // Ordinate offsets in SDO element info are 1-based, so every geometry starts at 1.
        offsetState.startingOffset = 1; 

        // Points skip both arrays: appendPointFeature builds and runs its own insert using
        // SDO_POINT_TYPE.
        if (geometry instanceof IlvMapPoint) {
            appendPointFeature( feature, sdoElemInfo, sdoOrdinates, offsetState );
            return null;
        } 
        
        // Fills both lists and sets geomType. geomType must be read only after this call, because
        // nested geometries overwrite it while recursing.
        appendGeometry( geometry, sdoElemInfo, sdoOrdinates, offsetState );

        sqlBuffer.append("(" + sdoOrdinates + ");\n" + "insert into " + 
                ownerName + "." + tableName + attributePart + ") values (MDSYS.SDO_GEOMETRY(" + offsetState.geomType);

        // The second SDO_GEOMETRY argument is the SRID, or NULL when none is given; the third, the
        // point field, is always NULL for these geometries.
        if (SRID != null) {
        	sqlBuffer.append("," + SRID.toString());
        } else {
        	sqlBuffer.append(", NULL");
        }
        
        sqlBuffer.append(",NULL,MDSYS.SDO_ELEM_INFO_ARRAY(" + 
                         sdoElemInfo + "), v)");
    	
        // Values are appended in the same attribute order as the column names above, so the i-th
        // value lands in the i-th attribute column; a null attribute property adds neither names
        // nor values.
        if (withAttributes) {
            IlvFeatureAttributeProperty attrProp = feature.getAttributes();
            if (attrProp != null) {
                IlvAttributeInfoProperty attrInfo = attrProp.getInfo();
                if (attrInfo != null) {
                    for(int i = 0, max = attrInfo.getAttributesCount(); i < max; i++) {
                        sqlBuffer.append( "," );
                        appendAttributeValue(sqlBuffer, attrInfo.getAttributeClass( i ),
                        		attrProp.getAttribute( i ), checkingStringAttributes);
                    }
                }
            }
        }

        sqlBuffer.append( ");\n" );
        return sqlBuffer.toString();
    }

    /**
     * Dispatches on the runtime geometry class in a fixed order, where the first matching branch
     * wins. It sets the SDO type code, the four-digit form such as 2002 when using816 and the
     * short form such as 2 otherwise, and leaves the element info and ordinates to the matching
     * helper. Points are handled by the callers before this point, and any other unlisted class
     * throws IllegalArgumentException.
     */
    private final void appendGeometry( IlvMapGeometry geometry, 
                                       StringBuffer elemInfo, 
                                       StringBuffer ordinates, 
                                       _DoubleInt offsetState ) 
    {
        if( geometry instanceof IlvMapLineString ) {
            offsetState.geomType = using816 ? 2002 : 2;
            appendLineString( (IlvMapLineString)geometry, 
                              elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapPolygon ) {
            offsetState.geomType = using816 ? 2003 : 3;
            appendPolygon( (IlvMapPolygon)geometry, 
                           elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapMultiPoint ) {
            offsetState.geomType = using816 ? 2005 : 5;
            appendMultiPoint( (IlvMapMultiPoint)geometry, 
                              elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapArcString ) {
            // Arc strings and curve strings are lines, so they share the line type code; only
            // their element info differs.
            offsetState.geomType = using816 ? 2002 : 2;
            appendArcString( (IlvMapArcString)geometry, 
                             elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapCurveString ) {
            offsetState.geomType = using816 ? 2002 : 2;
            appendCurveString( (IlvMapCurveString)geometry, 
                               elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapCircle ) {
            // A circle is written as a polygon because its element describes an enclosed area.
            offsetState.geomType = using816 ? 2003 : 3;
            appendCircle( (IlvMapCircle)geometry, 
                          elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapMultiCurve ) {
            offsetState.geomType = using816 ? 2006 : 6;
            appendMultiCurve( (IlvMapMultiCurve)geometry, 
                              elemInfo, ordinates, offsetState );
        } else if( geometry instanceof IlvMapMultiArea ) {
            IlvMapMultiArea geom = (IlvMapMultiArea)geometry;

            // Set the geometry.
            // Collection if any polygon with an holes.
            // MultiPolygon otherwise
            boolean multiPolygon = true;
            // A multi-area is a multipolygon (7 or 2007) only when no member has interior rings,
            // and a single holed member makes it a collection (4 or 2004). geomType can be set
            // before appending because appendPolygon never changes it.
            int miCount = geom.getCardinal();
            for( int ma = 0; ma < miCount; ma++ ) {
                IlvMapArea area = geom.getArea( ma );
                if( ((IlvMapPolygon)area).getInteriorRingCount() > 0 ) {
                    multiPolygon = false;
                    break;
                }
            }
            if( multiPolygon )
                // Multipolygon
                offsetState.geomType = using816 ? 2007 : 7;
            else
                // Collection
                offsetState.geomType = using816 ? 2004 : 4;

            appendMultiArea( geom, elemInfo, ordinates, offsetState );

        } else if( geometry instanceof IlvMapGeometryCollection ) {
            // The collection type is assigned after its members are appended, because each
            // non-point member recurses into appendGeometry and overwrites geomType; assigning it
            // first would leave the last member's type.
            appendCollection( (IlvMapGeometryCollection)geometry, 
                              elemInfo, ordinates, offsetState );
            offsetState.geomType = using816 ? 2004 : 4;
        } else
            throw new IllegalArgumentException("Unknown geometry "+geometry);
    }

    // Specialized append for IlvMapPoint features.
    private void appendPointFeature( IlvMapFeature feature,
                                      StringBuffer elemInfo, 
                                      StringBuffer ordinates,
                                      _DoubleInt offsetState )
        throws ClassNotFoundException, SQLException
    {
        // appendPoint writes the whole SDO_GEOMETRY constructor into ordinates, which becomes the
        // first inserted value, and elemInfo stays unused. Example: insert into CITIES (GEOM,NAME)
        // values
        // (MDSYS.SDO_GEOMETRY(2001,NULL,MDSYS.SDO_POINT_TYPE(3.0,4.0,NULL),NULL,NULL),'Paris').
        appendPoint((IlvMapPoint)feature.getGeometry(), elemInfo, ordinates, offsetState);

        // Clears the shared buffer again, so it holds only this insert.
        sqlBuffer.setLength(0);
        // Unlike the non-point insert, the table name here is not owner-qualified, and the
        // statement is plain SQL rather than a PL/SQL block.
        sqlBuffer.append("insert into " + tableName + " (" + geometryColumn);
        if (withAttributes) {
            IlvAttributeProperty specs = feature.getAttributes();
            if( specs != null  ) {
                IlvAttributeInfoProperty info = specs.getInfo();
                if (info != null) {
                    for (int i = 0, c = info.getAttributesCount(); i < c ; i++ ) {
                        sqlBuffer.append( "," );
                        sqlBuffer.append( info.getAttributeName(i) );
                    }
                }
            }
        }
        sqlBuffer.append(") values (");
        sqlBuffer.append( ordinates );
        // Attribute values follow the same order as the column names added above.
        if (withAttributes) {
            IlvFeatureAttributeProperty attrProp = feature.getAttributes();
            if( attrProp != null ) {
                IlvAttributeInfoProperty attrInfo = attrProp.getInfo();
                if (attrInfo != null) {
                    for(int i = 0, max = attrInfo.getAttributesCount(); i < max; i++) {
                        sqlBuffer.append( "," );
                        appendAttributeValue(sqlBuffer, attrInfo.getAttributeClass( i ),
                                attrProp.getAttribute( i ), checkingStringAttributes);
                    }
                }
            }
        }
        sqlBuffer.append( ")" );

        // Executed at once and not committed; getSDOGeometryString then returns null, so
        // writeFeature runs nothing more for this feature.
        this.queryHandler.executeQuery( sqlBuffer.toString() );

    }

    /**
     * Appends the x,y pairs of a line string, with commas between them and none after the last
     * point, and widens the bounds. With fullGeometry false the first point is skipped, because it
     * is the end of whatever was appended just before, as in a curve string whose segments share
     * endpoints. Points (0,0),(1,1),(2,0) give 0.0,0.0,1.0,1.0,2.0,0.0, or 1.0,1.0,2.0,0.0 when
     * the first is skipped.
     */
    private final void appendLineCoords(IlvMapLineString geometry, 
                                        StringBuffer ordinates,
                                        boolean fullGeometry )
    {
        int initPoint = 0;
        int n = geometry.getPointCount();
        int nPoint = n - 1;
        if (!fullGeometry)
            initPoint = 1;
        for(int i = initPoint; i < n; i++) {
            double x = geometry.getPoint(i).x;
            double y = geometry.getPoint(i).y;
            ordinates.append(x);
            ordinates.append("," );
            ordinates.append(y);
            if (i != nPoint) ordinates.append(",");

            // The else-if is enough while minX ≤ maxX holds: a value above maxX cannot also be
            // below minX.
            if (x > maxX)
                maxX = x;
            else if (x < minX)
                minX = x;
            if (y > maxY)
                maxY = y;
            else if (y < minY)
                minY = y;
        }
    }
    /**
     * Same output and bound widening as appendLineCoords, applied to the points of a multipoint.
     */
    private final void appendMultiPointCoords(IlvMapMultiPoint geometry, 
                                        StringBuffer ordinates,
                                        boolean fullGeometry )
    {
        int initPoint = 0;
        int n = geometry.getPointCount();
        int nPoint = n - 1;
        if (!fullGeometry)
            initPoint = 1;
        for(int i = initPoint; i < n; i++) {
            double x = geometry.getPoint(i).x;
            double y = geometry.getPoint(i).y;
            ordinates.append(x);
            ordinates.append("," );
            ordinates.append(y);
            if (i != nPoint) ordinates.append(",");

            if (x > maxX)
                maxX = x;
            else if (x < minX)
                minX = x;
            if (y > maxY)
                maxY = y;
            else if (y < minY)
                minY = y;
        }
    }

    /**
     * Appends one x,y pair with no separator and widens the bounds; callers add the commas between
     * pairs.
     */
    private final void appendCoordinate(IlvCoordinate coordinate, StringBuffer ordinates)
    {
        double x = coordinate.x;
        double y = coordinate.y;
        ordinates.append( x );
        ordinates.append( "," );
        ordinates.append( y );
        if (x > maxX)
            maxX = x;
        else if (x < minX)
            minX = x;
        if (y > maxY)
            maxY = y;
        else if (y < minY)
            minY = y;
    } 

    /*
      @returns the number of elements inserted into the array
    */
    private final int appendCurveStringElements( IlvMapCurveString geometry, 
                                                 StringBuffer ordinates, 
                                                 StringBuffer sdoelem,
                                                 _DoubleInt offsetState )
    {
        // Writes the start point once, then each segment's remaining ordinates, with one element
        // triplet per segment: (offset, 2, 1) for straight parts and (offset, 2, 2) for arcs. Each
        // triplet points at the segment's first point, which is the previous segment's last. This
        // works because startingOffset advances only by the ordinates a segment adds beyond its
        // start, and the caller adds the start point's 2 afterwards.
        StringBuffer tmp = null;
        int nb = 0;
        // Example from offset 1: start (0,0), a linear segment to (1,0), then an arc through (2,1)
        // to (3,0). This writes 0.0,0.0,1.0,0.0,2.0,1.0,3.0,0.0 with triplets 1,2,1,3,2,2, and
        // startingOffset ends at 7; the caller's +2 makes it 9, one past the 8 ordinates.
        int curvecount = geometry.getSegmentCount();
        // Set the start point
        appendCoordinate( geometry.getStartPoint(), ordinates );
        // Then all segments
        for (int c = 0; c < curvecount; c++) {
            // Each segment continues from the last written pair, so a comma always comes before
            // its ordinates.
            ordinates.append(",");
            IlvMapSegment segment = geometry.getSegment(c);
            if (segment instanceof IlvMapLineString) {
                IlvMapLineString lineStringSegment = (IlvMapLineString)segment;
                // false skips the segment's first point, which was already written as the start
                // point or as the previous segment's end.
                appendLineCoords(lineStringSegment, ordinates, false);
                // Add to SDO_ELEM_INFO array
                sdoelem.append(offsetState.startingOffset);
                sdoelem.append(",2,1");
                // add the number of ordinates (number of segments * 2).
                offsetState.startingOffset +=  lineStringSegment.getSegmentCount() * 2 ;
                nb++;
            } else if (segment instanceof IlvMapLinearSegment) {
                appendCoordinate(segment.getEndPoint(), ordinates);
                // Add to SDO_ELEM_INFO array
                sdoelem.append(offsetState.startingOffset);
                sdoelem.append(",2,1");
                // add the two ordinates of the end point.
                offsetState.startingOffset += 2;
                nb++;
            } else if (segment instanceof IlvMapArcSegment) {
                IlvMapArcSegment arcSegment = (IlvMapArcSegment)segment;
                appendCoordinate(arcSegment.getIntermediatePoint(), ordinates);
                ordinates.append( "," );
                appendCoordinate(arcSegment.getEndPoint(), ordinates);
                // Add to SDO_ELEM_INFO array
                sdoelem.append(offsetState.startingOffset);
                sdoelem.append(",2,2");
                // 4 ordinates: intermediate and end points.
                offsetState.startingOffset += 4;
                nb++;
            } else if( segment instanceof IlvMapArcString ) {
                IlvMapArcString arcStringSegment = (IlvMapArcString)segment;
                // A scratch buffer and a null offset state make appendArcStringElements write only
                // ordinates, without a start point; the triplet and the offset advance for the
                // whole arc string are done here.
                appendArcStringElements( arcStringSegment, ordinates, new 
                        StringBuffer(32), null, false );
                // Add to SDO_ELEM_INFO array
                sdoelem.append(offsetState.startingOffset);
                sdoelem.append(",2,2");
                // 4 ordinates per arc: intermediate and end points.
                offsetState.startingOffset += 4 * arcStringSegment.getSegmentCount();
                nb++;
            } else {
                throw 
                    new IllegalArgumentException("UNKNOWN GEOMETRY " + 
                            segment.getClass().getName());
            }
            // Commas go only between triplets, so the list ends without one and the caller can
            // join it to what follows.
            if (c < curvecount - 1) sdoelem.append(",");
        }
        tmp = null;
        // Every branch either counts one element or throws, so nb equals the segment count on
        // return.
        return nb;
    }
    
    /**
     * Appends an arc string's ordinates as an intermediate and an end point per arc, preceded by
     * the start point when setStart is true; coord records whether a pair is already written, so
     * commas fall only between pairs. When both sdoelem and offsetState are given, it adds one
     * (offset, 2, 2) triplet and advances 4 per arc, not counting the start point, which callers
     * add. An arc string with no segments writes nothing.
     */
    private final void appendArcStringElements( IlvMapArcString geometry, 
                                                StringBuffer ordinates, 
                                                StringBuffer sdoelem,
                                                _DoubleInt offsetState, 
                                                boolean setStart ) 
    {
        boolean coord = false;
        if( geometry.getSegmentCount() == 0 )  {
            return;
        }
        if( setStart ) {
            appendCoordinate( geometry.getStartPoint(), ordinates);
            coord = true;
        }
        // Two arcs with setStart give start, mid1, end1, mid2 and end2: 10 ordinates, of which
        // this method counts 8.
        for( int a = 0 ; a < geometry.getSegmentCount() ; a++ ) {
            if (coord) ordinates.append(",");
            else coord = true;
            IlvMapArcSegment segment = geometry.getArcSegment( a );
            // Set ordinates
            appendCoordinate( segment.getIntermediatePoint(), ordinates);
            ordinates.append( "," );
            appendCoordinate( segment.getEndPoint(), ordinates);
        }

        if( sdoelem != null && offsetState != null ) {
            // Add to SDO_ELEM_INFO array
            sdoelem.append(offsetState.startingOffset);
            sdoelem.append(",2,2");
            // 4 ordinates per arc: intermediate and end points.
            offsetState.startingOffset += 4 * geometry.getSegmentCount();
        }
    }

    /**
     * Writes one line string, arc string or curve string either as a polygon ring (ringContext) or
     * as a plain line. Ring element types are 3 for simple rings and 5 for compound rings,
     * becoming 1003/1005 for exterior and 2003/2005 for interior rings only when using816 and
     * usingOrderedRings are both set. Line elements use 2, or 4 for compound lines, and any other
     * segment class appends nothing.
     */
    private final void appendSegment( IlvMapSegment segment, 
                                      StringBuffer ordinates, 
                                      StringBuffer sdoelemInfo,
                                      _DoubleInt offsetState, boolean ringContext, boolean exterior )
    {
        if( segment instanceof IlvMapLineString ) {
            IlvMapLineString lineStringSegment = (IlvMapLineString)segment;
            appendLineCoords( lineStringSegment, ordinates, true );
            // Add to SDO_ELEM_INFO array
            if( ringContext ) {
                int elemType = 3;
                if( using816 && usingOrderedRings ) {
                    // 1003 -> exterior polygon ring
                    // 2003 -> interior polygon ring
                    if( exterior ) elemType = 1003;
                    else elemType = 2003;
                }
                // Example: a 5-point exterior ring at offset 1, with ordered rings on 8.1.6, adds
                // 1,1003,1 and moves the offset to 11.
                sdoelemInfo.append(offsetState.startingOffset + ","+elemType+",1");
            } else
                sdoelemInfo.append(offsetState.startingOffset + ",2,1");

            offsetState.startingOffset += lineStringSegment.getPointCount() * 2 ;
        } else if( segment instanceof IlvMapArcString ) {
            IlvMapArcString arcStringSegment = (IlvMapArcString)segment;
            // sdoelem only catches the triplet that appendArcStringElements would add, and it is
            // then dropped because the triplet with the ring or line type is written here.
            // offsetState is still passed so that the advance of 4 per arc happens.
            StringBuffer sdoelem = new StringBuffer( 32 );
            // Add to SDO_ELEM_INFO array
            if( ringContext ) {
                int elemType = 3;
                if( using816 && usingOrderedRings ) {
                    // 1003 -> exterior polygon ring
                    // 2003 -> interior polygon ring
                    if( exterior ) elemType = 1003;
                    else elemType = 2003;
                }
                sdoelemInfo.append(offsetState.startingOffset + ","+elemType+",2");
            }
            else
                sdoelemInfo.append(offsetState.startingOffset + ",2,2");

            appendArcStringElements( arcStringSegment, ordinates, sdoelem, offsetState, true );

            // Counts the start point's two ordinates, which appendArcStringElements writes but
            // does not count.
            offsetState.startingOffset += 2;
        } else if( segment instanceof IlvMapCurveString ) {
            IlvMapCurveString curveStringSegment = (IlvMapCurveString)segment;
            if( ringContext ) {
                int elemType = 5;
                if( using816 && usingOrderedRings ) {
                    // 1005 -> exterior polygon ring
                    // 2005 -> interior polygon ring
                    if( exterior ) elemType = 1005;
                    else elemType = 2005;
                }
                // A compound element header is offset, type and number of sub-elements; the
                // trailing comma lets appendCurveStringElements append the sub-element triplets
                // straight after it.
                sdoelemInfo.append(offsetState.startingOffset + ","+elemType+","+
                        curveStringSegment.getSegmentCount()+",");
            } else
                sdoelemInfo.append(offsetState.startingOffset + ",4,"+
                        curveStringSegment.getSegmentCount()+",");
            appendCurveStringElements(curveStringSegment, ordinates, 
                    sdoelemInfo, offsetState);
            // Counts the start point's two ordinates, which appendCurveStringElements writes but
            // does not count.
            offsetState.startingOffset += 2;
        } 
    }

    private final void appendCollection( IlvMapGeometryCollection geometry, 
                                   StringBuffer elemInfo,
                                   StringBuffer ordinates,
                                   _DoubleInt offsetState )
    {
        // Appends every member in order and separates them with commas in both lists. A point
        // becomes an (offset, 1, 1) element with one x,y pair, and anything else recurses through
        // appendGeometry, which overwrites geomType; the caller therefore sets the collection type
        // afterwards. An empty collection leaves both lists empty.
        int icount = geometry.getSubElementCount();
        for( int ma = 0; ma < icount; ma++ ) {
            IlvMapGeometry part = geometry.getSubElement( ma );
            if( part instanceof IlvMapPoint ) {
                elemInfo.append( offsetState.startingOffset + ",1,1" );
                appendCoordinate( ((IlvMapPoint)part).getPoint(), ordinates );
                offsetState.startingOffset += 2;
            } else
                appendGeometry( part, elemInfo, ordinates, offsetState );
            if (ma < icount - 1) {
                ordinates    .append( "," );
                elemInfo    .append( "," );
            }
        }
    }

    private final void appendMultiArea( IlvMapMultiArea geom, 
                                   StringBuffer elemInfo,
                                   StringBuffer ordinates,
                                   _DoubleInt offsetState )
    {
        // Appends each member polygon in turn, joined by commas in both lists; a member that is
        // not an IlvMapPolygon throws IllegalArgumentException.
        int miCount = geom.getCardinal();
        for( int ma = 0; ma < miCount; ma++ ) {
            IlvMapArea area = geom.getArea( ma );
            if( !(area instanceof IlvMapPolygon ) )
                throw new IllegalArgumentException("Not a polygon geometry "+area);

            appendPolygon( (IlvMapPolygon)area, elemInfo, ordinates, offsetState );
            if (ma < miCount - 1) {
                ordinates    .append( "," );
                elemInfo    .append( "," );
            }
        }
    }

    private final void appendPolygon( IlvMapPolygon geom, 
                                   StringBuffer elemInfo,
                                   StringBuffer ordinates,
                                   _DoubleInt offsetState )
    {
        // Writes the exterior ring, then each interior ring, as separate ring elements; index 0 is
        // the exterior, and index i maps to interior ring i - 1. A null ring ends the loop early,
        // and commas follow every ring except the last.
        IlvMapRingInterface ri = null;
        int nrings = geom.getInteriorRingCount();

        // i == 0 --> outer ring
        for( int i = 0 ; i < nrings + 1; i++ ) {
            if( i == 0  ) {
                ri = geom.getExteriorRing();
            } else {
                ri = geom.getInteriorRing( i - 1 );
            }
            if( ri == null ) 
               break;
               
            if( ri instanceof IlvMapSegmentRing ) {
                // The outline is appended as a ring segment, flagged exterior only for index 0;
                // under ordered rings that flag decides between 1003 and 2003.
                IlvMapSegmentString ss = (IlvMapSegmentString)ri.getOutline();
                appendSegment( ss, ordinates, elemInfo, offsetState, true, i == 0 ? true : false );
            } else if( ri instanceof IlvMapCircularRing ) {
                IlvMapCircle circle = (IlvMapCircle)ri.getOutline();
                // add to SDO ElementInfo
                StringBuffer sdoelem = new StringBuffer( 32 );
                // The circle's triplet is written here with the right exterior or interior type
                // and interpretation 4. appendCircle puts its own triplet into the scratch
                // sdoelem, which is dropped, and supplies the three points and the advance of 6.
                elemInfo.append( offsetState.startingOffset );
                if( using816 && usingOrderedRings ) {
                    // exterior (1003) or interior (2003) polygon ring
                    if( i == 0 ) elemInfo.append( ",1003,4" );
                    else elemInfo.append( ",2003,4" );
                }
                else {
                    // polygon ring
                    elemInfo.append( ",3,4" );
                }
                appendCircle( circle, sdoelem, ordinates, offsetState );
            } else
                throw new IllegalArgumentException("Unknown ring");
            if( i < nrings ) {
                elemInfo.append( "," );
                ordinates.append( "," );
            }
        }

    }

    private final void appendMultiCurve( IlvMapMultiCurve geom,
                                         StringBuffer elemInfo,
                                         StringBuffer ordinates,
                                         _DoubleInt offsetState )
    {
        // Each curve is appended as a line element, not a ring, so the exterior flag passed to
        // appendSegment has no effect; commas separate the curves in both lists.
        int count = geom.getCardinal();
        for( int a = 0; a < count; a++ ) {
            IlvMapCurve curve = geom.getCurve( a );
            if( curve instanceof IlvMapSegment )
                appendSegment( (IlvMapSegment)curve, ordinates, elemInfo, offsetState, false, true );
            else
                throw new IllegalArgumentException("Not an IlvMapSegment");
            if (a < count - 1) {
                ordinates .append( "," );
                elemInfo     .append ( "," );
            }

        }
    }

    /**
     * A single (offset, 2, 1) element of straight segments: three points at offset 1 give the
     * triplet 1,2,1 and move the offset to 7.
     */
    private final void appendLineString( IlvMapLineString geometry, 
                                   StringBuffer elemInfo,
                                   StringBuffer ordinates,
                                   _DoubleInt offsetState )
    {
        // Add to SDO_ELEM_INFO array
        elemInfo.append(offsetState.startingOffset);
        elemInfo.append(",2,1");

        // Set ordinates
        appendLineCoords( geometry, ordinates, true );
            
        offsetState.startingOffset += geometry.getPointCount() * 2 ;
    }

    private final void appendArcString( IlvMapArcString geometry, 
                                  StringBuffer elemInfo,
                                  StringBuffer ordinates,
                                  _DoubleInt offsetState )
    {
        // An empty arc string is rejected, since appendArcStringElements would write nothing and
        // leave both arrays empty. Two arcs at offset 1 give the triplet 1,2,2 and 10 ordinates,
        // and the offset becomes 1 + 8 + 2 = 11.
        if( geometry.getSegmentCount() == 0 ) {
            throw new IllegalArgumentException( "The arc string has no segments" );
        }
        // Set ordinates
        appendArcStringElements( geometry, ordinates, elemInfo, offsetState, true );
        // Account for the two ordinates of the start point.
        offsetState.startingOffset += 2;
    }
                        
    private final void appendCurveString( IlvMapCurveString geometry, 
                                    StringBuffer elemInfo,
                                    StringBuffer ordinates,
                                    _DoubleInt offsetState )
    {
        int curvecount = geometry.getSegmentCount();
        if( curvecount == 0 ) 
            throw new IllegalArgumentException( "The curve string has no segments" );

        // Writes the compound line header, offset, 4 and the segment count, followed by one
        // triplet per segment from appendCurveStringElements; the +2 afterwards counts the start
        // point.
        elemInfo.append( offsetState.startingOffset + ",4,"+curvecount+"," );
        // Set ordinates
        appendCurveStringElements(geometry, ordinates, elemInfo, offsetState);
    
        offsetState.startingOffset += 2;

    }
    private final void appendCircle( IlvMapCircle circle, 
                               StringBuffer elemInfo,
                               StringBuffer ordinates,
                               _DoubleInt offsetState )
    {
        // Describes the circle by three points on its circumference, the form that interpretation
        // 4 expects: east, west and north of the centre. The element type is 1003 under ordered
        // rings and 3 otherwise, so the circle is always an exterior ring. Centre (10,20) with
        // radius 5 gives 15.0,20.0,5.0,20.0,10.0,25.0 and advances the offset by 6.
        elemInfo.append( offsetState.startingOffset );
        if( using816 && usingOrderedRings ) 
            elemInfo.append( ",1003,4" );
        else 
            elemInfo.append( ",3,4" );
    
        IlvCoordinate pt = circle.getCenter();
        double rad = circle.getRadius();
    
        // cl walks from the centre: +rad to the east point, -2*rad to the west point, then back
        // +rad and up +rad to the north point, and each point is copied before cl moves on.
        IlvCoordinate cl    = new IlvCoordinate( pt.x, pt.y );
        cl.x = cl.x + rad;
        IlvCoordinate cur0 = new IlvCoordinate( cl.x, cl.y );
        cl.x = cl.x - 2 * rad;
        IlvCoordinate cur1 = new IlvCoordinate( cl.x, cl.y );
        cl.x = cl.x + rad;
        cl.y = cl.y + rad;
        IlvCoordinate cur2 = new IlvCoordinate( cl.x, cl.y );
    
        appendCoordinate( cur0, ordinates );
        ordinates.append(",");
        appendCoordinate( cur1, ordinates );
        ordinates.append(",");
        appendCoordinate( cur2, ordinates );
        offsetState.startingOffset += 6;
        cl = cur0 = cur1 = cur2 = null;
    }

    private final void appendMultiPoint( IlvMapMultiPoint geometry,
                                   StringBuffer elemInfo,
                                   StringBuffer ordinates,
                                   _DoubleInt offsetState )
    {
        // One point-cluster element whose interpretation is the number of points, so 3 points at
        // offset 1 give 1,1,3 and 6 ordinates, moving the offset to 7.
        elemInfo.append( offsetState.startingOffset + ",1,"+geometry.getPointCount() );
        appendMultiPointCoords( geometry, ordinates, true );
        offsetState.startingOffset += geometry.getPointCount() * 2;
    }

    private final void appendPoint( IlvMapPoint geometry, 
                              StringBuffer elemInfo,
                              StringBuffer ordinates,
                              _DoubleInt offsetState )
    {
        // Writes a complete SDO_GEOMETRY constructor rather than ordinates: the point goes into
        // SDO_POINT_TYPE with a NULL z, the element-info and ordinate arguments are NULL, and
        // elemInfo and offsetState stay untouched. The bounds still widen.
        IlvCoordinate p = geometry.getPoint();
        ordinates.append( "MDSYS.SDO_GEOMETRY(" );
        ordinates.append( using816 ? 2001 : 1 );
        double x = p.x, y = p.y;
        ordinates.append( ",NULL,MDSYS.SDO_POINT_TYPE("+x+","+y+",NULL),NULL,NULL)" );

        if (x > maxX)
            maxX = x;
        else if (x < minX)
            minX = x;
        if (y > maxY)
            maxY = y;
        else if (y < minY)
            minY = y;
    }
    /**
     * Creates the spatial index of a table, replacing any existing one, and
     * tunes some of its parameters.
     * @param level indicates the hierarchical level for the index.
     * @param numTiles indicates the optimum number of tiles to use in the index
     * @param indexName is the name of the index
     * @param tableName is the name of the table containing data.
     * @param columnName is the name of the column containing data.
     * @param maxLevel indicates the stopping condition for index creation.
     * @param commitInterval indicates the number of iterations after which the disk
     * is forced to be updated.
     * @param layerGType indicates the type of data contained in the document
     * @param tablespace is used by the create index to create the table
     * @param initial is used by the create index to create the table.
     * @param next is used by the create index to create the table.
     * @param minExtents is used by the create index to create the table
     * @param maxExtents is used by the create index to create the table
     * @param pctIncrease is used by the create index to create the table
     * @param btreeInitial is used by the create index to create the table
     * @param btreeNext is used by the create index to create the table
     * @param btreePctIncrease is used by the create index to create the table

     * @exception SQLException Thrown an exception if the creation of the index
     * on the specified table failed.
     */
     
    public final void populateIndexes(int level, 
                                int numTiles, 
                                String indexName, 
                                String tableName, 
                                String columnName,
                                int maxLevel, 
                                int commitInterval,
                                String layerGType, 
                                String tablespace, 
                                String initial, 
                                String next, 
                                int minExtents, 
                                int maxExtents, 
                                int pctIncrease,
                                String btreeInitial,
                                String btreeNext, 
                                int btreePctIncrease) throws SQLException {
                                
    	// Removes previous index metadata and any existing index, then creates a spatial index and
    	// commits. The tableName argument names the indexed table and hides the field of the same
    	// name.
    	String checkMetaData = null;
                    
        indexName = new String(indexName);
        // Metadata rows are found by a LIKE match on the object part of indexName inside
        // SDO_INDEX_TABLE, but they are deleted by exact sdo_index_name, so only rows named
        // exactly indexName as given are removed.
        if(using816)
            checkMetaData = "select * from USER_SDO_INDEX_METADATA where " + 
                            "SDO_INDEX_TABLE like '%" + 
                            IlvObjectSDOUtil.getObjectPart(indexName) + "%'";
        else
            checkMetaData = "select * from SDO_INDEX_METADATA where " + 
                            "SDO_INDEX_TABLE like '%" + 
                            IlvObjectSDOUtil.getObjectPart(indexName) + "%'";

        ResultSet rs = queryHandler.executeQuery(checkMetaData);
        if (rs.next()) { // Existing index meta data.
            if (using816)
                queryHandler.executeQuery("delete from user_sdo_index_metadata " + 
                                          "where sdo_index_name = '" + 
                                          indexName + "'\n");
            else
                queryHandler.executeQuery("delete from sdo_index_metadata where " + 
                                          "sdo_index_name = '" + indexName + "'\n");
        }
        rs.close();

        // The index itself is looked up in ALL_OBJECTS by owner and exact object name, and it is
        // dropped if present so the create below does not collide with it.
        String checkTableIndex = 
            "select * from ALL_OBJECTS where object_type = 'INDEX' AND owner = '" + 
            ownerName + "' AND object_name = '" + indexName + "'" +"\n";
        rs = queryHandler.executeQuery(checkTableIndex);
        if (rs.next()) {
            String deleteIndex = "drop index " + indexName + "\n";
            queryHandler.executeQuery(deleteIndex);
        }
        rs.close();

        String query = "create index " + indexName + " on " + tableName +
            "(" + columnName + ") \n indextype is mdsys.spatial_index ";
        boolean parameters = false;
        // Each optional value has a sentinel meaning absent: 0 or less for level, numTiles and
        // maxLevel, -1 for the other numbers, and null for strings. Any present value opens a
        // parameters(' clause.
        if (level > 0 
            || numTiles > 0 
            || maxLevel > 0 
            || commitInterval != -1
            || layerGType != null
            || tablespace != null
            || initial != null
            || next != null
            || minExtents != -1
            || maxExtents != -1
            || pctIncrease != -1
            || btreeInitial != null
            || btreeNext != null 
            || btreePctIncrease != -1)
            parameters = true;
        if (parameters)
            query += "parameters('";
        // Only sdo_level is written without a leading comma; every other entry starts with ", ".
        if (level > 0) 
            query += "sdo_level = " + level;
        if (numTiles > 0) 
            query += ", sdo_numtiles = " + numTiles;
       if (maxLevel > 0) 
            query += ", sdo_maxlevel = " + maxLevel;
        if (commitInterval != -1)
            query += ", sdo_commit_interval = " + commitInterval;
        if (layerGType != null)
            query += ", layer_gtype = " + layerGType;
        if (tablespace != null)
            query += ", tablespace = " + tablespace;
       if (initial != null)
            query += ", initial = " + initial;
        if (next != null)
            query += ", next = " + next;
        if (minExtents != -1)
            query += ", minextents = " + minExtents;
        if (maxExtents != -1)
            query += ", maxextents = " + maxExtents;
        if (pctIncrease != -1)
            query += ", pctincrease = " + pctIncrease;
        if (btreeInitial != null)
            query += ", btree_initial = " + btreeInitial;
        if (btreeNext != null)
            query += ", btree_next = " + btreeNext;
        if (btreePctIncrease != -1)
            query += ", btree_pctincrease = " + btreePctIncrease;
        // Removes the comma left behind when sdo_level is absent: with only numTiles 8 set,
        // parameters(', sdo_numtiles = 8 becomes parameters('sdo_numtiles = 8, and the closing ')
        // follows.
        query = query.replace("parameters(', ", "parameters('");
        if (parameters)
            query += "')\n";
        // The commit covers the metadata delete and the new index, and it also covers any feature
        // rows still pending, since they share the transaction.
        queryHandler.executeQuery(query);
        queryHandler.commit();
    }
    /**
     * Passes sentinels for every tuning value, so only level and numTiles can add parameters.
     */
    public final void populateIndexes(int level, 
                                int numTiles, 
                                String indexName, 
                                String tableName, 
                                String columnName )throws SQLException {
            populateIndexes(level, numTiles, indexName, tableName, columnName,
                            0, -1, null, null, null, null, -1, -1, -1, null, null, -1);
    }
    /**
     * When all the data are forwarded to the database on must close the 
     * writer. This replaces the geometry metadata of the table with the
     * current bounds, commits and releases the query handler.
     * @param tolerance Specifies the tolerance for the SDO_GEOMETRY.
     * @param SRID Specifies the SRID written in the metadata, or null.
     * @exception SQLException Thrown an exception if the closure of the table
     * failed.
     */
    public final void close(double tolerance, 
                      Long SRID ) throws SQLException
    {
        String query = "";
        boolean table_exists = true;

        ResultSet rs = null;
        // The metadata table must exist for the owner before anything is deleted; otherwise an
        // SQLException is thrown and nothing changes.
        table_exists = IlvObjectSDOUtil.CheckMetadataTableExistence( connection, ownerName );

        if(!table_exists)
            throw new SQLException("The metadata table is missing.");

        // Both dimensions get the accumulated bounds and the same tolerance. With X bounds
        // -1.0..12.5 and tolerance 1.0E-10, the first entry reads MDSYS.SDO_DIM_ELEMENT('X',
        // -1.0,12.5, 1.0E-10).
        String arrayS1 = "MDSYS.SDO_DIM_ARRAY( MDSYS.SDO_DIM_ELEMENT('"
          + xDimName + "', " + minX + "," + maxX + ", " + tolerance + ")," 
   + "MDSYS.SDO_DIM_ELEMENT('" + yDimName + "', " + minY + ","+ maxY + ", " + tolerance + "))" ;
        // Delete the previous values.

        if(using816)
            query = "delete from USER_SDO_GEOM_METADATA where TABLE_NAME = '"+
                    tableName.toUpperCase() + "'\n";
        else
            query = "delete from "+ownerName+".SDO_GEOM_METADATA where "+
                "TABLE_NAME = '" + tableName.toUpperCase() + "'\n";
        // The table's old row is deleted first, so only the row inserted below remains for it.
        queryHandler.executeQuery(query).close();
        // Then Insert the new ones.
        if(using816) {
        	// USER_SDO_GEOM_METADATA takes a fourth value, the SRID or NULL; the older owner table
        	// has only three columns, so the SRID is not written there.
        	final String arrayS;
        	if( SRID == null ) {
        		arrayS = "NULL";
        	} else
        		arrayS= SRID.toString();
        	
            query = "insert into " +"USER_SDO_GEOM_METADATA "
                + " values ('" + tableName + "', '" + geometryColumn + 
                "', " + arrayS1 + ", "+arrayS+")\n";
        } else {
            query = "insert into " +ownerName+".SDO_GEOM_METADATA " 
                + " values ('" + tableName + "', '" + geometryColumn + 
                "', " + arrayS1 + ")\n";
        }
        rs = queryHandler.executeQuery(query);
        rs.close();
        // One commit covers the metadata change and every uncommitted feature insert; disposing
        // the handler afterwards ends the writer's use of the database.
        connection.commit();
        queryHandler.dispose();
    }


}
