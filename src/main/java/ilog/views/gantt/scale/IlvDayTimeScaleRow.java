package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * <code>IlvDayTimeScaleRow</code> is a row displaying a scale in day intervals.
 *
 * @see ilog.views.gantt.scale.IlvTimeScaleRow
 * @see ilog.views.gantt.scale.IlvBasicTimeScaleRow
 * @see ilog.views.gantt.scale.IlvTimeScale
 * @see ilog.views.gantt.scale.IlvBasicTimeScaleRow#setFormatString
 */
public class IlvDayTimeScaleRow 
    extends IlvBasicTimeScaleRow 
{
    /**
     * Constructs a <code>IlvDayTimeScaleRow</code> with the date format 
     * <code>E dd</code>. 
     */
    public IlvDayTimeScaleRow() {
        super();
        // Abbreviated day name and two-digit day of month, such as "Mon 03"; the day name depends
        // on the locale.
        setFormatString("E dd");
    }

    public Date previousUnitTime(Date date) {
	Calendar cal = this.calendar(date);
        // The time scale's calendar is used, so day boundaries follow its time zone.
        IlvCalendarUtil.dayFloor(cal);
        return cal.getTime();
    }

    protected Date incrementTime(Date date) {
	Calendar cal = this.calendar(date);
        // Adds a calendar day rather than 24 hours; month and year rollover are handled by the
        // Calendar.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }
}
