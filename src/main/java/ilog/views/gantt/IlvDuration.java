/*
 * Wraps a count of milliseconds, and add and multiply build new instances, so a duration never
 * changes. equals, hashCode and compareTo all look only at that count, so they agree with one
 * another.
 */
package ilog.views.gantt;

import java.io.Serializable;

/**
 * An immutable length of time, measured in milliseconds.
 */
public final class IlvDuration implements Comparable, Serializable
{
    /** One minute. */
    public static final IlvDuration ONE_MINUTE = new IlvDuration(60000L);
    /** One hour. */
    public static final IlvDuration ONE_HOUR = new IlvDuration(3600000L);
    /** One day. */
    public static final IlvDuration ONE_DAY = new IlvDuration(86400000L);
    /** One week. */
    public static final IlvDuration ONE_WEEK = new IlvDuration(604800000L);

    private final long millis;

    /**
     * Creates a duration of the given number of milliseconds.
     */
    public IlvDuration(long millis)
    {
        this.millis = millis;
    }

    /**
     * Returns the length of this duration in milliseconds.
     */
    public long getMillis()
    {
        return millis;
    }

    /**
     * Returns the sum of this duration and <code>duration</code>.
     */
    public IlvDuration add(IlvDuration duration)
    {
        // Uses plain long addition, so an overflow wraps around without an error; for example,
        // ONE_DAY.add(ONE_HOUR) gives 90000000 ms.
        return new IlvDuration(millis + duration.millis);
    }

    /**
     * Returns this duration multiplied by <code>factor</code>.
     */
    public IlvDuration multiply(int factor)
    {
        // For example, ONE_DAY.multiply(7) equals ONE_WEEK at 604800000 ms; an overflow wraps
        // around as in add.
        return new IlvDuration(millis * factor);
    }

    /**
     * Compares the lengths of two durations.
     */
    public int compareTo(Object other)
    {
        // A non-duration argument throws ClassCastException, and null throws NullPointerException.
        long m = ((IlvDuration)other).millis;
        // Comparing directly avoids the overflow that subtracting two longs could cause.
        return millis < m ? -1 : (millis == m ? 0 : 1);
    }

    public boolean equals(Object other)
    {
        return other instanceof IlvDuration && ((IlvDuration)other).millis == millis;
    }

    public int hashCode()
    {
        // Folds the high 32 bits into the low ones, the same formula as Long.hashCode.
        return (int)(millis ^ (millis >>> 32));
    }

    public String toString()
    {
        // For example, ONE_MINUTE prints as ilog.views.gantt.IlvDuration[60000 ms].
        return getClass().getName() + "[" + millis + " ms]";
    }
}
