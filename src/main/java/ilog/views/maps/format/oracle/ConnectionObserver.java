package ilog.views.maps.format.oracle;

import java.sql.SQLException;

/**
 * Told of the changes of an {@link IlvSDOConnection}.
 */
public interface ConnectionObserver {

    /**
     * Called when <code>connection</code> changes; <code>updateFlag</code> is 1 when the
     * connection has been restored.
     */
    void connectionUpdate(IlvSDOConnection connection, int updateFlag) throws SQLException;
}
