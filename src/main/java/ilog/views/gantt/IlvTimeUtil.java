package ilog.views.gantt;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A utility class for date-related operations.
 */
public class IlvTimeUtil {

	/**
	 * MIN_VALUE is the epoch (1970), so dates before 1970 are earlier than it. MAX_VALUE is the
	 * largest millisecond count a long can hold.
	 */
	public static final Date MIN_VALUE = new Date(0);
	public static final Date MAX_VALUE = new Date(Long.MAX_VALUE);
	
	private IlvTimeUtil() {}

	/**
	 * Coerces a date moment from an object value.
	 * 
	 * @param value
	 *            can be a java.util.Date or a Number representing a date in
	 *            milliseconds
	 * @exception IllegalArgumentException
	 *                is thrown when the value cannot be converted to a date.
	 * @return a date
	 */
	public static Date coerce(Object value) {
		// A Date argument is returned as the same instance, not a copy.
		if (value instanceof Date)
			return (Date) value;
		// longValue truncates fractions, so 1.9 becomes 1 ms. A null value matches neither test
		// and throws, with "null" in the message.
		if (value instanceof Number)
			return new Date(((Number) value).longValue());
		throw new IllegalArgumentException("Cannot be converted to a Date: " + value);
	}

	/**
	 * Adds a duration to a time moment and returns a new date.
	 * 
	 * @param time
	 *            the time moment
	 * @param duration
	 *            the duration to add
	 * @return the result of the addition
	 */
	public static Date add(Date time, IlvDuration duration) {
		// The long sum is not range-checked. Adding a positive duration to MAX_VALUE wraps to a
		// negative time.
		return new Date(time.getTime() + duration.getMillis());
	}

	/**
	 * Subtracts a duration from a time moment and returns a new date.
	 * 
	 * @param time
	 *            the time moment
	 * @param duration
	 *            the duration to subtract
	 * @return the result of the subtraction
	 */
	public static Date subtract(Date time, IlvDuration duration) {
		// A new Date is returned; the argument is left unchanged.
		return new Date(time.getTime() - duration.getMillis());
	}

	/**
	 * Subtract a time moment from another, and returns the resulting duration.
	 * 
	 * @param time1
	 *            the date from which time2 is subtracted
	 * @param time2
	 *            the time moment subtracted from time1
	 * @return the result of the subtraction
	 */
	public static IlvDuration subtract(Date time1, Date time2) {
		// The result is negative when time1 is earlier than time2.
		return new IlvDuration(time1.getTime() - time2.getTime());
	}

	/**
	 * Returns the earliest between two date moments.
	 * 
	 * @param time1
	 *            the first date moment
	 * @param time2
	 *            the second date moment
	 * @return a date moment (time1 or time2)
	 */
	public static Date min(Date time1, Date time2) {
		// When both dates are equal, time2 is returned.
		return time1.before(time2) ? time1 : time2;
	}

	/**
	 * Returns the most recent between two date moments.
	 * 
	 * @param time1
	 *            the first date moment
	 * @param time2
	 *            the second date moment
	 * @return a date moment (time1 or time2)
	 */
	public static Date max(Date time1, Date time2) {
		// When both dates are equal, time2 is returned.
		return time1.after(time2) ? time1 : time2;
	}

	/**
	 * Modifies the Calendar by flooring such that the minute field is most
	 * significant. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#minuteFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void minuteFloor(Calendar calendar) {
		// The calendar is changed in place. This and the other floor methods return nothing.
		IlvCalendarUtil.minuteFloor(calendar);
	}

	/**
	 * Modifies the Calendar by flooring such that the hour field is most
	 * significant. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#hourFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void hourFloor(Calendar calendar) {
		IlvCalendarUtil.hourFloor(calendar);
	}

	/**
	 * Modifies the Calendar by flooring to the half day. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#halfDayFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void halfDayFloor(Calendar calendar) {
		IlvCalendarUtil.halfDayFloor(calendar);
	}

	/**
	 * Modifies the Calendar by flooring such that the day field is most
	 * significant. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#dayFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void dayFloor(Calendar calendar) {
		IlvCalendarUtil.dayFloor(calendar);
	}

	/**
	 * Modifies the Calendar by flooring such that the week field is most
	 * significant. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#weekFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void weekFloor(Calendar calendar) {
		IlvCalendarUtil.weekFloor(calendar);
	}
	
	/**
	 * Modifies the Calendar by flooring such that the month field is most
	 * significant. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#monthFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void monthFloor(Calendar calendar) {
		IlvCalendarUtil.monthFloor(calendar);
	}
	
	/**
	 * Modifies the Calendar by flooring such that the year field is most
	 * significant. Delegates to
	 * {@link ilog.views.util.time.IlvCalendarUtil#yearFloor(Calendar)}.
	 * 
	 * @param calendar
	 *            the calendar to modify
	 */
	public static void yearFloor(Calendar calendar) {
		IlvCalendarUtil.yearFloor(calendar);
	}

}
