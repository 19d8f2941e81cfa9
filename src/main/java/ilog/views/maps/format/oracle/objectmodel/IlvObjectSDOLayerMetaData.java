/*
 * Describes one layer: owner, table, geometry column, optional SRID and dimension elements. Owner
 * and geometry column can be changed later; table, SRID and dimensions cannot, though the
 * dimension array is handed out as is. metadataTableName is set neither by the constructors nor by
 * the stream and is not written, so it stays null until assigned.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The metadata of a layer, as a row of SDO_GEOM_METADATA: its table, geometry column,
 * SRID and dimensions.
 */
public class IlvObjectSDOLayerMetaData implements IlvPersistentObject {
    private String ownerName;
    private final String tableName;
    private String geometryColumnName;
    private final Long srid;
    private final IlvObjectSDODimElement[] dimElements;
    /** The metadata table the row was read from. */
    String metadataTableName;

    /**
     * @param srid the SRID, or <code>null</code> when unknown.
     */
    public IlvObjectSDOLayerMetaData(String ownerName, String tableName, String geometryColumnName,
                                     Long srid, IlvObjectSDODimElement[] dimElements) {
        this.ownerName = ownerName;
        this.tableName = tableName;
        this.geometryColumnName = geometryColumnName;
        this.srid = srid;
        this.dimElements = dimElements;
    }

    public IlvObjectSDOLayerMetaData(IlvInputStream stream) throws IlvReadFileException {
        ownerName = stream.readString("ownerName");
        tableName = stream.readString("tableName");
        geometryColumnName = stream.readString("geometryColumnName");
        String s = stream.readString("SRID");
        // The SRID is stored as text so that null survives: null reads back as null, other text
        // goes through Long.valueOf, which throws NumberFormatException if it is not a number.
        srid = s == null ? null : Long.valueOf(s);
        IlvPersistentObject[] dims = stream.readPersistentObjects("dimElements");
        dimElements = new IlvObjectSDODimElement[dims.length];
        // The stream returns plain persistent objects; arraycopy into the typed array throws
        // ArrayStoreException if one is not an IlvObjectSDODimElement.
        System.arraycopy(dims, 0, dimElements, 0, dims.length);
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("ownerName", ownerName);
        stream.write("tableName", tableName);
        stream.write("geometryColumnName", geometryColumnName);
        stream.write("SRID", srid == null ? null : srid.toString());
        stream.write("dimElements", dimElements);
    }

    /**
     * Returns the array itself, not a copy, so changes to its slots show in this metadata.
     */
    public IlvObjectSDODimElement[] getDimElements() {
        return dimElements;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getGeometryColumnName() {
        return geometryColumnName;
    }

    public void setGeometryColumnName(String geometryColumnName) {
        this.geometryColumnName = geometryColumnName;
    }

    public Long getSRID() {
        return srid;
    }
}
