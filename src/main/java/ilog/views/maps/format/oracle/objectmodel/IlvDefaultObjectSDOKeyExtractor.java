/*
 * Takes each row's key from one named column; only the column name is saved and read back.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Takes the key of a row from one of its columns.
 */
public class IlvDefaultObjectSDOKeyExtractor implements IlvObjectSDOKeyExtractor {
    private final String column;

    /**
     * @param column the name of the column holding the key.
     */
    public IlvDefaultObjectSDOKeyExtractor(String column) {
        this.column = column;
    }

    public IlvDefaultObjectSDOKeyExtractor(IlvInputStream stream) throws IlvReadFileException {
        column = stream.readString("column");
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("column", column);
    }

    public Object extractKey(ResultSet resultSet) throws SQLException {
        // Reads by name from the current row, so the result set must be on a row; the key has
        // whatever Java type the driver gives the column.
        return resultSet.getObject(column);
    }

    public boolean isPersistent() {
        return true;
    }
}
