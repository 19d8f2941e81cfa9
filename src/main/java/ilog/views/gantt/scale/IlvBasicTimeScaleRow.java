package ilog.views.gantt.scale;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <code>IlvBasicTimeScaleRow</code> is the abstract base class for 
 * basic time scale rows displaying standard time units, such as
 * <code>IlvDayTimeScaleRow</code>.
 * <code>IlvBasicTimeScaleRow</code> implements common features, such as clipping
 * and overlapping rendering.
 *
 * <code>IlvBasicTimeScaleRow</code> uses a date format string. 
 *
 * @see ilog.views.gantt.scale.IlvTimeScaleRow
 * @see ilog.views.gantt.scale.IlvDayTimeScaleRow
 * @see ilog.views.gantt.scale.IlvTimeScale
 */
public abstract class IlvBasicTimeScaleRow extends IlvTimeScaleRow { 
    /**
     * Gantt Chart constants for time scale text positions.
     *
     * @see ilog.views.gantt.scale.IlvTimeScale
     */
    public static final int LEFT   = 1;
    /**
     * Gantt Chart constants for time scale text positions.
     *
     * @see ilog.views.gantt.scale.IlvTimeScale
     */
    public static final int RIGHT  = 2;
    /**
     * Gantt Chart constants for time scale text positions.
     *
     * @see ilog.views.gantt.scale.IlvTimeScale
     */
    public static final int CENTER = 3;

    /**
     * A null color or font means the value is inherited from the parent time scale.
     */
    private Color    tickColor = null;
    private Color    textColor = null;
    private Font     textFont = null;
    private int      textPosition = LEFT;
    private String   formatString = "yyyy";
    private String   additionalString = "... ";
    private DateFormat dateFormat = null;
    /**
     * -1 means no minimum width; labels are then drawn in every interval.
     */
    private int      intervalMinWidth = -1;
    private TimeIterator iterator = new TimeIterator();
    /**
     * Null until the first paint, so the first paint always builds the date format.
     */
    private Locale   locale;
    private TimeZone timeZone;
    /**
     * False by default, so a label wider than its interval is skipped.
     */
    private boolean  overlappingLabelAllowed;
    
    
    /**
     * Gantt Chart method for painting a basic time scale row.
     *
     * @param g The graphics context.
     * @param r The region.
     * @param ctx The paint context.
     *
     * @see ilog.views.gantt.scale.IlvTimeScale.PaintContext
     */
    protected void paint(Graphics g, Rectangle r, IlvTimeScale.PaintContext
			 ctx) {
        Date time = ctx.getVisibleTime();
        // The row clips to its own region, and the previous clip is restored at the end.
        Shape oldClip = g.getClip();
	g.clipRect(r.x, r.y, r.width, r.height);
        Font ofont = ctx.getFont();
        g.setFont(ofont == null ? getTextFont() : ofont);
	// The height test below uses the row's own font, not the font from the paint context.
	FontMetrics fm = 
	    Toolkit.getDefaultToolkit().getFontMetrics(getTextFont());
        
	
        Locale locale = super.timeScale.getLocale();
        TimeZone tz = super.timeScale.getTimeZone();
        // A locale or time zone change on the time scale discards the format and the cached label
        // texts.
        if (!locale.equals(this.locale) || !tz.equals(this.timeZone)) {
	    this.locale = locale;
            this.timeZone = tz;
            updateFormat();
	}
        // The format is only built here, so it stays null until the first paint.
        if (dateFormat == null)
            createFormat();
        
        int yh = r.y + r.height;
	Point to = null, dateRef;

	// Snaps to the first interval start at or after the visible time, so part of an earlier
	// interval may show on the left.
	this.iterator.reset(time);
        time = this.iterator.current();
        dateRef = new Point(r.x + super.timeScale.transformDate(time, ctx), yh);
        
        /* Do not draw text if the row is not taller than the font. */
        boolean drawText = true;
        if (r.height <= fm.getHeight())
            drawText = false;
        
        /* Paint the additional string for the partially visible first interval. */
        if (!time.equals(ctx.getVisibleTime()) && drawText) {
            String s = this.additionalString+computeDateText(ctx.getVisibleTime());
            if (fm.stringWidth(s) < (dateRef.x-r.x-3)) {
                int pos = getTextPosition();
                // The position is forced to LEFT and then restored, because paintText reads the
                // field.
                setTextPosition(LEFT);
                paintText(g, new Point(r.x, r.y), dateRef, s);
                setTextPosition(pos);
            }
        }
        
	to = new Point(r.x, r.y);
        // "to" holds the previous tick and dateRef the next one, so each label fills the space
        // between two ticks.
        while (to.x < r.x + r.width) {
	    paintTick(g, dateRef, r.height); 
            // The text is read before increment because it labels the interval that starts at the
            // tick just painted.
            String ref = this.iterator.text();
            this.iterator.increment();
            time = this.iterator.current();
            to.setLocation(dateRef.x, r.y);
            dateRef.setLocation(r.x+this.iterator.position(ctx), yh);
            
            /* Don't draw anything if clipped. */
            if (dateRef.x <= to.x)
                break;
            
            if (drawText) {
                if (this.intervalMinWidth != -1) {
                    // The interval must be strictly wider than the minimum for its label to be
                    // drawn.
                    if (this.intervalMinWidth < (dateRef.x-to.x))
                        paintText(g, to, dateRef, ref);
                }
                else
                    paintText(g, to, dateRef, ref);
            }
        }
        g.setClip(oldClip);
    }

    protected void paintRow(Graphics g, Rectangle r) {
        paint(g, r, super.timeScale.getPaintContext());
    }

    protected void paintTick(Graphics g, Point to, int prefHeight) {
        // Paint the tick. 
        g.setColor(getTickColor());
	// The tick is drawn upward from the bottom of the row, over the full row height.
	g.drawLine(to.x, to.y, to.x, to.y - prefHeight);
    }

    protected void paintText(Graphics   g, 
			     Point      from, 
			     Point      to,
			     String     text)  {
	// Paint the string in the row. 
        FontMetrics metrics = g.getFontMetrics();
        int strWidth = 0;
        // yAdjust is the vertical space left over after the text height. Half of it goes under the
        // baseline, which centers the text. Example: a 20 pixel row with a 14 pixel font and
        // descent 3 gives yAdjust 6 and a baseline 6 pixels above the bottom.
        int yAdjust = to.y - from.y -  metrics.getHeight();
        int shift = 0;
	    
        g.setColor(getTextColor());

	// Adjust x position according to text position policy.
        switch (this.textPosition) {
	case LEFT:
	    // LEFT needs no text width, so strWidth stays 0 and is measured below only if needed.
	    shift = 3;
	    break;
	case RIGHT:
            strWidth = metrics.stringWidth(text);
	    // Right aligned, ending 3 pixels before the next tick.
	    shift = to.x - from.x - 3 - strWidth;
	    break;
	case CENTER:
            strWidth = metrics.stringWidth(text);
            // Any other position value leaves shift at 0, so the text starts at the left tick with
            // no margin.
            shift = (to.x - from.x - strWidth) / 2;
	}
        if (!isOverlappingLabelAllowed()) {
            if (strWidth == 0)
                strWidth = metrics.stringWidth(text);
            // Without overlap, a label wider than its interval is skipped entirely rather than
            // clipped.
            if (strWidth > (to.x-from.x))
                return;
        }
        g.drawString(text, from.x + shift, to.y - metrics.getDescent() - (yAdjust / 2));
    }

    Calendar calendar() {
        return super.timeScale.getCalendar();
    }

    Calendar calendar(Date date) {
        return super.timeScale.getCalendar(date);
    }

    /**
     * Returns the <code>Format</code> object that formats date strings 
     * displayed by this row.
     * @return the <code>Format</code> object, or null if 
     * it has not been created yet.
     * @see #setFormatString
     * @see #getFormatString
     */
    public Format getDateFormat() {
        return dateFormat;
    }
    
    private void updateFormat() {
        // Cached texts were formatted with the old pattern, locale or time zone, so they are
        // dropped together with the format.
        dateFormat = null;
        invalidateDateTextCache();
    }
    
    private void createFormat() {
        // Uses the locale and time zone captured by the last paint.
        dateFormat = new SimpleDateFormat(formatString, locale);
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Sets the date and time format of the time scale row.
     * @param format the new <code>SimpleDateFormat</code> pattern.
     * @see #getFormatString
     */
    public void setFormatString(String format) {
        this.formatString = format;
        updateFormat();
    }
    
    /**
     * Returns the date and time string format of the time scale row 
     * displayed by this row.
     * @return the string format used for displaying date values.
     * @see #setFormatString
     */
    public String getFormatString() {
        return this.formatString;
    }
    
    /**
     * Invalidates the cache associated with this scale row that is used to 
     * improve performances when formatting text strings.
     */
    protected void invalidateDateTextCache() {
	iterator.clearCache();
    }

    /**
     * Utility method for computing a date text.
     */
    protected String computeDateText(Date d) {
        // getDateFormat() is null until paint creates the format, so this must only be called
        // after a paint.
        return getDateFormat().format(d);
    }
    
    /**
     * Sets the color of time tick of the scale row. 
     * If a <code>null</code> value is set, the time tick color is 
     * inherited from the parent <code>IlvTimeScale</code>.
     * @param color the new tick color.
     */
    public void setTickColor(Color color) {
        this.tickColor = color;
    }

    /**
     * Returns the color of the time scale row time tick.
     * If <code>null</code> is returned, the time tick color is 
     * inherited from the parent <code>IlvTimeScale</code>. 
     * @return   the color of the time scale row time tick. 
     */
    public Color getTickColor () {
        // Returns null when there is neither a row color nor a time scale.
        Color color = null;

        if(tickColor != null) {
            color = tickColor;
        }
        else if(super.timeScale != null) {
            color = super.timeScale.getForeground();
        }
        return color;
    }

    /**
     * Sets the color of text of the scale row. 
     * If a <code>null</code> value is set, the text color is inherited from the parent <code>IlvTimeScale</code>.
     * @param color the new text color.
     */
    public void setTextColor(Color color) {
        this.textColor = color;
    }

    /**
     * Returns the color of the time scale row text.
     * If <code>null</code> is returned, the text color is inherited from
     * the parent <code>IlvTimeScale</code>. 
     * @return the color of the time scale row text.
     */
    public Color getTextColor () {
        Color color = null;

        if(textColor != null) {
            color = textColor;
        }
        else if(super.timeScale != null) {
            color = super.timeScale.getForeground();
        }
        return color;
    }

    /**
     * Sets the font of the time scale row.
     * <p>If a <code>null</code> value is set, the row font is inherited from 
     * the parent <code>IlvTimeScale</code>.
     * @param font the new text font.
     */
    public void setTextFont(Font font) {
        this.textFont = font;
    }

    /**
     * Returns the font of the time scale row.
     * <p>If <code>null</code> is returned, the row text font 
     * is inherited from the parent <code>IlvTimeScale</code>.
     * @return the font of the row text.
     */
    public Font getTextFont() {
        Font font = null;

        if(textFont != null) {
            font = textFont;
        }
        else if(super.timeScale != null) {
            font = super.timeScale.getFont();
        }
        return font;
    }

    /**
     * Sets the text position of the interval text in a group of text.
     * @param position the position policy, one of the following:
     * <ul>
     * <li><code>IlvBasicTimeScaleRow.LEFT</code>: text is at the
     * left border of the tick.</li>
     * <li><code>IlvBasicTimeScaleRow.RIGHT</code>: text is at the
     * right border of the tick.</li>
     * <li><code>IlvBasicTimeScaleRow.CENTER</code>: text is at the
     * center of the tick.</li>
     * </ul>
     * @see #getTextPosition
     */
    public void setTextPosition(int position) {
        this.textPosition = position;
    }

    /**
     * Returns the text position of the interval text in a group of text.
     * @return the text position of the interval text in a group of text.
     * @see #setTextPosition
     */
    public int getTextPosition() {
        return this.textPosition;
    }

    /**
     * @return the additional string that may be inserted in the scale row
     * before the first interval if there is an interval.
     * @see ilog.views.gantt.scale.IlvBasicTimeScaleRow#setAdditionalString
     */
    public String getAdditionalString() {
        return this.additionalString;
    }

    /**
     * Defines an additional string that may be inserted in the scale row
     * before the first interval. 
     * <p><b>Note:</b> This additional string is inserted in the scale row
     * only if there is a previous interval that cannot be entirely displayed.
     * @param string the additional string that must be inserted in the row
     * before the first visible interval if there is an interval.
     * @see ilog.views.gantt.scale.IlvBasicTimeScaleRow#getAdditionalString
     */
    public void setAdditionalString(String string) {
        this.additionalString = string;
    }

    /**
     * Defines the minimal width of intervals.  Intervals are not drawn if their
     * width is less than the specified minimal width.
     * @param w The interval minimal width.
     * @see ilog.views.gantt.scale.IlvBasicTimeScaleRow#getIntervalMinWidth
     */
    public void setIntervalMinWidth(int w) {
        this.intervalMinWidth = w;
    }

    /**
     * @return the minimal width of an interval to be drawn.
     * @see ilog.views.gantt.scale.IlvBasicTimeScaleRow#setIntervalMinWidth
     */
    public int getIntervalMinWidth() {
        return this.intervalMinWidth;
    }

    public int getPreferredHeight() {
        Font tFont = null;
        // Unlike getTextFont, there is no null check here, so a time scale must be set when no row
        // font is.
        if (this.textFont != null)
            tFont = this.textFont;
        else 
            tFont = super.timeScale.getFont();
        FontMetrics fm =
            Toolkit.getDefaultToolkit().getFontMetrics(tFont);
        int tHeight = fm.getHeight();
		
        // Font height plus 2 pixels. The paint hides text unless the row is taller than the font.
        return (tHeight+2);
    }
    
    /**
     * Verifies whether this time scale row is allowing overlapping labels.
     * A label overlaps when its width is greater than the corresponding segment on the time scale.
     * @return <code>true</code> if this time scale row is allowing overlapping labels; 
     * <code>false</code>, otherwise.
     * @see #setOverlappingLabelAllowed(boolean)
     */
    public boolean isOverlappingLabelAllowed() {
        return this.overlappingLabelAllowed;
    }
    /**
     * Defines whether this time scale row is allowing the label to overlap.
     * @param b Define the new overlapping label allowed state.
     * @see #isOverlappingLabelAllowed
     */
    public void setOverlappingLabelAllowed(boolean b) {
        overlappingLabelAllowed = b;
    }

    public Date nextUnitTime(Date date) {
        // A date already on a unit boundary is returned unchanged; any other date moves to the
        // next boundary. With day units, 10:00 on the 3rd gives 00:00 on the 4th.
        Date val = previousUnitTime(date);
        if (!date.equals(val)) {
            return incrementTime(val);
        }
        return val;
    }

    protected abstract Date incrementTime(Date date);

    private class TimeIterator {
        private Date  current; 
        /**
         * Two-generation cache: texts from the last paint are reused, and only labels seen in the
         * current paint survive to the next one. Its size is therefore bounded by the visible
         * intervals.
         */
        private HashMap previousCache;
        private HashMap cache;
        
        private TimeIterator() {
            this.previousCache = new HashMap();
            this.cache = new HashMap();
        }
        
        /**
         * Resets the iterator time to the nearest interval start greater
         * than or equal to the specified Java date.
         * @param time The Java date.
         */
        void reset(Date time) {
            // The previous pass's texts become the lookup cache and a fresh cache collects this
            // pass.
            this.previousCache = this.cache;
	    this.cache         = new HashMap();
            this.current       = nextUnitTime(time);
        }

        /**
         * @return the current Java date for the iterator.
         */
        Date current() {
            return this.current;
        }

        /**
         * @return the text to be painted for the current iterator position.
         */
        String text() {
            // Keys are Dates, which compare by millisecond value.
            Object txt = this.previousCache.get(this.current);
            String  s;
            if (txt == null) {
                s = computeDateText(this.current);
            } else {
                s = (String)txt;
            }
            this.cache.put(this.current, s);
            return s;
        }

        /**
         * @return the time scale location for the current iterator position.
         */
        int location() {
            return timeScale.getLocation(this.current);
        }

        int position(IlvTimeScale.PaintContext ctx) {
            return timeScale.transformDate(this.current, ctx);
        }
        
        /**
         * Clears the iterator caches.
         */
        void clearCache() {
            // Both generations are dropped so that no old text survives.
            this.previousCache = new HashMap();
            this.cache = new HashMap();
        }

        /**
         * Move the iterator to the next time interval.
         */
        void increment() {
	    this.current = incrementTime(this.current);
        }
    }
}
