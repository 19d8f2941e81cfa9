/*
 * Static helpers for java.util.Calendar: picking the earlier or later of two Dates, and floor
 * operations that truncate a calendar in place. Each coarser floor sets its own field and then
 * calls the next finer one, down to minuteFloor. For example, dayFloor zeroes the hour, hourFloor
 * the minute, and minuteFloor the second and millisecond.
 */
package ilog.views.util.time;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers. Each floor method truncates the calendar in place to the start of the unit
 * that contains it.
 */
public class IlvCalendarUtil
{
    private IlvCalendarUtil()
    {
    }

    /**
     * Returns the earlier of two dates; time2 when they are equal.
     */
    public static Date min(Date time1, Date time2)
    {
        return time1.before(time2) ? time1 : time2;
    }

    /**
     * Returns the later of two dates; time2 when they are equal.
     */
    public static Date max(Date time1, Date time2)
    {
        return time1.after(time2) ? time1 : time2;
    }

    /**
     * Clears the seconds and milliseconds.
     */
    public static void minuteFloor(Calendar calendar)
    {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Reading the time makes the calendar recompute from the fields set above, so the
        // truncation takes effect before the caller or a following get or add uses it.
        calendar.getTimeInMillis();
    }

    /**
     * Moves the calendar to the start of its hour.
     */
    public static void hourFloor(Calendar calendar)
    {
        calendar.set(Calendar.MINUTE, 0);
        minuteFloor(calendar);
    }

    /**
     * Moves the calendar to midnight or noon, whichever last precedes it.
     */
    public static void halfDayFloor(Calendar calendar)
    {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Example: 15:40 becomes 12:40 here and then 12:00 after hourFloor; 09:40 becomes 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, hour < 12 ? 0 : 12);
        hourFloor(calendar);
    }

    /**
     * Moves the calendar to the start of its day.
     */
    public static void dayFloor(Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        hourFloor(calendar);
    }

    /**
     * Moves the calendar to the start of its week, as the calendar's first day of the week
     * defines it.
     */
    public static void weekFloor(Calendar calendar)
    {
        dayFloor(calendar);
        // Counts the days since the first day of the week, kept in 0..6 by adding 7 before the
        // modulo. A Wednesday (4) with Monday (2) first gives 2; a Sunday (1) gives 6, so Sunday
        // 00:00 moves back six days to Monday.
        int days = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -days);
    }

    /**
     * Moves the calendar to the start of its month.
     */
    public static void monthFloor(Calendar calendar)
    {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dayFloor(calendar);
    }

    /**
     * Moves the calendar to the start of its year.
     */
    public static void yearFloor(Calendar calendar)
    {
        // getActualMinimum gives the calendar's first month, so the result is day 1 of that month
        // at 00:00.
        calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
        monthFloor(calendar);
    }
}
