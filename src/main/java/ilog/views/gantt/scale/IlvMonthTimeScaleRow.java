/*
 * A row with one cell per calendar month: previousUnitTime floors a date with monthFloor,
 * incrementTime adds one month, and the "MMM" pattern labels each cell.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class IlvMonthTimeScaleRow
    extends IlvBasicTimeScaleRow
{
    // コンストラクタ
    public IlvMonthTimeScaleRow()
    {
        setFormatString("MMM");
    }

    // 月単位に切り捨て
    public Date previousUnitTime(Date date) {
        Calendar calendar = calendar(date);
        IlvCalendarUtil.monthFloor(calendar);
        return calendar.getTime();
    }
    
    protected Date incrementTime(Date date)
    {
      Calendar calendar = calendar(date);
      calendar.add(Calendar.MONTH, 1);
      return calendar.getTime();
    }
}
