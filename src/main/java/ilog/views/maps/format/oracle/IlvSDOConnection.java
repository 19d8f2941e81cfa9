/*
 * Keeps a JDBC connection and the observers to tell when it is reopened. Only the URL and user are
 * saved; a static map keyed by that pair lets every object read back with the same pair pick up
 * the connection once any one of them calls connect.
 */
package ilog.views.maps.format.oracle;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the JDBC connection of the Oracle Spatial layers. It is saved with its URL and user
 * only: once read back it has no connection until {@link #connect} restores it, which tells
 * the observers. Connections read from the same stream share the one that is restored.
 */
public class IlvSDOConnection implements IlvPersistentObject {
    /**
     * Shared by all instances; the key is the URL, a newline, then the user name.
     */
    private static final HashMap restored = new HashMap();

    private final String url;
    private final String user;
    /**
     * Null after reading until connect runs on this object or getConnection finds the pair in
     * restored.
     */
    private transient Connection connection;
    private final Vector observers = new Vector();

    /**
     * Opens a connection.
     * @param url the JDBC URL of the database.
     * @param user the user name.
     * @param password the password, not saved.
     */
    public IlvSDOConnection(String url, String user, String password) throws SQLException {
        this.url = url;
        this.user = user;
        connect(password);
    }

    /**
     * Reads a connection written by {@link #write}; it is not connected.
     */
    public IlvSDOConnection(IlvInputStream stream) throws IlvReadFileException {
        url = stream.readString("url");
        user = stream.readString("user");
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("url", url);
        stream.write("user", user);
    }

    /**
     * Opens the connection again and tells the observers that it is restored.
     */
    public void connect(String password) throws SQLException {
        // If opening fails, the exception leaves before the map or the observers are touched.
        connection = DriverManager.getConnection(url, user, password);
        restored.put(url + '\n' + user, connection);
        // An SQLException from one observer stops the loop and reaches the caller, so later
        // observers are not told.
        for (int i = 0; i < observers.size(); i++)
            ((ConnectionObserver)observers.get(i)).connectionUpdate(this, 1);
    }

    /**
     * Returns the JDBC connection, or <code>null</code> while it is not restored.
     */
    public Connection getConnection() {
        // Once found, the connection is kept in this field and the map is not consulted again.
        if (connection == null)
            connection = (Connection)restored.get(url + '\n' + user);
        return connection;
    }

    public String getUser() {
        return user;
    }

    public void addConnectionObserver(ConnectionObserver observer) {
        observers.add(observer);
    }
}
