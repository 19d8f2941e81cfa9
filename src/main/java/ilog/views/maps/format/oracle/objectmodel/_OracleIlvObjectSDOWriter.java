/*
 * Writer used on Oracle JDBC connections; it adds nothing to _IlvObjectSDOWriter.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The writer used on an Oracle JDBC driver.
 */
class _OracleIlvObjectSDOWriter extends _IlvObjectSDOWriter {

    _OracleIlvObjectSDOWriter(Connection conn, String layerName, String geometryColumn,
                              String xDimName, String yDimName, boolean attributes,
                              IlvAttributeInfoProperty attrib, IlvCoordinate minCorner,
                              IlvCoordinate maxCorner) throws SQLException {
        // Every argument is passed to the base writer unchanged and in the same order.
        super(conn, layerName, geometryColumn, xDimName, yDimName, attributes, attrib,
              minCorner, maxCorner);
    }
}
