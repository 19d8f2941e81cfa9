package ilog.views.maps.format.oracle;

/**
 * Settings of the Oracle Spatial readers.
 */
public class IlvSDOUtil {
    private static boolean traces = false;

    private IlvSDOUtil() {
    }

    /**
     * Returns whether the SQL text sent to the database is printed.
     */
    public static boolean SQLTracesEnabled() {
        return traces;
    }

    /**
     * Sets whether the SQL text sent to the database is printed.
     */
    public static void SetSQLTracesEnabled(boolean enabled) {
        traces = enabled;
    }
}
