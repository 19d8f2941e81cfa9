package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvPersistentObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Computes the key of the graphic object of a row, so that a geometry met by several tiles is
 * loaded once.
 */
public interface IlvObjectSDOKeyExtractor extends IlvPersistentObject {

    /**
     * Returns the key of the current row of <code>resultSet</code>.
     */
    Object extractKey(ResultSet resultSet) throws SQLException;

    /**
     * Returns whether the extractor is saved with its tile loader.
     */
    boolean isPersistent();
}
