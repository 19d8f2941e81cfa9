/*
 * A row of hour cells that each span hourStep hours: previousUnitTime floors a date to the start
 * of its block, incrementTime advances by hourStep, and computeDateText labels a cell with its
 * block's start hour when the step is above one.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class IlvHourTimeScaleRow
    extends IlvBasicTimeScaleRow
{
     //させ---------------------------------------------------------------------
    // データメンバ
    //させ---------------------------------------------------------------------
    private int hourStep = 1;		// 1時間刻み

  //させ---------------------------------------------------------------------
  // コンストラクタ
  //させ---------------------------------------------------------------------
  public IlvHourTimeScaleRow()
  {
    setFormatString("HH");
    setTextPosition(3);
  }

  //させ---------------------------------------------------------------------
  // 指定した時間枠で表示
  //させ---------------------------------------------------------------------
  public void setHourStep(int hourStep)
  {
    // The step must divide 24 so that blocks line up with midnight every day; 1, 2, 3, 4, 6, 8, 12
    // and 24 pass, while 5 throws.
    if (hourStep <= 0 || hourStep > 24 || 24 % hourStep != 0)
      throw new IllegalArgumentException();
    this.hourStep = hourStep;
    invalidateDateTextCache();
  }

  // 時間枠を取得
  public int getHourStep()
  {
    return hourStep;
  }

  // 時間枠で定義された時間で日付を切り捨て
  public Date previousUnitTime(Date date)
  {
    Calendar calendar = calendar(date);
    // The block's start hour is read before the hourFloor call and then written back, so a step of
    // 4 at 14:35 gives hour 12, that is 12:00.
    int hour = hourStep * (calendar.get(Calendar.HOUR_OF_DAY) / hourStep);
    IlvCalendarUtil.hourFloor(calendar);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    return calendar.getTime();
  }

  // hour 進める
  protected Date incrementTime(Date date)
  {
    Calendar calendar = calendar(date);
    calendar.add(Calendar.HOUR_OF_DAY, hourStep);
    return calendar.getTime();
  }

  // 表示日付の文字列を作成 二時間以上の枠の場合、時間枠の初めの時間を表示
  protected String computeDateText(Date date)
  {
    if (hourStep != 1) {
        return super.computeDateText(previousUnitTime(date));
    } else {
      return super.computeDateText(date);
    }
  }
}
