package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Public writer that forwards every call to a delegate chosen once, at construction, from the JDBC
 * driver name.
 */
public class IlvObjectSDOWriter {

    private _IlvObjectSDOWriter   delegate;
    private boolean               usingOracle = false;

     /**
     * Creates a writer to the SDO server.
     * @param sdoConnection The connection to the SDO server.
     * @param qualifiedTableName The name of the SDO layer table. It can
     * include the owner prefix of the table.
     * @param geometryColumn Optional parameter which specifies which column
     * of the table will be used to store geometries.
     * @param gPrefix name of the prefix used to identify the longitude
     * dimension.
     * @param aPrefix name of the prefix used to identify the latitude
     * dimension.
     * @param appendRows whether the new geometries are appended to the
     * existing ones or not.
     * @exception SQLException if the connection is invalid.
     */
    public IlvObjectSDOWriter(Connection sdoConnection,
                              String qualifiedTableName,
                              String geometryColumn,
                              String gPrefix,
                              String aPrefix,
                              boolean appendRows)
            throws SQLException {
       // With no attribute descriptor and no layer bounds, each of the three trailing arguments is
       // null.
       this(sdoConnection, qualifiedTableName,
            geometryColumn,
            gPrefix, aPrefix,  appendRows, null, null, null);
    }


   /**
     * Creates a writer to the SDO server. An Oracle driver gets an
     * Oracle specific writer.
     * @param sdoConnection The connection to the SDO server.
     * @param qualifiedTableName The name of the SDO layer table. It can
     * include the owner prefix of the table.
     * @param geometryColumn Optional parameter which specifies which column
     * of the table will be used to store geometries.
     * @param gPrefix name of the prefix used to identify the longitude
     * dimension.
     * @param aPrefix name of the prefix used to identify the latitude
     * dimension.
     * @param appendRows Whether the new geometries are appended to the
     * existing ones or not.
     * @param featureAttributes Default attribute descriptor of the
     * incoming features. This parameter can be null.
     * @param minCoordinate The minimum coordinate of the layer.
     * @param maxCoordinate The maximum coordinate of the layer.
     * @exception SQLException If the connection is invalid.
     */
    public IlvObjectSDOWriter(Connection sdoConnection,
                              String qualifiedTableName,
                              String geometryColumn,
                              String gPrefix,
                              String aPrefix,
                              boolean appendRows,
                              IlvAttributeInfoProperty featureAttributes,
                              IlvCoordinate minCoordinate,
                              IlvCoordinate maxCoordinate)
            throws SQLException {
        // A case-sensitive search for "Oracle" in the driver name selects the Oracle-specific
        // writer. Any other driver gets the generic one.
        String s = sdoConnection.getMetaData().getDriverName();
        if( s.indexOf("Oracle")!=-1) {
            usingOracle = true;
            delegate = new _OracleIlvObjectSDOWriter(sdoConnection, qualifiedTableName,
                                geometryColumn,
                                gPrefix, aPrefix, appendRows, featureAttributes, minCoordinate, maxCoordinate);
        } else {
            delegate = new _IlvObjectSDOWriter(sdoConnection, qualifiedTableName,
                                geometryColumn,
                                gPrefix, aPrefix, appendRows, featureAttributes, minCoordinate, maxCoordinate);
        }
    }

    /**
     * Returns the current opened layer name.
     */
    public String getLayerName() {
        return delegate.getLayerName();
    }

    /**
     * Returns the current SDO connection.
     */
    public Connection getConnection() {
        return delegate.getConnection();
    }

     /**
     * Sets whether an ordered polygon should be used to represent
     * the Rectangle2D's.
     */
    public void setUsingOrderedRings( boolean v ) {
        // Only forwards the setting; how rectangles are then encoded is decided by the delegate.
        delegate.setUsingOrderedRings(v);
    }

    /**
     * Tests wether an ordered polygon is used to represent
     * the Rectangle2D's.
     */
    public boolean isUsingOrderedRings(  ) {
        return delegate.isUsingOrderedRings();
    }

    public boolean isCheckingStringAttributes() {
        return delegate.isCheckingStringAttributes();
    }

    public void setCheckingStringAttributes(boolean checkingStringAttributes) {
        delegate.setCheckingStringAttributes(checkingStringAttributes);
    }

    /**
     Updated the current feature attribute descriptor to the given new
     one.
     @param newAttributes The new feature attribute descriptor.
     @param oracleGType Parameters used to update the SDO_GEOM_METADATA
     on the server.
     @exception ClassNotFoundException On errors.
     @exception SQLException On errors.
     */
    public void updateFeatureAttributes(IlvFeatureAttributeProperty newAttributes,
                                        int oracleGType) throws SQLException,
    ClassNotFoundException {
        delegate.updateFeatureAttributes(newAttributes,oracleGType);
    }

    /**
     Updated a feature attribute descriptor to the given new
     one.
     @param oldAttributeName The attributes update.
     @param oldAttributeDescriptor The attributes update.
     @param newAttributeName The attributes update.
     @param newAttributeDescriptor The attributes update.
     @exception ClassNotFoundException On errors.
     @exception SQLException On errors.
     */
    public void updateFeatureAttribute(String oldAttributeName,
                                       IlvFeatureAttribute oldAttributeDescriptor,
                                       String newAttributeName,
                                       IlvFeatureAttribute newAttributeDescriptor)
        throws SQLException, ClassNotFoundException {
        delegate.updateFeatureAttribute(oldAttributeName,
                                        oldAttributeDescriptor,
                                        newAttributeName,
                                        newAttributeDescriptor);
    }

    /**
     * Pushes a IlvMapFeature into the layer table.
     * @param feature The feature to push to the layer table.
     * @param withAttributes True, if the attributes associated to this
     * feature are to be pushed as well, else false.
     * @exception ClassNotFoundException On errors.
     * @exception SQLException On errors.
     */
    public void writeFeature(IlvMapFeature feature, boolean withAttributes)
        throws SQLException, ClassNotFoundException  {
        // A null label writes the feature without associating it with any group.
        writeFeature( feature, withAttributes, null );
    }

    /**
     * Pushes a IlvMapFeature into the layer table with a label.
     * @param feature The feature to push to the layer table.
     * @param withAttributes True, if the attributes associated to this
     * feature are to be pushed as well, else false.
     * @param label this parameter associate a label to multiple features
     * @exception ClassNotFoundException on errors.
     * @exception SQLException on errors.
     */
    public void writeFeature(IlvMapFeature feature, boolean withAttributes
                            ,Long label)
        throws SQLException, ClassNotFoundException  {
        // The same label can be passed for several features to tie them together.
        delegate.writeFeature( feature, withAttributes, label  );
    }

     /**
     * Pushes a MapFeatureIterator into the layer and returns the number
     * of added features.
     * @param it The iterator to process.
     * @param withAttributes True, if attributes associated with the current
     * feature have to be pushed into the table, else false.
     * @exception Exception On errors.
     */
    public int writeFeatureIterator(IlvMapFeatureIterator it,
                                    boolean withAttributes ) throws Exception {
       // Writes without a label; the returned count comes from the delegate.
       return writeFeatureIterator(it, withAttributes,null);
    }

    /**
     * Pushes a MapFeatureIterator into the layer and returns the number
     * of added features.
     * @param it The iterator to process.
     * @param withAttributes True, if attributes associated with the current
     * feature have to be pushed into the table, else false.
     * @param label this parameter associate a label to multiple features
     * @exception Exception On errors.
     */
    public int writeFeatureIterator(IlvMapFeatureIterator it,
                                    boolean withAttributes,
                                    Long label) throws Exception {
        return delegate.writeFeatureIterator(it, withAttributes, label);
    }






    /** Computes the SDOElement and the SDO_Ordinate based on the
     * feature geometry.
     * @param feature the feature to compute.
     * @exception ClassNotFoundException if an error occures whith the
     * JDBC driver.
     * @exception SQLException on SQL statement execution errors.
     */
    protected String getSDOGeometryString(IlvMapFeature feature)
            throws ClassNotFoundException, SQLException {
        // The geometry string is built without a group label.
        return getSDOGeometryString(feature,null);
    }




    /** Computes the SDOElement and the SDO_Ordinate based on the
     * feature geometry.
     * @param feature the feature to compute.
     * @param currentGroup the label of the feature, can be null.
     * @exception ClassNotFoundException if an error occures whith the
     * JDBC driver.
     * @exception SQLException on SQL statement execution errors.
     */
    protected String getSDOGeometryString(IlvMapFeature feature, Long currentGroup)
            throws ClassNotFoundException, SQLException {
       // Builds the SDO geometry text for one feature; the label is handed to the delegate
       // unchanged.
       return delegate.getSDOGeometryString(feature,currentGroup);
    }

    /** Populates the spatial index of the table.
     * @exception SQLException on SQL statement execution errors.
     */
    public void populateIndexes(int startIndex, int endIndex,
                                String commit,
                                String longP, String latP,
                                int maxdepth,
                                int method,
                                String tablespace,
                                String initialExtent,
                                String nextExtent,
                                String pctIncrease,
                                int minExtents,
                                int maxExtents,
                                int commitInterval,
                                String btreeInitial,
                                String btreeNext,
                                int btreePctIncrease)
        throws SQLException {
         // The arguments are passed through in the same order; the delegate interprets every
         // option.
         delegate.populateIndexes(startIndex, endIndex, commit,
             longP,latP,
             maxdepth, method, tablespace, initialExtent, nextExtent, pctIncrease,
             minExtents, maxExtents, commitInterval, btreeInitial, btreeNext, btreePctIncrease);
    }

    /** Populates the spatial index of the table with default options.
     * @exception SQLException on SQL statement execution errors.
     */
    public void populateIndexes(int startIndex, int endIndex,
                                String commit,
                                String longP, String latP)
        throws SQLException {
         // Passes 0 for maxdepth, -1 for the other numeric options and null for the string
         // options. How these values are read is up to the delegate.
         populateIndexes(startIndex, endIndex, commit,
             longP,latP, 0, -1, null, null,null, null, -1, -1,-1,null,null, -1);
    }

    public void close(double geomTolerance)
    throws SQLException{
        // Closes with no group label.
        close(geomTolerance, null);
    }


    public void close(double geomTolerance, Long currentGroup)
    throws SQLException{
        // The geometry tolerance and the group label are handed to the delegate, which finishes
        // the write.
        delegate.close(geomTolerance,currentGroup);
    }
}
