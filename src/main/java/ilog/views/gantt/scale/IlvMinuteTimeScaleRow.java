/*
 * A row of minute cells that each span minuteStep minutes: previousUnitTime floors a date to the
 * start of its block, incrementTime adds stepDuration, and computeDateText labels a cell with its
 * block's start when the step is above one. setMinuteStep keeps minuteStep and stepDuration
 * consistent and invalidates the cached labels.
 */
package ilog.views.gantt.scale;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class IlvMinuteTimeScaleRow
    extends IlvBasicTimeScaleRow
{
//させ---------------------------------------------------------------------
    // データメンバ
    //させ---------------------------------------------------------------------
    private int minuteStep = 1;		// 1分刻み
    /**
     * The length of one cell, minuteStep times one minute, is kept in line with minuteStep by
     * setMinuteStep.
     */
    private IlvDuration stepDuration;
  //させ---------------------------------------------------------------------
    // コンストラクタ
    //させ---------------------------------------------------------------------
    public IlvMinuteTimeScaleRow()
    {
        stepDuration = IlvDuration.ONE_MINUTE;
        setFormatString("mm");
        setTextPosition(3);
    }

    //させ---------------------------------------------------------------------
    // 指定した分枠で表示 0 以下や 60の約数以外の数字を入れた場合、IllegalArgumentException
    //させ---------------------------------------------------------------------
    public void setMinuteStep(int minuteStep)
    {
      // The step must divide 60 so that blocks start on the hour; 1, 5, 15 and 30 pass, while 0 or
      // 7 throws.
      if (minuteStep <= 0 || minuteStep > 60 || 60 % minuteStep != 0)
        throw new IllegalArgumentException();
      this.minuteStep = minuteStep;
      stepDuration = IlvDuration.ONE_MINUTE.multiply(this.minuteStep);
      invalidateDateTextCache();
    }

    // 分枠を取得
    public int getMinuteStep()
    {
      return minuteStep;
    }

    // 時間枠で定義された時間で日付を切り捨て
    public Date previousUnitTime(Date date)
    {
      Calendar calendar = calendar(date);
      // With a step of 15 at 10:47, this gives minute 45, so the floored date is 10:45.
      int minute = minuteStep * (calendar.get(Calendar.MINUTE) / minuteStep);
      IlvCalendarUtil.minuteFloor(calendar);
      calendar.set(Calendar.MINUTE, minute);
      return calendar.getTime();
    }

    // 分枠で進める
    protected Date incrementTime(Date date)
    {
      return IlvTimeUtil.add(date, stepDuration);
    }

    // 表示日付の文字列を作成 二分以上の枠の場合、時間枠の初めの時間を表示
    protected String computeDateText(Date date)
    {
      if (minuteStep != 1) {
          return super.computeDateText(previousUnitTime(date));
      } else {
        return super.computeDateText(date);
      }
    }
}
