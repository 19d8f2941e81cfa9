package ilog.views.gantt;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A utility class for manipulating {@link ilog.views.gantt.IlvTimeInterval time intervals} against an
 * implementation of the {@link ilog.views.gantt.IlvTimeScrollable} interface.
 */
public class IlvTimeScrollUtil {

	private IlvTimeScrollUtil() {
	}

	/**
	 * Used by trimInterval in place of a null minimum or maximum visible time. Both are built in
	 * the default time zone, so their millisecond values depend on it.
	 */
	private static final Date minUnboundedDate = new GregorianCalendar(1, Calendar.JANUARY, 1).getTime();
	private static final Date maxUnboundedDate = new GregorianCalendar(9999, Calendar.DECEMBER, 31).getTime();

	/**
	 * Returns a small enough date.
	 * 
	 * @return a small enough date (year 1 January 1st)
	 */
	public static Date getMinUnboundedTime() {
		// Date is mutable, so each caller gets a copy and cannot alter the shared bound.
		return (Date) minUnboundedDate.clone();
	}
	
	/**
	 * Returns a big enough date.
	 * 
	 * @return a big enough date (year 9999 December 31st)
	 */
	public static Date getMaxUnboundedTime() {
		return (Date) maxUnboundedDate.clone();
	}

	/**
	 * Sets the interval to the maximum included within the minimum and maximum
	 * of the specified time scrollable.
	 * 
	 * @param scrollable
	 *            the time scrollable
	 * @param modifiedInterval
	 *            the interval to modify
	 */
	public static void trimInterval(IlvTimeScrollable scrollable, IlvTimeInterval modifiedInterval) {
		Date minVisibleTime = scrollable.getMinVisibleTime();
		if (minVisibleTime == null)
			minVisibleTime = minUnboundedDate;
		Date maxVisibleTime = scrollable.getMaxVisibleTime();
		if (maxVisibleTime == null)
			maxVisibleTime = maxUnboundedDate;

		// Width of the allowed window in milliseconds.
		long visibleDuration = maxVisibleTime.getTime() - minVisibleTime.getTime();

		long ganttDuration = modifiedInterval.getDuration().getMillis();
		// An interval longer than the window is shortened to the window, so it always fits.
		if (ganttDuration > visibleDuration)
			ganttDuration = visibleDuration;
		Date ganttStart = modifiedInterval.getStart();
		// The interval keeps its duration and is shifted, not cut. With min 0, max 100, start 80
		// and duration 30, the start moves to 70 and the end to 100.
		if (ganttStart.before(minVisibleTime))
			ganttStart = minVisibleTime;
		else if (ganttStart.getTime() + ganttDuration > maxVisibleTime.getTime()) {
			ganttStart = new Date(maxVisibleTime.getTime() - ganttDuration);
		}
		Date ganttEnd = new Date(ganttStart.getTime() + ganttDuration);
		modifiedInterval.setInterval(ganttStart, ganttEnd);
	}

	/**
	 * Returns an interval which is included within the minimum and maximum of
	 * the specified time scrollable.
	 * 
	 * @param scrollable
	 *            the time scrollable
	 * @param start
	 *            the start of the interval
	 * @param duration
	 *            the duration of the interval
	 * @return the trimmed interval
	 */
	public static IlvTimeInterval trimInterval(IlvTimeScrollable scrollable, Date start, IlvDuration duration) {
		// The new interval is trimmed in place and returned.
		IlvTimeInterval modifiedInterval = new IlvTimeInterval(start, duration);
		trimInterval(scrollable, modifiedInterval);
		return modifiedInterval;
	}

}
