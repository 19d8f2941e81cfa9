/*
 * A time scale row whose cells are calendar weeks labeled with the week-of-year pattern "w".
 * previousUnitTime floors a date to its week start with IlvCalendarUtil, and incrementTime
 * advances one week through the inherited calendar helper.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A row composed of weeks.
 * 
 * @see IlvTimeScale
 */

public class IlvWeekTimeScaleRow
        extends IlvBasicTimeScaleRow {
    public IlvWeekTimeScaleRow() {
        setFormatString("w");
    }

    public java.util.Date previousUnitTime(Date time) {
        Calendar cal = calendar(time);
        IlvCalendarUtil.weekFloor(cal);
        return cal.getTime();
    }

    protected Date incrementTime(Date date) {
        Calendar cal = calendar(date);
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        return cal.getTime();
    }

}
