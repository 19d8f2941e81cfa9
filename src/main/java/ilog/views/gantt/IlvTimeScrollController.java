/*
 * Holds one destination interval and one pair of bounds and pushes them into every registered time
 * scrollable. A change made on the controller goes through doSetBound or doSetVisibleInterval,
 * which trim and store it, hand it to the scrollables, and then fire the controller's own events.
 * A change made on one scrollable comes back through ScrollableListener and takes the same path,
 * skipping that scrollable. The propagating flag is lowered while the controller itself sets
 * scrollables, so their echoing events are ignored. With more than one animation step, a Swing
 * timer moves the scrollables to the destination gradually, while the getters already return it.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.event.IlvEventListenerCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

/**
 * A time scrollable that propagates what happens to one {@link IlvTimeScrollable} into all the
 * others it controls: the time counterpart of {@link IlvVerticalScrollController}.
 */
public class IlvTimeScrollController implements IlvTimeScrollable {

    // The time scrollables managed by this controller
    private List scrollables;

    // The listener attached to each scrollable
    private TimeScrollListener scrollableListener;

    // False while this controller sets its scrollables, so that their echoes are ignored
    private boolean propagating = true;

    // The listeners for time scroll events
    private IlvEventListenerCollection listeners;

    // Bounds, null when unbounded
    private Date minVisibleTime;
    private Date maxVisibleTime;

    // The destination interval
    private Date visibleTime;
    private IlvDuration visibleDuration;

    // The interval last given to the scrollables, which lags behind while animating
    private Date shownTime;
    /**
     * show updates these on every animation frame; addTimeScrollable gives a late scrollable this
     * interval, not the destination, so it matches the others during an animation.
     */
    private IlvDuration shownDuration;

    /**
     * A value of 1 or less turns animation off; a larger value is the number of 20 ms timer ticks
     * an interval change takes.
     */
    private int animationSteps = 1;
    private Timer animation;

    /**
     * True only until the first scrollable is added; that one imposes its state, later ones
     * receive the controller's.
     */
    private boolean initialized = true;

    /**
     * Constructor.
     */
    public IlvTimeScrollController() {
        scrollables = new ArrayList();
        scrollableListener = new ScrollableListener();
        listeners = new IlvEventListenerList();
        // Starts at the current time with a one-week span until the first scrollable imposes its
        // own.
        visibleTime = shownTime = new Date();
        visibleDuration = shownDuration = IlvDuration.ONE_WEEK;
    }

    /**
     * Adds a time scrollable to be kept in step with the others.
     */
    public void addTimeScrollable(IlvTimeScrollable scrollable) {
        // A null or already registered scrollable is ignored, so its listener is attached only
        // once.
        if (scrollable == null || scrollables.contains(scrollable))
            return;
        if (initialized) {
            // The maximum first: the minimum is then checked against the new bound.
            setMaxVisibleTime(scrollable.getMaxVisibleTime());
            setMinVisibleTime(scrollable.getMinVisibleTime());
            // scrollables is still empty here, so these calls only store the state and fire the
            // controller's events.
            setVisibleInterval(scrollable.getVisibleTime(), scrollable.getVisibleDuration());
            initialized = false;
        } else {
            // The listener is not attached yet, so the events these calls fire do not come back.
            setBounds(scrollable);
            scrollable.setVisibleInterval(shownTime, shownDuration);
        }
        scrollables.add(scrollable);
        scrollable.addTimeScrollListener(scrollableListener);
    }

    /**
     * Removes a time scrollable from this controller.
     */
    public void removeTimeScrollable(IlvTimeScrollable scrollable) {
        if (scrollable != null && scrollables.remove(scrollable))
            scrollable.removeTimeScrollListener(scrollableListener);
    }

    // Gives the bounds to a scrollable, whatever bounds it had.
    private void setBounds(IlvTimeScrollable scrollable) {
        // Clearing the minimum first means the scrollable never holds its old minimum together
        // with a new maximum before it, which a scrollable that checks bounds the way doSetBound
        // does would reject.
        scrollable.setMinVisibleTime(null);
        scrollable.setMaxVisibleTime(maxVisibleTime);
        scrollable.setMinVisibleTime(minVisibleTime);
    }

    public Date getMinVisibleTime() {
        return minVisibleTime;
    }

    public void setMinVisibleTime(Date min) {
        doSetBound(min, true, null);
    }

    public Date getMaxVisibleTime() {
        return maxVisibleTime;
    }

    public void setMaxVisibleTime(Date max) {
        doSetBound(max, false, null);
    }

    /**
     * Sets a bound, gives it to the scrollables but <code>except</code>, and moves the visible
     * interval back within the bounds.
     */
    private void doSetBound(Date date, boolean min, IlvTimeScrollable except) {
        Date old = min ? minVisibleTime : maxVisibleTime;
        // Setting the current value again, null included, returns at once and fires nothing.
        if (date == null ? old == null : date.equals(old))
            return;
        if (date != null) {
            // A new minimum after the maximum, or a new maximum before the minimum, is rejected
            // before anything changes; a bound equal to the other bound is allowed.
            if (min ? maxVisibleTime != null && date.after(maxVisibleTime)
                    : minVisibleTime != null && minVisibleTime.after(date))
                throw new IllegalArgumentException("The minimum time must be before the maximum time.");
        }
        if (min)
            minVisibleTime = date;
        else
            maxVisibleTime = date;
        // except is the scrollable the new bound came from, which already has it.
        propagating = false;
        try {
            for (Iterator i = scrollables.iterator(); i.hasNext();) {
                IlvTimeScrollable scrollable = (IlvTimeScrollable) i.next();
                if (scrollable != except)
                    setBounds(scrollable);
            }
        } finally {
            propagating = true;
        }
        TimeChangedEvent e = new TimeChangedEvent(this, date);
        for (Iterator i = listeners.getListeners(); i.hasNext();) {
            TimeScrollListener l = (TimeScrollListener) i.next();
            if (min)
                l.minVisibleTimeChanged(e);
            else
                l.maxVisibleTimeChanged(e);
        }
        // Re-applies the destination so that the trimming in doSetVisibleInterval pulls it inside
        // the new bounds; if it already fits, nothing more happens.
        doSetVisibleInterval(visibleTime, visibleDuration, null);
    }

    public Date getVisibleTime() {
        return visibleTime;
    }

    public void setVisibleTime(Date time) {
        doSetVisibleInterval(time, visibleDuration, null);
    }

    public IlvDuration getVisibleDuration() {
        return visibleDuration;
    }

    public void setVisibleDuration(IlvDuration duration) {
        doSetVisibleInterval(visibleTime, duration, null);
    }

    public IlvTimeInterval getVisibleInterval() {
        return new IlvTimeInterval(visibleTime, visibleDuration);
    }

    public void setVisibleInterval(Date time, IlvDuration duration) {
        doSetVisibleInterval(time, duration, null);
    }

    /**
     * Trims the interval to the bounds, stores it, gives it to the scrollables but
     * <code>except</code> (through an animation if the animation steps are more than 1) and fires
     * the events, the time event first.
     */
    private void doSetVisibleInterval(Date time, IlvDuration duration, IlvTimeScrollable except) {
        if (time == null || duration == null)
            throw new IllegalArgumentException("visible time or duration cannot be null");
        IlvTimeInterval trimmed = IlvTimeScrollUtil.trimInterval(this, time, duration);
        // Changes are measured on the trimmed interval, so a request that trimming turns back into
        // the current interval fires nothing.
        boolean timeChanged = !trimmed.getStart().equals(visibleTime);
        boolean durationChanged = !trimmed.getDuration().equals(visibleDuration);
        if (!timeChanged && !durationChanged)
            return;
        visibleTime = trimmed.getStart();
        visibleDuration = trimmed.getDuration();
        // Without scrollables there is nothing to animate, so the interval is shown at once;
        // either way, the fields hold the destination before the events fire.
        if (animationSteps > 1 && !scrollables.isEmpty())
            animate(except);
        else
            show(visibleTime, visibleDuration, except);
        if (timeChanged) {
            // The event records whether the duration changed too, which lets ScrollableListener
            // wait for the duration event instead of handling the change twice.
            VisibleTimeChangedEvent e = new VisibleTimeChangedEvent(this, visibleTime, durationChanged);
            for (Iterator i = listeners.getListeners(); i.hasNext();)
                ((TimeScrollListener) i.next()).visibleTimeChanged(e);
        }
        if (durationChanged) {
            VisibleDurationChangedEvent e = new VisibleDurationChangedEvent(this, visibleDuration);
            for (Iterator i = listeners.getListeners(); i.hasNext();)
                ((TimeScrollListener) i.next()).visibleDurationChanged(e);
        }
    }

    // Gives an interval to the scrollables but except.
    private void show(Date time, IlvDuration duration, IlvTimeScrollable except) {
        shownTime = time;
        shownDuration = duration;
        propagating = false;
        try {
            for (Iterator i = scrollables.iterator(); i.hasNext();) {
                IlvTimeScrollable scrollable = (IlvTimeScrollable) i.next();
                if (scrollable != except)
                    scrollable.setVisibleInterval(time, duration);
            }
        } finally {
            propagating = true;
        }
    }

    // Moves the scrollables from the shown interval to the destination in animationSteps steps.
    private void animate(final IlvTimeScrollable except) {
        if (animation != null)
            animation.stop();
        // The animation starts from the interval last shown, so a change made during an animation
        // stops the old timer and continues from where the scrollables stand.
        final long t0 = shownTime.getTime(), d0 = shownDuration.getMillis();
        final int steps = animationSteps;
        animation = new Timer(20, null);
        animation.addActionListener(new ActionListener() {
            int step = 0;

            public void actionPerformed(ActionEvent e) {
                step++;
                if (step >= steps) {
                    ((Timer) e.getSource()).stop();
                    show(visibleTime, visibleDuration, except);
                } else {
                    // Linear steps with integer division: going from 0 to 1000 ms in 4 steps, the
                    // ticks show 250, 500 and 750, and the fourth tick shows the destination
                    // exactly. The destination is read again on each tick.
                    long t = t0 + (visibleTime.getTime() - t0) * step / steps;
                    long d = d0 + (visibleDuration.getMillis() - d0) * step / steps;
                    show(new Date(t), new IlvDuration(d), except);
                }
            }
        });
        animation.start();
    }

    public int getAnimationSteps() {
        return animationSteps;
    }

    /**
     * Takes effect at the next interval change; a running animation keeps the step count it
     * started with.
     */
    public void setAnimationSteps(int animationSteps) {
        this.animationSteps = animationSteps;
    }

    public void addTimeScrollListener(TimeScrollListener listener) {
        listeners.addListener(listener);
    }

    public void removeTimeScrollListener(TimeScrollListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * The listener for scrollable events: a change made on one scrollable goes to the others.
     */
    class ScrollableListener implements TimeScrollListener {

        public void visibleTimeChanged(VisibleTimeChangedEvent e) {
            // When the duration changed too, its own event follows and carries both.
            if (!propagating || e.isDurationChanged())
                return;
            IlvTimeScrollable s = e.getTimeScrollable();
            // The interval is read back from the scrollable rather than taken from the event, and
            // the scrollable is passed as except because it already shows that interval.
            doSetVisibleInterval(s.getVisibleTime(), s.getVisibleDuration(), s);
        }

        public void visibleDurationChanged(VisibleDurationChangedEvent e) {
            if (!propagating)
                return;
            IlvTimeScrollable s = e.getTimeScrollable();
            doSetVisibleInterval(s.getVisibleTime(), s.getVisibleDuration(), s);
        }

        public void minVisibleTimeChanged(TimeChangedEvent e) {
            // A bound change from one scrollable goes to the others and to the controller's
            // listeners, and then the visible interval is trimmed again.
            if (propagating)
                doSetBound(e.getTime(), true, e.getTimeScrollable());
        }

        public void maxVisibleTimeChanged(TimeChangedEvent e) {
            if (propagating)
                doSetBound(e.getTime(), false, e.getTimeScrollable());
        }
    }
}
