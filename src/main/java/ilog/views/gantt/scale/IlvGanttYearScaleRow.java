/*
 * Groups years into blocks of yearStep years: previousUnitTime floors a date to the first year of
 * its block, incrementTime advances by yearStep years, and computeDateText labels a cell with its
 * block's start year when the step is above one. setYearStep rejects steps below one and
 * invalidates the cached labels.
 */
package ilog.views.gantt.scale;

import java.util.Calendar;
import java.util.Date;

class IlvGanttYearScaleRow extends IlvYearTimeScaleRow{
  //させ---------------------------------------------------------------------
  // データメンバ
  //させ---------------------------------------------------------------------
    private int yearStep = 1;

    // 年数を取得
    public int getYearStep()
    {
      return yearStep;
    }

    // 年数で切り捨て
    public Date previousUnitTime(Date date)
    {
      Calendar calendar = getTimeScale().getCalendar(date);
      Calendar ncalendar = getTimeScale().getCalendar();
      ncalendar.clear();
      // Integer division floors the year to a multiple of yearStep, so a step of 10 turns 1997
      // into January 1, 1990 at midnight.
      ncalendar.set((calendar.get(Calendar.YEAR) / yearStep) * yearStep, Calendar.JANUARY, 1, 0, 0);
      return ncalendar.getTime();
    }

    protected Date incrementTime(Date date)
    {
      Calendar calendar = getTimeScale().getCalendar(date);
      calendar.add(Calendar.YEAR, yearStep);
      return calendar.getTime();
    }
    
    // 年数で表示
    protected String computeDateText(Date date)
    {
        if (yearStep != 1) {
            return super.computeDateText(previousUnitTime(date));
        } else {
            return super.computeDateText(date);
        }
    }

    // 年数を設定
    public void setYearStep(int yearStep)
    {
    	if (yearStep < 1) throw new IllegalArgumentException();
    	this.yearStep = yearStep;
    	invalidateDateTextCache();
    }
}
