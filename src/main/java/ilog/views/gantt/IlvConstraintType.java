/*
 * The four types are built once from two flags that say which end of each activity is linked, and
 * the private constructor keeps the count at four. get maps a pair of flags back to its constant.
 * readResolve uses get, so deserializing yields the shared constant and comparisons with == stay
 * valid.
 */
package ilog.views.gantt;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The type of a constraint: which end of the "from" activity is linked to
 * which end of the "to" activity. There are exactly four instances, which
 * can be compared with <code>==</code>.
 */
public final class IlvConstraintType implements Serializable
{
    /** The "to" activity cannot start before the "from" activity starts. */
    public static final IlvConstraintType START_START = new IlvConstraintType(true, true, "Start-Start");
    /** The "to" activity cannot end before the "from" activity starts. */
    public static final IlvConstraintType START_END = new IlvConstraintType(true, false, "Start-End");
    /** The "to" activity cannot start before the "from" activity ends. */
    public static final IlvConstraintType END_START = new IlvConstraintType(false, true, "End-Start");
    /** The "to" activity cannot end before the "from" activity ends. */
    public static final IlvConstraintType END_END = new IlvConstraintType(false, false, "End-End");

    /**
     * True means the start of the "from" activity and false its end; toStart does the same for the
     * "to" activity.
     */
    private final boolean fromStart;
    private final boolean toStart;
    private final String name;

    private IlvConstraintType(boolean fromStart, boolean toStart, String name)
    {
        this.fromStart = fromStart;
        this.toStart = toStart;
        this.name = name;
    }

    /**
     * Returns the type that links the start (<code>true</code>) or end
     * (<code>false</code>) of the "from" activity to the start or end of
     * the "to" activity.
     */
    public static IlvConstraintType get(boolean fromStart, boolean toStart)
    {
        // For example, get(false, true) gives END_START.
        if (fromStart)
            return toStart ? START_START : START_END;
        return toStart ? END_START : END_END;
    }

    /**
     * Returns the name of the type, as written in SDXL files ("End-Start"...).
     */
    public String toString()
    {
        return name;
    }

    private Object readResolve() throws ObjectStreamException
    {
        // The name is not read here; the two flags alone pick the shared instance.
        return get(fromStart, toStart);
    }
}
