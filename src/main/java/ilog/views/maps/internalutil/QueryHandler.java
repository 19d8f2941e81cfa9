/*
 * Wraps a JDBC Connection and runs each SQL string through a fresh Statement. Statements that
 * produce a result set are kept in a list until dispose closes them, which also closes their
 * result sets. Statements without one are closed at once and answered with a shared empty result
 * set. The handler never closes the connection itself.
 */
package ilog.views.maps.internalutil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Runs SQL text on a connection. Queries give their result set; other statements (DDL, DML,
 * PL/SQL blocks) give an empty one, so that every call can be closed the same way. The
 * statements of the result sets still open are closed by {@link #dispose}.
 */
public class QueryHandler {
    /**
     * A single proxy shared by all handlers. Every boolean method answers false, so next() ends a
     * read loop at once; all other methods answer null.
     */
    private static final ResultSet EMPTY = (ResultSet)Proxy.newProxyInstance(
        ResultSet.class.getClassLoader(), new Class[] { ResultSet.class },
        (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);

    private Connection connection;
    private final ArrayList statements = new ArrayList();

    public QueryHandler(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Runs <code>sql</code> and returns its result set, or an empty one when it is not a query.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        Statement statement = connection.createStatement();
        // execute returns false when the first result is an update count or nothing, as for DDL
        // and DML.
        if (!statement.execute(sql)) {
            statement.close();
            return EMPTY;
        }
        // Kept open, because closing the statement would close the result set handed to the
        // caller.
        statements.add(statement);
        return statement.getResultSet();
    }

    public void commit() throws SQLException {
        // Throws if the connection is in auto-commit mode, as JDBC specifies.
        connection.commit();
    }

    /**
     * Closes the statements of the queries run so far; the connection stays open.
     */
    public void dispose() {
        for (int i = 0; i < statements.size(); i++) {
            // A failing close is ignored so the remaining statements are still closed. The list is
            // cleared afterwards so the handler can be reused.
            try {
                ((Statement)statements.get(i)).close();
            } catch (SQLException e) {
            }
        }
        statements.clear();
    }
}
