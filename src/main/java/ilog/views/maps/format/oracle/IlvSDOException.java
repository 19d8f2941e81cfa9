/*
 * Reports Oracle Spatial errors as an IOException; the JDBC form keeps the SQLException's message
 * and the exception itself as cause.
 */
package ilog.views.maps.format.oracle;

import java.io.IOException;
import java.sql.SQLException;

/**
 * An error met while reading Oracle Spatial data.
 */
public class IlvSDOException extends IOException {

    public IlvSDOException(String message) {
        super(message);
    }

    /**
     * Wraps a JDBC error.
     */
    public IlvSDOException(SQLException cause) {
        super(cause.getMessage(), cause);
    }
}
