/*
 * Keeps a horizontal scroll bar's integer model in step with a date-based visible interval, in
 * both directions. Dates map to model values through an origin (the lower end of the range) and a
 * unit length in milliseconds. updateModel recomputes both whenever the interval or a bound
 * changes. Moving the thumb turns the new value back into a visible time through
 * setVisibleInterval, which trims and stores the interval, refreshes the model and notifies time
 * scroll listeners. The updating flag stops the model changes that updateModel makes from being
 * read back as user scrolls.
 */
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.event.IlvEventListenerCollection;

import java.util.Date;
import java.util.Iterator;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A horizontal scroll bar that is a time scrollable: its range covers the minimum to the maximum
 * visible time, its value is the visible time and its extent the visible duration. Without a
 * bound, the range reaches one visible duration beyond the visible interval on that side.
 */
public class IlvTimeScrollBar
    extends JScrollBar
    implements IlvTimeScrollable {

    // Units of the scroll bar per visible duration
    private static final int UNITS_PER_DURATION = 100;

    private Date minVisibleTime;
    private Date maxVisibleTime;
    private Date visibleTime = new Date();
    private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
    private IlvEventListenerCollection timeListeners = new IlvEventListenerList();

    // The time of value 0 and the milliseconds of one unit
    private long origin;
    private long unit = 1;
    // True while this bar sets its own model
    private boolean updating;

    public IlvTimeScrollBar() {
        super(HORIZONTAL);
        getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (updating)
                    return;
                // A value that differs from the one the stored visible time maps to comes from the
                // user moving the thumb, so it becomes the new visible time. For example, with
                // origin 0 and a unit of 6,048,000 ms, the value 150 gives 907,200,000 ms.
                if (getValue() != (int) ((visibleTime.getTime() - origin) / unit))
                    setVisibleTime(new Date(origin + getValue() * unit));
                else if (!getValueIsAdjusting())
                    // The range follows the visible time once the user lets the thumb go.
                    updateModel();
            }
        });
        updateModel();
    }

    // Maps the interval and bounds to the model, the increments included.
    private void updateModel() {
        long start = visibleTime.getTime(), d = visibleDuration.getMillis();
        long min = minVisibleTime != null ? minVisibleTime.getTime() : start - d;
        long max = maxVisibleTime != null ? maxVisibleTime.getTime() : start + 2 * d;
        // The first term gives about 100 units per visible duration. The second keeps the whole
        // range within half the int range, so the int casts below cannot overflow. Example: one
        // week is 604,800,000 ms and there are no bounds, so the range is 3d = 1,814,400,000 ms.
        // Then d/100 = 6,048,000, and 1,814,400,000 / 1,073,741,823 = 1. The unit is therefore
        // 6,048,000 ms, giving extent 100, value 100 and maximum 300.
        unit = Math.max(1, Math.max(d / UNITS_PER_DURATION, (max - min) / (Integer.MAX_VALUE / 2)));
        origin = min;
        int extent = (int) (d / unit);
        // Set while the new range is pushed, so the model's change listener ignores the resulting
        // event. The finally block clears the flag even if the model throws.
        updating = true;
        try {
            // The minimum is always 0. The current adjusting flag is passed on, so a drag in
            // progress is not ended here.
            getModel().setRangeProperties((int) ((start - min) / unit), extent, 0, (int) ((max - min) / unit),
                                          getValueIsAdjusting());
        } finally {
            updating = false;
        }
        // Arrow clicks move a tenth of the visible duration and page clicks move nine tenths, so a
        // page step keeps a tenth of the previous view on screen. The max(1, ...) keeps both steps
        // nonzero for tiny extents.
        setUnitIncrement(Math.max(1, extent / 10));
        setBlockIncrement(Math.max(1, extent * 9 / 10));
    }

    public Date getMinVisibleTime() {
        return minVisibleTime;
    }

    public void setMinVisibleTime(Date date) {
        // A null bound means no bound, so the check applies only when both bounds are set. Equal
        // minimum and maximum dates pass.
        if (date != null && maxVisibleTime != null && date.after(maxVisibleTime))
            throw new IllegalArgumentException("The minimum time must be before the maximum time.");
        minVisibleTime = date;
        updateModel();
    }

    public Date getMaxVisibleTime() {
        return maxVisibleTime;
    }

    public void setMaxVisibleTime(Date date) {
        if (date != null && minVisibleTime != null && minVisibleTime.after(date))
            throw new IllegalArgumentException("The maximum time must be after the minimum time.");
        maxVisibleTime = date;
        updateModel();
    }

    public Date getVisibleTime() {
        return visibleTime;
    }

    public void setVisibleTime(Date date) {
        setVisibleInterval(date, visibleDuration);
    }

    public IlvDuration getVisibleDuration() {
        return visibleDuration;
    }

    public void setVisibleDuration(IlvDuration duration) {
        setVisibleInterval(visibleTime, duration);
    }

    public IlvTimeInterval getVisibleInterval() {
        return new IlvTimeInterval(visibleTime, visibleDuration);
    }

    /**
     * Sets the interval, trimmed to the bounds, and fires the events: the time first, then the
     * duration.
     */
    public void setVisibleInterval(Date time, IlvDuration duration) {
        if (time == null || duration == null)
            throw new IllegalArgumentException("visible time or duration cannot be null");
        // The interval is fitted within the bounds before it is compared with the current one, so
        // a request outside the bounds may change nothing and fire no event.
        IlvTimeInterval trimmed = IlvTimeScrollUtil.trimInterval(this, time, duration);
        boolean timeChanged = !trimmed.getStart().equals(visibleTime);
        boolean durationChanged = !trimmed.getDuration().equals(visibleDuration);
        visibleTime = trimmed.getStart();
        visibleDuration = trimmed.getDuration();
        // During a drag, the model is left as the user holds it; the change listener rebuilds it
        // once the thumb is released.
        if (!getValueIsAdjusting())
            updateModel();
        if (timeChanged) {
            // The event tells time listeners whether the duration also changed, because the
            // duration event is only sent after this one.
            VisibleTimeChangedEvent e = new VisibleTimeChangedEvent(this, visibleTime, durationChanged);
            for (Iterator i = timeListeners.getListeners(); i.hasNext();)
                ((TimeScrollListener) i.next()).visibleTimeChanged(e);
        }
        if (durationChanged) {
            VisibleDurationChangedEvent e = new VisibleDurationChangedEvent(this, visibleDuration);
            for (Iterator i = timeListeners.getListeners(); i.hasNext();)
                ((TimeScrollListener) i.next()).visibleDurationChanged(e);
        }
    }

    public void addTimeScrollListener(TimeScrollListener listener) {
        timeListeners.addListener(listener);
    }

    public void removeTimeScrollListener(TimeScrollListener listener) {
        timeListeners.removeListener(listener);
    }
}
