/*
 * Routes Gantt debug messages to java.util.logging at three levels, FINE, FINER and FINEST, all
 * through one private method.
 */
package ilog.views.gantt.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logging of the Gantt classes through <code>java.util.logging</code>.
 * Each tag is the name of a logger under <code>ilog.views.gantt</code>; the
 * message parts are joined only when the level is logged.
 */
public final class Log
{
    private Log()
    {
    }

    /** Logs a call of a public method, at level FINE. */
    public static void apiPublic(String tag, Object... parts)
    {
        log(Level.FINE, tag, parts);
    }

    /** Logs a call of an internal method, at level FINER. */
    public static void apiPrivate(String tag, Object... parts)
    {
        log(Level.FINER, tag, parts);
    }

    /** Logs a trace message, at level FINEST. */
    public static void trace(String tag, Object... parts)
    {
        log(Level.FINEST, tag, parts);
    }

    private static void log(Level level, String tag, Object[] parts)
    {
        // The logger is looked up by name on every call; java.util.logging returns the same logger
        // for the same name.
        Logger logger = Logger.getLogger("ilog.views.gantt." + tag);
        // The level is checked before the parts are joined, so disabled logging costs only the
        // lookup and never calls toString on the parts.
        if (!logger.isLoggable(level))
            return;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
            b.append(parts[i]);
        logger.log(level, b.toString());
    }
}
