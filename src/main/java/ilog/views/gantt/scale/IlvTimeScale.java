/*
 * Stacks timescale rows into one Swing component and maps dates to horizontal pixels for them. The
 * visible window is a start date plus a duration. updateZoom turns it into pixels per converter
 * unit and updateTransform into an offset, so x = units * xZoomFactor + xTranslation, and getTime
 * inverts that. The window setters trim the window, then either recompute the mapping or defer it
 * through layoutValid, repaint, and notify TimeScrollListeners. Painting splits the inner height
 * among the visible rows and hands each row its rectangle plus a PaintContext snapshot of the
 * mapping; createPaintContext builds such a snapshot for any other date range.
 */
package ilog.views.gantt.scale;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.graphic.IlvTimeConverter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.OverlayLayout;

/**
 * Defines a composite array of {@link IlvTimeScaleRow rows}.
 * This class implements the {@link IlvTimeScrollable} interface.
 * @see IlvTimeScaleRow
 */
public class IlvTimeScale extends JComponent implements IlvTimeScrollable {
    // Time scrollable properties
    private Date visibleTime = new Date();
    /**
     * Default window is one week starting at the moment the scale is created.
     */
    private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
    /**
     * Every date-to-pixel mapping goes through this converter. setTimeConverter replaces it but
     * leaves xZoomFactor and xTranslation as they are until they are next recomputed.
     */
    private IlvTimeConverter timeConverter = new IlvLinearTimeConverter();
    
    // Zoom factor and translation in time axis
    double xZoomFactor = 1.0;
    /**
     * Together with xZoomFactor, maps converter units to pixels as units * xZoomFactor +
     * xTranslation; PaintContext copies both values.
     */
    double xTranslation = 0.0;
    
    /**
     * False while the zoom and translation may not match the current window and size. The setters
     * clear it when the component is not valid, and paintComponent then rebuilds both and sets it;
     * readObject also clears it.
     */
    transient boolean layoutValid;

    /**
     * Null means the default time zone is used, resolved by getTimeZone at each call.
     */
    private TimeZone timeZone = null;

    private Calendar calendar = null;

    /**
     * Clone of calendar that getCalendar(Date) hands out and reuses on every call.
     */
    private Calendar scratchCalendar = null;

    /**
     * Rows in top-to-bottom paint order.
     */
    private ArrayList rows = new ArrayList();

    /**
     * Optional bounds of the window; null means unset, and the setters never let the minimum be
     * after the maximum.
     */
    private Date minVisibleTime;

    private Date maxVisibleTime;

    private IlvDefaultScaleMouseInteractor mouseInteractor = null;

    /**
     * When true, paint draws the mouse interactor's selection in XOR mode over the rows.
     */
    boolean selectionActive = false;

    /**
     * This flag and the three below are only stored and returned here; no code in this class reads
     * them.
     */
    private boolean integerZoomAllowed = true;

    private boolean zoomAllowed = true;

    private boolean translationAllowed = true;

    private boolean opaqueTranslation = true;

    /**
     * Inner width seen at the last paint with a positive width; a different width on the next
     * paint triggers widthChanged.
     */
    private transient int lastWidth = 0;

    /**
     * Constructor.
     */
    public IlvTimeScale() {
        setLayout(new OverlayLayout(this));
        // Builds the calendar from the time zone and locale; setTimeZone and setLocale rebuild it
        // later.
        computeCalendar();
        mouseInteractor = new IlvDefaultScaleMouseInteractor(this);
    }

    /**
     * Snapshot of the scale's current window and mapping; later changes to the scale do not alter
     * it.
     */
    public PaintContext getPaintContext() {
        return new PaintContext(this);
    }

    public PaintContext createPaintContext(Date minDate,
                                           IlvDuration timeSpan,
                                           Rectangle bounds) 
    {

        // Maps minDate to x = 0 of the bounds, without insets, so that timeSpan fills
        // bounds.width. For example, units 100 to 107 over 700 pixels give zoom 100 and
        // translation -10000. The font is left null.
        double zoom = computeZoomFactor(minDate,
                                        timeSpan,
                                        bounds.width);
        double translation = computeTranslation(minDate, zoom);
        return new PaintContext(minDate, timeSpan, translation, zoom, null);
    }

    /**
     * {@inheritDoc}
     */
    public void updateUI() {     
        super.updateUI();
        // Takes colors and font from the look and feel's table header keys, so the scale is
        // restyled on each look and feel change.
        LookAndFeel.installColorsAndFont(this, "TableHeader.background",
                "TableHeader.foreground", "TableHeader.font");
    }

    /**
     * Sets this scale as the row's owner and makes the row visible. Returns false without touching
     * the row when the list already holds it.
     */
    private boolean attachRow(IlvTimeScaleRow row) {
        if ( !rows.contains(row) ) {
            row.setTimeScale(this);
            row.setVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Clears the row's owner and hides it; returns false when the row is not in this scale.
     */
    private boolean detachRow(IlvTimeScaleRow row) {
        if ( rows.contains(row) ) {
            row.setTimeScale(null);
            row.setVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Adds a row to this axis.
     * The row is added to the end of the array of rows.
     * @param row the timescale row to add
     */
    public void addRow(IlvTimeScaleRow row) {
        // A row already in this scale is ignored, so it is never listed twice through addRow.
        if ( attachRow(row) ) {
            rows.add(row);
        }
    }

    /**
     * Removes a row previously added with 
     * {@link #addRow(IlvTimeScaleRow) addRow}.
     * @param row the timescale row to remove
     */
    public void removeRow(IlvTimeScaleRow row) {
        if ( detachRow(row) ) {
            rows.remove(row);
        }
    }

    /**
     * Returns the row at the specified index.
     * @param index The row index.
     */
    public IlvTimeScaleRow getRow(int index) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to size - 1.
        return (IlvTimeScaleRow) rows.get(index);
    }

    /**
     * Sets the row at the specified index.
     * @param index The row index.
     * @param row The row to add.
     */
    public void setRow(int index, IlvTimeScaleRow row) {
        // Reading the old row first means a bad index throws before any row is changed.
        IlvTimeScaleRow oldrow = getRow(index);
        // detaching hides the old row, so remember its visibility first
        boolean oldVisible = oldrow.isVisible();
        detachRow(oldrow);
        attachRow(row);
        rows.set(index, row);
        // attachRow made the new row visible; this gives it the old row's visibility instead.
        row.setVisible(oldVisible);
    }

    /**
     * Returns the rows added to this scale.
     */
    public IlvTimeScaleRow[] getRow() {
        // Copies into a fresh array, so changing the array does not change the scale's list.
        IlvTimeScaleRow[] result = new IlvTimeScaleRow[rows.size()];
        rows.toArray(result);
        return result;
    }

    /**
     * Sets the rows for this scale. All existing rows are removed.
     */
    public void setRow(IlvTimeScaleRow[] rows) {
        // Old rows are hidden and lose their owner before the list is cleared. addRow then skips
        // any repeated entry in the new array.
        for (Iterator i = this.rows.iterator(); i.hasNext();) {
            IlvTimeScaleRow element = (IlvTimeScaleRow) i.next();
            detachRow(element);
        }
        this.rows.clear();
        for (int i = 0; i < rows.length; i++) {
            addRow(rows[i]);
        }
    }

    /**
     * Returns the row at the specified point.
     * @param y The base point coordinates.
     * @return The row at the specified point or <code>null</code>
     * if there is no row.
     */
    public IlvTimeScaleRow getTimeScaleRow(int y) {
        // Splits the inner height the same way paint does: each visible row gets its preferred
        // height plus an equal share of the extra space. For example, an inner height of 60 with
        // two 20-pixel rows puts the row bottoms at top + 30 and top + 60. A y outside the inner
        // band gives null.
        Insets padding = this.getInsets();
        int height = this.getHeight() - padding.bottom - padding.top;
        if (y >= padding.top && y <= (height + padding.top)) {
            int prefHeight = 0;
            int visRow = 0;
            for (Iterator i = rows.iterator(); i.hasNext();) {
                IlvTimeScaleRow row = (IlvTimeScaleRow) i.next();
                if (row.isVisible()) {
                    prefHeight += row.getPreferredHeight();
                    visRow++;
                }
            }
            int y1 = padding.top;
            int nvRow = 0;
            int y2 = 0;
            for (Iterator i = rows.iterator(); i.hasNext()
                    && y2 < (height + padding.top);) {
                IlvTimeScaleRow row = (IlvTimeScaleRow) i.next();
                if (row.isVisible()) {
                    nvRow++;
                    y1 += row.getPreferredHeight();
                    // The share is recomputed from the running count n, so integer-division
                    // remainders do not accumulate. visRow is at least 1 here because this row is
                    // visible.
                    y2 = y1 + (nvRow * (height - prefHeight)) / visRow;
                    // A row's bottom edge belongs to the next row, so a y exactly on the inner
                    // bottom edge matches no row and null is returned.
                    if (y < y2) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the time at the specified x coordinate.
     * <p>The computed position will be interpolated linearly.
     * @param x The horizontal pixel coordinate.
     * @return The date at the specified x coordinate.
     */
    public Date getTime(int x) {
        // Undoes getLocation's mapping: subtracts the offset, divides by the zoom, and lets the
        // converter turn the units back into a date.
        return getTimeConverter().getTime((x - xTranslation) / xZoomFactor);
    }

    /**
     * Gets the x pixel coordinate corresponding to the specified date.
     * @param time A date.
     * @return The x coordinate of the specified date.
     */
    public int getLocation(Date time) {
        // Uses floor rather than a cast, so positions left of the origin round toward negative
        // pixels. For example, 100.5 units with zoom 100 and translation -9998 give 52.
        return (int) Math.floor(getTimeConverter().getUnits(time) * xZoomFactor + xTranslation);
    }

    int transformDate(Date time, PaintContext context) {
        // Same rounding as getLocation, but with the context's zoom and translation instead of the
        // scale's own.
        return (int) Math.floor(context.transform(getTimeConverter().getUnits(time)));
    }

    /**
     * Shows a row.
     * @param row The row to show.
     */
    public void showRow(IlvTimeScaleRow row) {
        // Rows that are not in this scale are ignored, as in hideRow.
        if (rows.contains(row) && !row.isVisible()) {
            row.setVisible(true);
        }
    }

    /**
     * Hides a row.
     * @param row The row to hide.
     */
    public void hideRow(IlvTimeScaleRow row) {
        if (rows.contains(row) && row.isVisible()) {
            row.setVisible(false);
        }
    }


    /**
     * {@inheritDoc}
     */
    protected void paintComponent(Graphics g) {
        Insets padding = this.getInsets();
        // compute visible width
        int width = getSize().width - padding.left - padding.right;
        if (width > 0) {
            boolean change = width != lastWidth;
            // Recording the width before the branch means that after a full rebuild, the next
            // paint at the same width does not also call widthChanged.
            lastWidth = width;
            if (!layoutValid) {
                updateZoom();
                updateTransform();
                layoutValid = true;
            } else if (change) {
                widthChanged(width);
            }
        }
        // Rows are painted even when the inner width is zero or negative.
        paintRows(g);
    }
    
    /**
     * Paints the rows of this time scale.
     * @see #paintComponent(java.awt.Graphics)
     */
    protected void paintRows(Graphics g) {
        PaintContext context = new PaintContext(this);
        paint(g, new Rectangle(0, 0, getWidth(), getHeight()), context);
    }
    
    /**
     * Paints the time scale in the specified clipping rectangle.
     * 
     */
    public void paint(Graphics g, Rectangle bounds, PaintContext context) {
        // An opaque scale fills its bounds first; the foreground is reset for the rows.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(getForeground());
        }
        Insets padding = this.getInsets();
        // Compute total width & height taking into account borders and 
        // margins
        int width = bounds.width - padding.left - padding.right;
        int height = bounds.height - padding.top - padding.bottom;

        int x1 = bounds.x + padding.left;
        int y1 = bounds.y + padding.top;

        // The clip is restored after the rows, so the selection drawn afterwards is not limited to
        // the inner area.
        Shape clip = g.getClip();
        g.clipRect(x1, y1, width, height);
        
        // Compute visible rows preferred height and number of visible rows.
        int prefHeight = 0;
        int visRow = 0;
        for (Iterator i = rows.iterator(); i.hasNext();) {
            IlvTimeScaleRow row = (IlvTimeScaleRow) i.next();
            if (row.isVisible()) {
                prefHeight += row.getPreferredHeight();
                visRow++;
            }
        }
        
        // rowRect contains the bounds of each row. 
        // y1 is the top of the bounding rectangle. At each loop it is incremented
        // by the height of the current row 
        y1 = bounds.y + padding.top;
        // Starts with zero height at the inner top; each visible row then begins at the previous
        // row's bottom.
        Rectangle rowRect = new Rectangle(x1,
                                          bounds.y + padding.top,
                                          width,
                                          0);
        int nvRow = 0;
        for (Iterator i = rows.iterator(); i.hasNext()
                && rowRect.height < height;) {
            IlvTimeScaleRow row = (IlvTimeScaleRow) i.next();
            if (row.isVisible()) {
                nvRow++;
                y1 += row.getPreferredHeight();
                // The height is set so that the row's bottom lands at top + preferred heights so
                // far + n * (height - prefHeight) / visRow, the same bottoms as getTimeScaleRow.
                rowRect.setBounds(x1,
                                  rowRect.y + rowRect.height,
                                  width,
                                  y1 + (nvRow * (height - prefHeight)) / visRow
                                          - rowRect.y - rowRect.height);
                // Rows outside the current clip are not painted, but they still advance the
                // layout.
                if (rowRect.intersects(g.getClipBounds())) {
                    row.paint(g, rowRect, context);
                    g.setColor(getForeground());
                    // Each painted row gets a separator on its top edge, except that the first
                    // row's top is left to the border when there is one.
                    if (nvRow != 1 || getBorder() == null) {
                        paintSeparator(g, x1, rowRect.y, width);
                    }
                }
            }
        }
        if (getBorder() == null) {
            // Without a border, a line on the last pixel row of the final row closes the scale.
            paintSeparator(g, x1, rowRect.y + rowRect.height - 1, width);
        }
        g.setClip(clip);
        // With XOR mode between background and foreground, the selection swaps those two colors;
        // setPaintMode then restores normal drawing.
        if (selectionActive) {
            g.setColor(getBackground());
            g.setXORMode(getForeground());
            mouseInteractor.drawSelection(g);
            g.setPaintMode();
            g.setColor(getForeground());
        }        
    }


    /**
     * Called when the timescale width has changed in order to compute 
     * new visibleDuration.
     * @param newWidth The component's visible width in pixels.
     */
    protected void widthChanged(int newWidth) {
        if (newWidth <= 0) {
            return;
        }
        // Keeps the pixels per unit. The new duration is whatever the current mapping places
        // between visibleTime and x = newWidth, then trimmed. For example, at zoom 100 a width
        // growing from 700 to 800 adds one unit. The zoom is then rebuilt from the trimmed
        // duration, and listeners hear only of a real change.
        if (layoutValid) {
            IlvDuration dur = IlvTimeUtil.subtract(getTime(newWidth),
                                                   visibleTime);
            dur = IlvTimeScrollUtil.trimInterval(this, visibleTime, dur)
                    .getDuration();
            boolean durationChange = !visibleDuration.equals(dur);
            visibleDuration = dur;
            updateZoom();
            updateTransform();
            if (durationChange) {
                fireTimeScrollableVisibleDurationChanged();
            }
        }
    }

    /**
     * Sets whether integer zoom is allowed.
     * @param zoom whether integer zoom is allowed 
     */
    public void setIntegerZoomAllowed(boolean zoom) {
        this.integerZoomAllowed = zoom;
    }

    /**
     * Returns whether integer zoom is allowed.
     */
    public boolean isIntegerZoomAllowed() {
        return integerZoomAllowed;
    }

    /**
     * Sets whether the zoom is allowed.
     */
    public void setZoomAllowed(boolean zoom) {
        this.zoomAllowed = zoom;
    }

    /**
     * Returns whether the zoom is allowed.
     */
    public boolean isZoomAllowed() {
        return zoomAllowed;
    }

    /**
     * Sets whether the pan is allowed.
     */
    public void setTranslationAllowed(boolean translation) {
        this.translationAllowed = translation;
    }

    /**
     * Returns whether the pan is allowed.
     */
    public boolean isTranslationAllowed() {
        return translationAllowed;
    }

    /**
     * Sets whether the pan is opaque.
     */
    public void setOpaqueTranslation(boolean translation) {
        this.opaqueTranslation = translation;
    }

    /**
     * Returns whether the pan is opaque.
     */
    public boolean isOpaqueTranslation() {
        return opaqueTranslation;
    }

    /**
     * {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        int prefHeight = 0;
        for (Iterator i = rows.iterator(); i.hasNext();) {
            IlvTimeScaleRow row = (IlvTimeScaleRow) i.next();
            if (row.isVisible()) {
                prefHeight += row.getPreferredHeight();
            }
        }
        // Keeps the current width, or 640 before the component has been sized; the height is the
        // visible rows' preferred heights plus the vertical insets.
        return new Dimension(getWidth() != 0 ? getWidth() : 640,
                             prefHeight + getInsets().top
                                     + getInsets().bottom);
    }

    /**
     * Paints the separator between two rows.
     */
    public void paintSeparator(Graphics g, int x, int y, int width) {
        // Draws in whatever color the caller set; paint sets the foreground beforehand.
        g.drawLine(x, y, x + width, y);
    }

    double getZoomFactor() {
        return xZoomFactor;
    }

    double getTranslation() {
        return xTranslation;
    }

    public IlvTimeConverter getTimeConverter() {
        return timeConverter;
    }

    public void setTimeConverter(IlvTimeConverter timeConverter2) {
        timeConverter = timeConverter2;
    }

    /**
     * Rebuilt as a new object whenever setTimeZone or setLocale runs.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Compute a calendar properly set at the given time.
     * <em>Do not modify the returned calendar</em>.
     * @param date the desired time
     * @return a calendar computed at the given time
     */
    public Calendar getCalendar(Date date) {
        // Every call overwrites the same calendar, so a caller must read what it needs before
        // calling again. The calendar returned by getCalendar() is untouched.
        scratchCalendar.setTime(date);
        return scratchCalendar;
    }

    /**
     * Sets the <code>TimeZone</code> to use for this axis.
     * 
     * @param tz
     *            <code>TimeZone</code> to use or <code>null</code> to use
     *            system's default time zone.
     */
    public void setTimeZone(TimeZone tz) {
        timeZone = tz;
        computeCalendar();
    }

    /**
     * Gets the <code>TimeZone</code> used for this axis.
     * 
     * @return the <code>TimeZone</code> used
     */
    public TimeZone getTimeZone() {
        return (timeZone == null ? TimeZone.getDefault() : timeZone);
    }

    /**
     * {@inheritDoc}
     */
    public void setLocale(Locale l) {
        // The calendar follows the locale, for example in its first day of the week.
        super.setLocale(l);
        computeCalendar();
    }

    public void computeCalendar() {
        try {
            // getLocale throws IllegalComponentStateException when no locale is set and there is
            // no parent to inherit one from; the calendar then uses the default locale.
            calendar = Calendar.getInstance(getTimeZone(), getLocale());
        } catch (IllegalComponentStateException e) {
            // ignore and use default locale
            calendar = Calendar.getInstance(getTimeZone());
        }
        // A clone, so setting the scratch calendar's time never changes calendar.
        scratchCalendar = (Calendar) calendar.clone();
    }

    private void updateTransform() {
        // Adding insets.left places visibleTime at the first inner pixel.
        xTranslation = getInsets().left + computeTranslation(visibleTime, xZoomFactor);
    }

    private double computeTranslation(Date minDate, double ratio) {
        // Floors to a whole pixel; for example, 100 units at zoom 100 give -10000.
        return Math.floor(-getTimeConverter().getUnits(minDate) * ratio);
    }

    private void updateZoom() {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        xZoomFactor = computeZoomFactor(visibleTime, visibleDuration, width);
    }

    private double computeZoomFactor(Date minDate,
                                     IlvDuration timeSpan,
                                     int width) {
        Date maxDate = IlvTimeUtil.add(minDate, timeSpan);
        IlvTimeConverter tc = getTimeConverter();
        double u1 = tc.getUnits(minDate);
        double u2 = tc.getUnits(maxDate);
        // A zero-length span returns 1.0 instead of dividing by zero. For example, 700 pixels over
        // units 100 to 107 give 100 pixels per unit.
        double ratio = u1 == u2 ? 1.0 : width / (u2 - u1);
        return ratio;
    }

    /**
     * {@inheritDoc}
     */
    public Date getMinVisibleTime() {
        return minVisibleTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setMinVisibleTime(Date mintime) {
        // Null clears the bound. A value equal to the maximum is accepted, since after is strict,
        // and the current window is not re-trimmed.
        if ( mintime == null ) {
            minVisibleTime = null;
            return;
        }
        if ( maxVisibleTime != null && mintime.after(maxVisibleTime) ) {
            throw new IllegalArgumentException("The minimum time must be "
                    + "before the maximum time.");
        }
        minVisibleTime = mintime;
    }

    /**
     * {@inheritDoc}
     */
    public Date getMaxVisibleTime() {
        return maxVisibleTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxVisibleTime(Date maxtime) {
        if ( maxtime == null ) {
            maxVisibleTime = null;
            return;
        }
        // Mirror of setMinVisibleTime: null clears the bound, equality is accepted, and the window
        // is left as is.
        if ( minVisibleTime != null && minVisibleTime.after(maxtime) ) {
            throw new IllegalArgumentException("The maximum time must be "
                    + "after the minimum time.");
        }
        maxVisibleTime = maxtime;
    }

    // Implements IlvTimeScrollable

    /**
     * {@inheritDoc}
     */
    public Date getVisibleTime() {
        return visibleTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setVisibleTime(Date time) {
        if (time == null) {
            throw new IllegalArgumentException("visible time cannot be null");
        }
        // Equal times return before trimming, and no event is fired.
        if (time.equals(visibleTime)) {
            return;
        }
        // Trimming against the bounds may move the start, so the second check catches a trimmed
        // value equal to the current one.
        time = IlvTimeScrollUtil.trimInterval(this, time, getVisibleDuration())
                .getStart();
        if (visibleTime.equals(time)) {
            return;
        }
        visibleTime = time;
        // isValid is the AWT layout state; before layout, the mapping is rebuilt at the next paint
        // instead.
        if (isValid()) {
            updateTransform();
            repaint();
        } else {
            layoutValid = false;
        }
        fireTimeScrollableValueChanged(false);
    }

    /**
     * {@inheritDoc}
     */
    public IlvDuration getVisibleDuration() {
        return visibleDuration;
    }

    /**
     * {@inheritDoc}
     */
    public void setVisibleDuration(IlvDuration duration) {
        if (duration == null) {
            throw new IllegalArgumentException("visible duration cannot be null");
        }
        if (duration.equals(visibleDuration)) {
            return;
        }
        duration = IlvTimeScrollUtil.trimInterval(this, getVisibleTime(),
                                                  duration).getDuration();
        if (visibleDuration.equals(duration)) {
            return;
        }
        visibleDuration = duration;
        if (isValid()) {
            Insets insets = getInsets();
            // Syncing lastWidth stops the next paint from calling widthChanged, which would derive
            // a duration from the width and replace this one.
            lastWidth = getWidth() - insets.left - insets.right;
            updateZoom();
            updateTransform();
            repaint();
        } else {
            layoutValid = false;
        }
        fireTimeScrollableVisibleDurationChanged();
    }

    /**
     * {@inheritDoc}
     */
    public IlvTimeInterval getVisibleInterval() {
        return new IlvTimeInterval(visibleTime, visibleDuration);
    }

    /**
     * {@inheritDoc}
     */
    public void setVisibleInterval(Date time, IlvDuration duration) {
        if (time == null || duration == null) {
            throw new IllegalArgumentException("visible time or duration "
                    + "cannot be null");
        }
        // The old values decide which events fire once the trimmed interval is stored.
        Date oldVisibleTime = this.visibleTime;
        IlvDuration oldVisibleDuration = this.visibleDuration;
        IlvTimeInterval interval = IlvTimeScrollUtil.trimInterval(this,
                                                                  time,
                                                                  duration);
        this.visibleTime = interval.getStart();
        this.visibleDuration = interval.getDuration();

        if ( isValid() ) {
            updateZoom();
            updateTransform();
            repaint();
        } else {
            layoutValid = false;
        }

        // A duration change always fires the duration event, preceded by a time event with adjust
        // true when the start also moved. A start-only change fires the time event with adjust
        // false; no change fires nothing.
        if (!this.visibleDuration.equals(oldVisibleDuration)) {
            if (!this.visibleTime.equals(oldVisibleTime)) {
                fireTimeScrollableValueChanged(true);
            }
            fireTimeScrollableVisibleDurationChanged();
        } else if (!this.visibleTime.equals(oldVisibleTime)) {
            fireTimeScrollableValueChanged(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addTimeScrollListener(TimeScrollListener l) {
        // The TimeScrollListener class token is loaded once, cached in a static field, and used as
        // the listener type key.
        listenerList.add(timeScrollListenerClass == null
                                ? (timeScrollListenerClass = classForName("ilog.views.gantt.event.TimeScrollListener"))
                                : timeScrollListenerClass, l);
    }

    /**
     * {@inheritDoc}
     */
    public void removeTimeScrollListener(TimeScrollListener l) {
        listenerList.remove(timeScrollListenerClass == null
                                    ? (timeScrollListenerClass = classForName("ilog.views.gantt.event.TimeScrollListener"))
                                    : timeScrollListenerClass, l);
    }

    /**
     * {@inheritDoc}
     */
    protected void fireTimeScrollableValueChanged(boolean adjust) {
        Object[] listeners = listenerList.getListenerList();
        VisibleTimeChangedEvent timeEvent = null;
        // The listener list holds type and listener pairs, so stepping by two from the end
        // notifies the newest listener first. One event is built on the first match and shared.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (timeScrollListenerClass == null
                                         ? (timeScrollListenerClass = classForName("ilog.views.gantt.event.TimeScrollListener"))
                                         : timeScrollListenerClass)) {
                if (timeEvent == null) {
                    timeEvent = new VisibleTimeChangedEvent(this,
                                                            visibleTime,
                                                            adjust);
                }
                ((TimeScrollListener) listeners[i + 1]).visibleTimeChanged(timeEvent);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void fireTimeScrollableVisibleDurationChanged() {
        Object[] listeners = listenerList.getListenerList();
        VisibleDurationChangedEvent durationEvent = null;
        // Same pair walk as fireTimeScrollableValueChanged, with a single shared duration event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (timeScrollListenerClass == null
                                         ? (timeScrollListenerClass = classForName("ilog.views.gantt.event.TimeScrollListener"))
                                         : timeScrollListenerClass)) {
                if (durationEvent == null) {
                    durationEvent = new VisibleDurationChangedEvent(this,
                                                                    visibleDuration);
                }
                ((TimeScrollListener) listeners[i + 1]).visibleDurationChanged(durationEvent);
            }
        }
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        // Resetting the transient state makes the first paint after deserializing rebuild the zoom
        // and translation.
        layoutValid = false;
        lastWidth = 0;
    }

    /**
     * <code>PaintContext</code> is an holder for all the data needed to
     * paint a scale.
     */
    public class PaintContext {
        private Date visibleTime = new Date();

        private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;

        double xTranslation = 0.0;

        double xZoomFactor = 1.0;

        /**
         * Null unless it is passed in or set later; contexts built from a scale keep it null.
         */
        Font font = null;

        /**
         * Constructor.
         * 
         * @param visibleTime
         *            The visible time.
         * @param visibleDuration
         *            The visible duration.
         * @param xTranslation
         *            The horizontal translation factor.
         * @param xZoomFactor
         *            The horizontal zoom factor.
         * @param font
         *            The font used by default to draw text.
         * @see IlvTimeScale#paint
         */
        public PaintContext(Date visibleTime,
                            IlvDuration visibleDuration,
                            double xTranslation,
                            double xZoomFactor,
                            Font font) {
            this.visibleTime = visibleTime;
            this.visibleDuration = visibleDuration;
            this.xTranslation = xTranslation;
            this.xZoomFactor = xZoomFactor;
            this.font = font;
        }

        /**
         * Copies the field references, so both contexts share the same date and duration objects.
         */
        public PaintContext(PaintContext src) {
            this.visibleTime = src.visibleTime;
            this.visibleDuration = src.visibleDuration;
            this.xTranslation = src.xTranslation;
            this.xZoomFactor = src.xZoomFactor;
            this.font = src.font;
        }

        /**
         * Snapshot of the scale's window and mapping; the font stays null.
         */
        PaintContext(IlvTimeScale timeScale) {
            this.visibleTime = visibleTimeOf(timeScale);
            this.visibleDuration = visibleDurationOf(timeScale);
            this.xTranslation = timeScale.xTranslation;
            this.xZoomFactor = timeScale.xZoomFactor;
        }

        public double getXTranslation() {
            return xTranslation;
        }

        public void setXTranslation(double xTranslation) {
            this.xTranslation = xTranslation;
        }

        public double getXZoomFactor() {
            return xZoomFactor;
        }

        public void setXZoomFactor(double xZoomFactor) {
            this.xZoomFactor = xZoomFactor;
        }

        /**
         * Same formula as the scale's getLocation, without rounding.
         */
        public double transform(double units) {
            return units * xZoomFactor + xTranslation;
        }

        public double inverseTransform(double location) {
            return (location - xTranslation) / xZoomFactor;
        }

        public Date getVisibleTime() {
            return visibleTime;
        }

        public void setVisibleTime(Date visibleTime) {
            this.visibleTime = visibleTime;
            // The translation is recomputed with the current zoom so that the new date lands at x
            // = 0; unlike the scale's own offset, no insets are added.
            xTranslation = translationFor(IlvTimeScale.this, visibleTime, xZoomFactor);
        }

        public IlvDuration getVisibleDuration() {
            return visibleDuration;
        }

        public void setVisibleDuration(IlvDuration visibleDuration) {
            // Only stored; the zoom is unchanged, so setXZoomFactor must be called to fit a new
            // span into the same width.
            this.visibleDuration = visibleDuration;
        }
        
        /**
         * Returns the Font used by default.
         * 
         */
        public Font getFont() {
            return font;
        }

        public void setFont(Font fnt) {
            font = fnt;
        }

    }

    /**
     * These static helpers give the inner PaintContext access to the scale's private window state
     * and translation method.
     */
    static Date visibleTimeOf(IlvTimeScale scale) {
        return scale.visibleTime;
    }

    static IlvDuration visibleDurationOf(IlvTimeScale scale) {
        return scale.visibleDuration;
    }

    static double translationFor(IlvTimeScale scale, Date visibleTime, double xZoomFactor) {
        return scale.computeTranslation(visibleTime, xZoomFactor);
    }

    static Class timeScrollListenerClass;
    
    /**
     * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so callers need no
     * try block.
     */
    static Class classForName(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
