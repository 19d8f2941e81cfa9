/*
 * Checks calendar floors that truncate a Calendar in place to the start of its week, minute, half
 * day, month or year. at() builds UTC Gregorian calendars whose weeks start on Monday, so the
 * expected dates do not depend on the machine's zone or locale. The tests pick dates that cross
 * month, year and leap-day boundaries.
 */
package ilog.views.util.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class IlvCalendarUtilTest
{
    private static Calendar at(int year, int month, int day, int hour, int minute, int second)
    {
        // UTC has no daylight-saving shifts, so the compared instants are exact.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing first zeroes the milliseconds and the other fields, so getTime comparisons
        // match exactly.
        c.clear();
        // The week floors are expected to go back to this day.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(year, month, day, hour, minute, second);
        return c;
    }

    /** 31 December 2024, 23:59:42.123, a Tuesday. */
    private static Calendar newYearsEve()
    {
        Calendar c = at(2024, Calendar.DECEMBER, 31, 23, 59, 42);
        // The added milliseconds check that each floor clears them too.
        c.set(Calendar.MILLISECOND, 123);
        return c;
    }

    @Test
    void weekFloorCrossesMonthAndYearBoundaries()
    {
        // Friday 1 March 2024 lies in the week that began on Monday 26 February.
        Calendar c = at(2024, Calendar.MARCH, 1, 17, 5, 0);
        IlvCalendarUtil.weekFloor(c);
        // 2024 is a leap year, so the days back from Friday 1 March are 29, 28, 27 and then Monday
        // 26 February.
        assertEquals(at(2024, Calendar.FEBRUARY, 26, 0, 0, 0).getTime(), c.getTime());

        // Wednesday 1 January 2025 lies in the week that began on Monday 30 December 2024.
        c = at(2025, Calendar.JANUARY, 1, 9, 30, 0);
        IlvCalendarUtil.weekFloor(c);
        assertEquals(at(2024, Calendar.DECEMBER, 30, 0, 0, 0).getTime(), c.getTime());
    }

    @Test
    void floorsTruncateToTheStartOfTheirUnit()
    {
        Calendar c = newYearsEve();
        IlvCalendarUtil.minuteFloor(c);
        assertEquals(at(2024, Calendar.DECEMBER, 31, 23, 59, 0).getTime(), c.getTime());

        c = newYearsEve();
        // 23:59 is in the afternoon, so the floor is 12:00 of the same day.
        IlvCalendarUtil.halfDayFloor(c);
        assertEquals(at(2024, Calendar.DECEMBER, 31, 12, 0, 0).getTime(), c.getTime());

        c = newYearsEve();
        IlvCalendarUtil.monthFloor(c);
        assertEquals(at(2024, Calendar.DECEMBER, 1, 0, 0, 0).getTime(), c.getTime());

        c = newYearsEve();
        IlvCalendarUtil.yearFloor(c);
        assertEquals(at(2024, Calendar.JANUARY, 1, 0, 0, 0).getTime(), c.getTime());
    }
}
