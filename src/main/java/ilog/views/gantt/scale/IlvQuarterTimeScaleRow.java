/*
 * A row with one cell per three-month quarter: previousUnitTime floors a date to its quarter's
 * first month, incrementTime adds three months, and computeDateText builds the label from the
 * quarter number. In year mode the label is the short prefix, the number and the "yyyy" text of
 * the date; otherwise it is the long prefix and the number alone. Each setter for a prefix or for
 * the mode invalidates the cached labels.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class IlvQuarterTimeScaleRow
    extends IlvBasicTimeScaleRow
{
    //させ---------------------------------------------------------------------
    // 定数
    //させ---------------------------------------------------------------------
	private static int[] quarterStartMonths = {0,3,6,9,12};

	//させ---------------------------------------------------------------------
	// データメンバ
	//させ---------------------------------------------------------------------
	private boolean yearMode = true;		// 年における四半期(true)か単独の四半期(false)か

  //させ---------------------------------------------------------------------
  // コンストラクタ
  //させ---------------------------------------------------------------------
  public IlvQuarterTimeScaleRow()
  {
    setFormatString("yyyy");
    quarterLongString = IlvTimeScaleMessagesSupport.getString("QuarterTimeScaleRow.LongString");
	quarterShortString = IlvTimeScaleMessagesSupport.getString("QuarterTimeScaleRow.ShortString");
  }

  //させ---------------------------------------------------------------------
  // 1年の四半期のみ表示する
  //させ---------------------------------------------------------------------
  public void setYearMode(boolean yearMode)
  {
    this.yearMode = yearMode;
    invalidateDateTextCache();
  }

  // 年における四半期(true)か単独の四半期(false)か取得
  public boolean isYearMode()
  {
    return yearMode;
  }

  // set the short form of the literal string in front of the quarter Number
  public void setQuarterShortString(String str)
  {
      this.quarterShortString = str;
      invalidateDateTextCache();
  }

  public String getQuarterShortString()
  {
      return quarterShortString;
  }
  //させ---------------------------------------------------------------------
  // Set the long form of the literal string in front of the quarter Number.
  //させ---------------------------------------------------------------------
  public void setQuarterLongString(String str)
  {
      this.quarterLongString = str;
      invalidateDateTextCache();
  }

  public String getQuarterLongString()
  {
      return quarterLongString;
  }

  private String quarterShortString;

  private String quarterLongString;

  // 四半期で切り捨て
  public Date previousUnitTime(Date date)
  {
    Calendar calendar = calendar(date);
	int month = calendar.get(Calendar.MONTH);
    IlvCalendarUtil.monthFloor(calendar);
	for( int i = 0 ; i < 4 ; i++){
	  // quarterStartMonths ends with 12 so that index i+1 exists for every i up to 3. The first i
	  // whose next start month exceeds the month picks quarter i: month 7 (August) is below 9 at
	  // i=2, so the month becomes 6, July.
	  if( month < quarterStartMonths[i+1] ){
	  	calendar.set(Calendar.MONTH , quarterStartMonths[i]);
		break;
	  }
	}
	return calendar.getTime();
  }

  protected Date incrementTime(Date date)
  {
    Calendar calendar = calendar(date);
    calendar.add(Calendar.MONTH, 3);
    return calendar.getTime();
  }

  // 四半期で表示
  protected String computeDateText(Date date){
	// The same search as previousUnitTime gives the one-based quarter number i+1, so May (month 4)
	// yields 2.
	for( int i = 0 ; i < 4 ; i++){
	  if( calendar(date).get(Calendar.MONTH) < quarterStartMonths[i+1] ){
	  	if( yearMode ){
		  return getQuarterShortString()+(i+1)+" "+super.computeDateText(date);
		}else{
		  return getQuarterLongString()+(i+1);
		}
	  }
	}
	return super.computeDateText(date);
  } 
}
