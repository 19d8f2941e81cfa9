/*
 * A time scale row whose cells are calendar years labeled with the four-digit pattern "yyyy".
 * previousUnitTime floors a date to its year start with IlvCalendarUtil, and incrementTime adds
 * one year through the inherited calendar helper.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A row composed of years. 
 * @see IlvTimeScale
 */
public class IlvYearTimeScaleRow 
extends IlvBasicTimeScaleRow {    
    /**
     * Constructor.
     */
    public IlvYearTimeScaleRow() {
        setFormatString("yyyy");
    }

    public java.util.Date previousUnitTime(Date time) { 
        Calendar cal = calendar(time);
        IlvCalendarUtil.yearFloor(cal);
        return cal.getTime();
    }        

    protected Date incrementTime(Date date) {
        Calendar cal = calendar(date);
        cal.add(Calendar.YEAR, 1);
        return cal.getTime();
    }
    
}
