/*
 * Holds a start and an end date as a value with equality, hashing, cloning and an overlap test;
 * the duration is derived from the dates, not stored.
 */
package ilog.views.gantt;

import java.io.Serializable;
import java.util.Date;

/**
 * A time interval, given by its start and end dates.
 */
public class IlvTimeInterval implements Cloneable, Serializable
{
    private Date start;
    private Date end;

    /**
     * Creates an interval from <code>start</code> to <code>end</code>.
     */
    public IlvTimeInterval(Date start, Date end)
    {
        setInterval(start, end);
    }

    /**
     * Creates an interval that begins at <code>start</code> and lasts
     * <code>duration</code>.
     */
    public IlvTimeInterval(Date start, IlvDuration duration)
    {
        // The end is the start plus the duration in milliseconds: a start at 1000 ms and a 500 ms
        // duration give an end at 1500 ms.
        this(start, new Date(start.getTime() + duration.getMillis()));
    }

    /**
     * Returns the start date.
     */
    public Date getStart()
    {
        return start;
    }

    /**
     * Returns the end date.
     */
    public Date getEnd()
    {
        return end;
    }

    /**
     * Returns the length of the interval.
     */
    public IlvDuration getDuration()
    {
        return new IlvDuration(end.getTime() - start.getTime());
    }

    /**
     * Sets the start and end dates.
     */
    public void setInterval(Date start, Date end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns <code>true</code> if the two intervals share some time.
     */
    public boolean overlaps(IlvTimeInterval interval)
    {
        // Strict on both sides, so intervals that only touch do not overlap: for [0,10] and
        // [10,20], 0 is before 20 but 10 before 10 is false.
        return start.before(interval.end) && interval.start.before(end);
    }

    public Object clone()
    {
        try {
            // Object.clone copies the fields only, so the clone shares the same Date objects.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof IlvTimeInterval))
            return false;
        IlvTimeInterval interval = (IlvTimeInterval)other;
        return start.equals(interval.start) && end.equals(interval.end);
    }

    public int hashCode()
    {
        // Built from the same two dates as equals, so equal intervals hash alike.
        return start.hashCode() ^ end.hashCode();
    }

    public String toString()
    {
        return getClass().getName() + "[" + start + "," + end + "]";
    }
}
