/*
 * Static settings of the Oracle Spatial readers; the private constructor keeps the class from
 * being instantiated.
 */
package ilog.views.maps.format.oracle;

/**
 * Settings of the Oracle Spatial readers.
 */
public class IlvSDOUtil {

    private IlvSDOUtil() {
    }

    /**
     * Returns whether the SQL text sent to the database is printed: set the system property
     * <code>ilog.views.maps.format.oracle.SQLTraces</code> to <code>true</code>.
     */
    public static boolean SQLTracesEnabled() {
        // The property is read on every call, so tracing can be switched at run time.
        return Boolean.getBoolean("ilog.views.maps.format.oracle.SQLTraces");
    }
}
