/*
 * Draws vertical grid lines at calendar boundaries across the clipped area of a Gantt view. On
 * each draw, the x scale of the transformer selects a step size from days up to centuries. The
 * clip rectangle is mapped back to untransformed units, and its left and right edges are turned
 * into dates. TimeIterator then walks the boundaries between those dates, and each one becomes a
 * full-height line. zoomLevel is shared state: it is set first, then read by advanceByLevel and
 * TimeIterator.next. The iterator moves the grid's own Calendar instance.
 */
package ilog.views.gantt.graphic.grid;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.util.time.IlvCalendarUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * This class defines a grid drawn behind the activities. The line positions are
 * related to the activity dates.
 * 
 * 
 */
public class IlvVerticalGanttGrid extends IlvAbstractGanttGrid
{
    
    static final int LEVEL_1 = 1;
    static final int LEVEL_2 = 2;
    static final int LEVEL_3 = 3;
    /**
     * The stepping code uses DAY_LEVEL through CENTURY_LEVEL; any other value falls to the default
     * branches and steps by days.
     */
    static final int DAY_LEVEL = 4;
    static final int WEEK_LEVEL = 5;
    static final int MONTH_LEVEL = 6;
    static final int YEAR_LEVEL = 7;
    static final int DECADE_LEVEL = 8;
    static final int CENTURY_LEVEL = 9;
    
    
    /**
     * Not serialized; readObject restores it, and every draw recomputes it anyway.
     */
    transient
    int zoomLevel = DAY_LEVEL;
    /**
     * Returned as-is by getCalendar, so TimeIterator works on this same object and changes its
     * time.
     */
    Calendar calendar = Calendar.getInstance(); 
    
    /**
     * Creates a vertical grid.
     */
    public IlvVerticalGanttGrid()
    {
        setForeground(Color.lightGray);
    }

    public void draw(Graphics java2d, IlvGanttGridContext potx)
    {
        IlvTransformer transformer = potx.getTransformer();
        // Must run before the TimeIterator is built, because the iterator's constructor and next()
        // read zoomLevel.
        updateZoomLevel(transformer);
        Rectangle clipBounds = java2d.getClipBounds();
        // The clip is in view pixels; inverting it gives the untransformed units that the
        // converter and the line expect, and drawTickLine lets line.draw apply the transformer
        // again.
        IlvRect rect   = new IlvRect(clipBounds.x, clipBounds.y, 
                                           clipBounds.width, clipBounds.height);
        if (transformer != null) {
            transformer.inverse(rect);  
        }
        
        IlvTimeConverter converter = potx.getTimeConverter();
            Date d1 = converter.getTime(rect.x);
            Date d2 = converter.getTime(rect.x+rect.width);

            // Starts at the first boundary after d1 and stops before d2; for example, at day
            // level, d1 at 10:00 on one day gives a first line at midnight of the next day.
            TimeIterator iterator = new TimeIterator(d1, d2);
            
            while (iterator.hasNext()) {
                drawTickLine(java2d,iterator.next(), rect.y, 
                             rect.y + rect.height, converter,transformer);
            }
    }
    
    /**
     * Compares the horizontal scale with thresholds of 1, 1/7, 1/30, 1/360 and 1/3600. For
     * example, x11 = 0.1 is below 1/7 (about 0.143) but not below 1/30 (about 0.033), so it
     * selects MONTH_LEVEL. A null transformer counts as scale 1, which gives DAY_LEVEL.
     */
    private void updateZoomLevel(IlvTransformer transformer) {
        double zoomFactor = 1;
        if (transformer != null) {
            zoomFactor = transformer.getx11();
        }
        if (zoomFactor >= 1.0) {
            zoomLevel = DAY_LEVEL;
        } else if(zoomFactor >= 1.0/7.0) {
            zoomLevel = WEEK_LEVEL;
        } else if(zoomFactor >= 1.0/30.) {
            zoomLevel = MONTH_LEVEL;
        } else if(zoomFactor >= 1.0/360.0) {
            zoomLevel = YEAR_LEVEL;
        } else if(zoomFactor >= 1.0/3600.0) {
            zoomLevel = DECADE_LEVEL;
        } else {
            zoomLevel = CENTURY_LEVEL;
        }
    }
    
    /**
     * Floors the calendar to the start of the current unit and then moves one unit ahead, so the
     * result is always later than the input.
     */
    private void advanceByLevel(Calendar c)
    {
        switch (zoomLevel) {
            case WEEK_LEVEL: nextWeek(c); break;
            case MONTH_LEVEL: nextMonth(c); break;
            case YEAR_LEVEL: nextYear(c); break;
            case DECADE_LEVEL: nextDecade(c); break;
            case CENTURY_LEVEL: nextCentury(c); break;
            default: nextDay(c); break;
        }
    }
    
    static void nextDay(Calendar c) {
        IlvCalendarUtil.dayFloor(c);
        c.add(Calendar.DAY_OF_MONTH,1);
    }
    static void nextWeek(Calendar c) {
        IlvCalendarUtil.weekFloor(c);
        c.add(Calendar.DAY_OF_MONTH,7);
    }
    static void nextMonth(Calendar c) {
        IlvCalendarUtil.monthFloor(c);
        c.add(Calendar.MONTH,1);
    }
    static void nextYear(Calendar c) {
        IlvCalendarUtil.yearFloor(c);
        c.add(Calendar.YEAR,1);
    }
    /**
     * The year is rounded down to a multiple of ten and then increased by ten, so 2017 becomes
     * 2020. yearFloor clears the time within the year before that year is set.
     */
    static void nextDecade(Calendar c) {
        int y = c.get(Calendar.YEAR);
        y = (y/10) * 10;
        y+=10;
        IlvCalendarUtil.yearFloor(c);
        c.set(Calendar.YEAR,y);
    }
    
    /**
     * Same scheme as nextDecade with a step of 100; for example, 1987 becomes 1900 and then 2000.
     */
    static void nextCentury(Calendar c) {
        int y = c.get(Calendar.YEAR);
        y = (y/100) * 100;
        y+=100;
        IlvCalendarUtil.yearFloor(c);
        c.set(Calendar.YEAR,y);
    }
    
    /**
     * zero and size are the top and bottom y of the line in untransformed units; size is a
     * position, not a length.
     */
    private void drawTickLine(Graphics java2d, Date dt, float zero,
                              float size, 
                              IlvTimeConverter converter,
                              IlvTransformer transformer)
    {
        float coordinate = 
            (float)converter.getUnits(dt);
        IlvPoint p1 = new IlvPoint(coordinate, zero);
        IlvPoint p2 = new IlvPoint(coordinate, size);
        line.setFrom(p1);
        line.setTo(p2);
        line.draw(java2d,transformer);
    }
    
    /**
     * Sets the calendar used to access the time milestones.
     * @param c the new calendar used to find the axis time milestones
     * @see #getCalendar
     */
    public void setCalendar(Calendar c)
    {
        calendar = c;
    }
    
    /**
     * Returns the calendar used to access the time milestones.
     * @return a calendar
     * @see #setCalendar
     */
    public Calendar getCalendar()
    {
        return calendar;
    }

    /**
     * defaultReadObject leaves the transient zoomLevel at 0, so it is set back to its declared
     * default.
     */
    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        zoomLevel = DAY_LEVEL;
    }
    
    /**
     * Package-level entry point that lets the inner iterator reach the private advanceByLevel.
     */
    static void advanceGridCalendar(IlvVerticalGanttGrid grid,Calendar c) {
        grid.advanceByLevel(c);
    }
    
    private class TimeIterator {
        
        private Date current;
        private Calendar calendar;
        private Date end;
        
        TimeIterator(Date start, Date end) {
            calendar = getCalendar();
            calendar.setTime(start);
            advanceGridCalendar(IlvVerticalGanttGrid.this, calendar);
            current = calendar.getTime();
            this.end = end;
        }
        
        /**
         * Strict comparison, so no line is drawn at exactly the end date.
         */
        boolean hasNext() {
            return current.before(end);
        }
        
        /**
         * Returns the current boundary and then adds one unit of the current level to the
         * calendar. A week step is 7 days. Starting from a floored boundary, each step lands on
         * the next boundary; for example, Jan 1 plus one month gives Feb 1.
         */
        Date next() {
            Date ret = current;
            switch (zoomLevel) {
                case DECADE_LEVEL : {
                    calendar.add(Calendar.YEAR, 10);
                    current = calendar.getTime();
                } break;
                case CENTURY_LEVEL : {
                    calendar.add(Calendar.YEAR, 100);
                    current = calendar.getTime();
                } break;
                case YEAR_LEVEL : {
                    calendar.add(Calendar.YEAR, 1);
                    current = calendar.getTime();
                } break;
                case MONTH_LEVEL : {
                    calendar.add(Calendar.MONTH, 1);
                    current = calendar.getTime();
                } break;
                case WEEK_LEVEL : {
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    current = calendar.getTime();
                } break;
                default : {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    current = calendar.getTime();
                } break;
            }
            return ret;
        }
    };
}
