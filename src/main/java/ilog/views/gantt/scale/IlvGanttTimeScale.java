package ilog.views.gantt.scale;

import ilog.views.gantt.IlvDuration;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

/**
 * A time scale implementation as the one used in the Gantt chart
 * view. 
 * <p>A time scale is composed of a fixed number of "rows". 
 * The following rows are defined:
 * <ul>
 * <li> First year row 
 * <li> Second year row
 * <li> Quarter row
 * <li> Month row (basically used to represent one month)
 * <li> Week row
 * <li> Day row (used to represent several consecutive days)
 * <li> Hour row (used to represent several consecutive hours)
 * <li> Minute row (used to represent several consecutive minutes)
 * </ul>
 * The most appropriate pair of rows is automatically shown, 
 * depending on the space available for one time unit.
 */
public class IlvGanttTimeScale
    extends IlvTimeScale
{
    // The maximum 8 rows used in this class
    private IlvBasicTimeScaleRow rows2[] = new IlvBasicTimeScaleRow[]{
        new IlvGanttYearScaleRow(),
        new IlvGanttYearScaleRow(),
        new IlvQuarterTimeScaleRow(),
        new IlvMonthTimeScaleRow(),
        new IlvWeekTimeScaleRow(),
        new IlvDayTimeScaleRow(),
        new IlvHourTimeScaleRow(),
        new IlvMinuteTimeScaleRow()};
    
    /**
     * Positions in rows2. updateRowFormats casts the rows at these indices to their concrete
     * types, so these values must follow the order of the array above.
     */
    static int firstYearRowIndex = 0;
    static int secondYearRowIndex = 1;
    static int quarterRowIndex = 2;
    static int monthRowIndex = 3;
    static int weekRowIndex = 4;
    static int dayRowIndex = 5;
    static int hourRowIndex = 6;
    static int minuteRowIndex = 7;

    /**
     * Constructs a new time scale object.
     */
    public IlvGanttTimeScale(){
	super();
	// Installs all eight rows. The calls below start with the month row above the day row until
	// the first paint picks a pair.
	setRow(rows2);
	setOpaque(true);

	hideRowAt(firstYearRowIndex);
	hideRowAt(secondYearRowIndex);
	hideRowAt(quarterRowIndex);
	showRowAt(monthRowIndex);
	hideRowAt(weekRowIndex);
	showRowAt(dayRowIndex);
	hideRowAt(hourRowIndex);
	hideRowAt(minuteRowIndex);
	getBasicRow(0).setAdditionalString("");
	getBasicRow(1).setAdditionalString("");
	getBasicRow(2).setAdditionalString("");
	getBasicRow(3).setAdditionalString("");
	getBasicRow(4).setAdditionalString("");
	getBasicRow(5).setAdditionalString("");
	getBasicRow(6).setAdditionalString("");
	getBasicRow(7).setAdditionalString("");
			
	// This cast holds only while slot 2 holds a quarter row. With year mode off, quarter labels
	// show the long string and the quarter number, without the year.
	IlvQuarterTimeScaleRow quarterRow =
	    (IlvQuarterTimeScaleRow)getBasicRow(quarterRowIndex);
	quarterRow.setQuarterLongString(getMessage("GanttTimeScale.Quarter.LongString"));
	quarterRow.setYearMode(false);
	initFormats();
    }

    public void setRow(int index, IlvTimeScaleRow row) {
	// Only the eight slots named by the index constants are accepted. A row put in the minute,
	// hour or either year slot must keep that class, or the casts in updateRowFormats throw
	// ClassCastException once that row is chosen.
	if (index < 0 || index > 7) {
	    throw new IllegalArgumentException("The index must be between 0 and 7.");
	}
	super.setRow(index, row);
    }

    public void setVisibleDuration(IlvDuration duration){
	// A new range changes the pixels per time unit, so the row pair is chosen again on the next
	// paint.
	setFormatted(false);
	super.setVisibleDuration(duration);
    }

    public void setVisibleInterval(Date date, IlvDuration duration){
	setFormatted(false);
	super.setVisibleInterval(date, duration);
    }

    // Convenience shortcut to hide the i-th row
    void hideRowAt(int i) {
	hideRow(getBasicRow(i));
    }

    // Convenience shortcut to show the i-th row
    void showRowAt(int i) {
	showRow(getBasicRow(i));
    }

    IlvBasicTimeScaleRow getBasicRow(int i) {
	return (IlvBasicTimeScaleRow)getRow(i);
    }

    int updateTransform(){
	return getRow().length;
    }

    protected void paintRows(Graphics g){
        // The choice is made here because it needs font metrics from the Graphics being painted.
        updateRowFormats(g);
	super.paintRows(g);
    }

    protected void widthChanged(int newWidth) {
	// Without both bounds there is no scale to measure, so the current choice is kept.
	if (getMinVisibleTime() != null && getMaxVisibleTime() != null) {
	    setFormatted(false);
	}
	super.widthChanged(newWidth);
    }

    // Whether the row formats are up to date; reset whenever the
    // visible time range or the width changes.
    private boolean formatted;
    private void setFormatted(boolean formatted) {
	this.formatted = formatted;
    }
		
    private String minuteFormat;
    private String hourTopFormat;
    private String hourBottomFormat;
    private String dayTopFormat;
    private String dayTopShortFormat;
    private String dayBottomFormat;
    private String dayBottomShortFormat;
    private String weekFormat;
    private String monthTopFormat;
    private String monthTopShortFormat;
    private String monthBottomFormat;
    private String monthBottomShortFormat;
    private String monthBottomShorterFormat;
    private String yearFormat;
    private String yearShortFormat;
     
    private void updateRowFormats(Graphics g) {
	if (formatted) {
	    // No need to change formats
	    return;
	}
	// Only setFormatted(false), from a range or width change, clears this again.
	formatted = true;
	// -------------------------------------------------------
	// Default settings for the two shown rows
	// -------------------------------------------------------
	int lastRowIndex = minuteRowIndex, lastButOneRowIndex = hourRowIndex;
	int minuteStep = 1, hourStep = 1;
	int firstYearStep = 1, secondYearStep = 1;
	int firstRowIndex = quarterRowIndex, secondRowIndex = quarterRowIndex;
	String row0format = yearFormat, row1format = yearFormat;
	// ----- Compute the size of a character (for the current font)
	int nbChars = getCharWidth(g);

	// Minutes first
	if (minuteSpan() > 2 * nbChars){
	    // one minute text
	    firstRowIndex = hourRowIndex;
	    secondRowIndex = minuteRowIndex;
	    row0format = hourTopFormat;
	    row1format = minuteFormat;
	} else if (hourSpan() > 32 * nbChars){
	    // five minutes separated
	    minuteStep = 5;
	    firstRowIndex = hourRowIndex;
	    secondRowIndex = minuteRowIndex;
	    row0format = hourTopFormat;
	    row1format = minuteFormat;
	} else if (hourSpan() > 16 * nbChars){
	    // 15 minutes separated
	    minuteStep = 15;
	    firstRowIndex = hourRowIndex;
	    secondRowIndex = minuteRowIndex;
	    row0format = hourTopFormat;
	    row1format = minuteFormat;
	} else if (hourSpan() > 2 * nbChars){
	    // 1 hour separated
	    firstRowIndex = dayRowIndex;
	    secondRowIndex = hourRowIndex;
	    row0format = dayTopFormat;
	    row1format = hourBottomFormat;
	} else if (daySpan() > 14 * nbChars){
	    // 4 hours separated
	    hourStep = 4;
	    firstRowIndex = dayRowIndex;
	    secondRowIndex = hourRowIndex;
	    row0format = dayTopFormat;
	    row1format = hourBottomFormat;
	} else if (daySpan() > 6 * nbChars){
	    // day text
	    firstRowIndex = monthRowIndex;
	    secondRowIndex = dayRowIndex;
	    row0format = monthTopFormat;
	    row1format = dayBottomFormat;
	} else if (daySpan() > 2 * nbChars){
	    // day number
	    firstRowIndex = monthRowIndex;
	    secondRowIndex = dayRowIndex;
	    row0format = monthTopFormat;
	    row1format = dayBottomShortFormat;
	} else if (weekSpan() > 3 * nbChars){
	    // week number
	    firstRowIndex = monthRowIndex;
	    secondRowIndex = weekRowIndex;
	    row0format = monthTopShortFormat;
	    row1format = weekFormat;
	} else if (monthSpan() > 10 * nbChars){
	    // one month name
	    firstRowIndex = secondYearRowIndex;
	    secondRowIndex = monthRowIndex;
	    row0format = yearFormat;
	    row1format = monthBottomFormat;
	} else if (monthSpan() > 3 * nbChars){
	    // short month name
	    firstRowIndex = secondYearRowIndex;
	    secondRowIndex = monthRowIndex;
	    row0format = yearFormat;
	    row1format = monthBottomShortFormat;
	} else if (monthSpan() > 2 * nbChars){
	    // shorter month name
	    firstRowIndex = secondYearRowIndex;
	    secondRowIndex = monthRowIndex;
	    row0format = yearFormat;
	    row1format = monthBottomShorterFormat;
	} else if (updateZoom() > 4 * nbChars){
	    // quarter text
	    firstRowIndex = secondYearRowIndex;
	    secondRowIndex = quarterRowIndex;
	    row0format = yearFormat;
	    row1format = "";
	} else if (updateZoom() > 2 * nbChars){
	    // decades above single years
	    firstYearStep = 10;
	    firstRowIndex = firstYearRowIndex;
	    secondRowIndex = secondYearRowIndex;
	    row0format = yearFormat;
	    row1format = yearShortFormat;
	} else if (updateZoom() > 0.4 * nbChars){
	    // 5 years, (str)
	    firstYearStep = 100;
	    secondYearStep = 5;
	    firstRowIndex = firstYearRowIndex;
	    secondRowIndex = secondYearRowIndex;
	    row0format = yearFormat;
	    row1format = yearShortFormat;	    
	} else if (updateZoom() > 0.2 * nbChars){
	    // 10 years, (str)
	    firstYearStep = 100;
	    secondYearStep = 10;
	    firstRowIndex = firstYearRowIndex;
	    secondRowIndex = secondYearRowIndex;
	    row0format = yearFormat;
	    row1format = yearShortFormat;			    
	} else if (updateZoom() > 0.04 * nbChars){
	    // 50 years, (str)
	    firstYearStep = 100;
	    secondYearStep = 50;
	    firstRowIndex = firstYearRowIndex;
	    secondRowIndex = secondYearRowIndex;
	    row0format = yearFormat;
	    row1format = yearShortFormat;			    
	} else {
	    // 100 years
	    firstYearStep = 1000;
	    secondYearStep = 100;
	    firstRowIndex = firstYearRowIndex;
	    secondRowIndex = secondYearRowIndex;
	    row0format = yearFormat;
	    row1format = yearFormat;
	}
	
	// Hide all rows
	int n = updateTransform();
	for (int i = 0; i < n; i++) {
	    hideRow(getRow(i));
	}
	
	IlvBasicTimeScaleRow r0, r1;
	r0 = getBasicRow(firstRowIndex);
	r1 = getBasicRow(secondRowIndex);
	r0.setFormatString(row0format);
	r1.setFormatString(row1format);
	showRow(r0);
	showRow(r1);
	// Every branch that shows the minute or hour row sets its step, 1 by default, so a step left
	// from an earlier pass is always overwritten.
	if (secondRowIndex == minuteRowIndex) {
	    IlvMinuteTimeScaleRow row = (IlvMinuteTimeScaleRow)getBasicRow(secondRowIndex);
	    row.setMinuteStep(minuteStep);
	}
	if (secondRowIndex == hourRowIndex) {
	    IlvHourTimeScaleRow row = (IlvHourTimeScaleRow)getBasicRow(secondRowIndex);
	    row.setHourStep(hourStep);
	}
	if (firstRowIndex == firstYearRowIndex) {
	    IlvGanttYearScaleRow row = (IlvGanttYearScaleRow)getBasicRow(firstRowIndex);
	    row.setYearStep(firstYearStep);
	}
	// The second year row is either the top row above months or quarters, with step 1, or the
	// bottom row under decades and centuries.
	if (secondRowIndex == secondYearRowIndex
	    || firstRowIndex == secondYearRowIndex) {
	    IlvGanttYearScaleRow row = (IlvGanttYearScaleRow)getBasicRow(secondYearRowIndex);
	    row.setYearStep(secondYearStep);
	}
    } // updateRowFormats


    /**
     * Returns the pixel width of one unit of the field at the current zoom, measured from midnight
     * on 1 February 1999 (month 1 is February). The month width is therefore that of a 28-day
     * month, and the year width that of 365 days.
     */
    private int getFieldSpan(int field) {
	Calendar cal = getCalendar();
	cal.set(1999, 1, 1, 0, 0, 0);
	Date firstDate = cal.getTime();
	cal.add(field, 1);
	Date secondDate = cal.getTime();
	return getLocation(secondDate) - getLocation(firstDate);
    }

    private int updateZoom(){
	return getFieldSpan(Calendar.YEAR);
    }

    private int quarterSpan(){
	return getFieldSpan(Calendar.YEAR) / 4;
    }

    private int monthSpan(){
	return getFieldSpan(Calendar.MONTH);
    }

    private int weekSpan(){
	return getFieldSpan(Calendar.WEEK_OF_YEAR);
    }

    private int daySpan(){
	return getFieldSpan(Calendar.DATE);
    }

    private int hourSpan(){
	// Calendar.HOUR is the 12-hour field, but adding one still advances exactly one hour.
	return getFieldSpan(Calendar.HOUR);
    }

    private int minuteSpan(){
	return getFieldSpan(Calendar.MINUTE);
    }

    // Returns the width in pixels of the widest character
    // of the current font.
    private int getCharWidth(Graphics g) {
	Font f = getFont();
	// Get a FontMetrics object for the current font
	FontMetrics met;
	if (f != null) {
	    met = g.getFontMetrics(f);
	} else {
	    met = g.getFontMetrics();
	}
	// Fall back to the width of 'W' when the maximum advance is unknown
	int pixelPerChar = met.getMaxAdvance();
	if (pixelPerChar == -1) {
	    pixelPerChar = met.charWidth('W');
	}
	return pixelPerChar;
    }
    
    private String getMessage(String key) {
	return IlvTimeScaleMessagesSupport.getString(key);
    }

    private void initFormats() {
	minuteFormat = getMessage("GanttTimeScale.Minute.Format");
	hourTopFormat = getMessage("GanttTimeScale.Hour.TopFormat");
	hourBottomFormat = getMessage("GanttTimeScale.Hour.BottomFormat");
	dayTopFormat = getMessage("GanttTimeScale.Day.TopFormat");
	dayTopShortFormat = getMessage("GanttTimeScale.Day.TopShortFormat");
	dayBottomFormat = getMessage("GanttTimeScale.Day.BottomFormat");
	dayBottomShortFormat = getMessage("GanttTimeScale.Day.BottomShortFormat");
	weekFormat = getMessage("GanttTimeScale.Week.Format");
	monthTopFormat = getMessage("GanttTimeScale.Month.TopFormat");
	monthTopShortFormat = getMessage("GanttTimeScale.Month.TopShortFormat");
	monthBottomFormat = getMessage("GanttTimeScale.Month.BottomFormat");
	monthBottomShortFormat = getMessage("GanttTimeScale.Month.BottomShortFormat");
	monthBottomShorterFormat = getMessage("GanttTimeScale.Month.BottomShorterFormat");
	yearFormat = getMessage("GanttTimeScale.Year.Format");
	yearShortFormat = getMessage("GanttTimeScale.Year.ShortFormat");
    }
}
