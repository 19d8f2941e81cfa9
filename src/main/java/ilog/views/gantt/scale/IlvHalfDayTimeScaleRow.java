/*
 * A row whose cells are half days: previousUnitTime floors a date to the start of its AM or PM
 * half, incrementTime adds one AM_PM unit, and the "a" pattern labels each cell.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class IlvHalfDayTimeScaleRow extends IlvBasicTimeScaleRow{
    // コンストラクタ
    public IlvHalfDayTimeScaleRow()
    {
        setFormatString("a");
    }

    // 半日で切り捨て
    public Date previousUnitTime(Date date) {
        Calendar calendar = calendar(date);
        IlvCalendarUtil.halfDayFloor(calendar);
        return calendar.getTime();
    }

    protected Date incrementTime(Date date) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.AM_PM, 1);
        return calendar.getTime();
    }
}
