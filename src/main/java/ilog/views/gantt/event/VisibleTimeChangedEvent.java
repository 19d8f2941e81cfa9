/*
 * Sent to visibleTimeChanged with the new visible time. The time and the flag are fixed at
 * construction, and isDurationChanged returns the flag as given, so a listener learns from this
 * one event whether the visible duration must be read again too.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvTimeScrollable;

import java.util.Date;
import java.util.EventObject;

/**
 * The source is the time scrollable; <code>changedBoth</code> tells that the visible duration
 * changed at the same time.
 */
public class VisibleTimeChangedEvent
    extends EventObject
{

    private Date time;
    private boolean changedBoth;

    public VisibleTimeChangedEvent(IlvTimeScrollable timeScrollable, Date time, boolean changedBoth)
    {
        super(timeScrollable);
        this.time = time;
        this.changedBoth = changedBoth;
    }

    public IlvTimeScrollable getTimeScrollable()
    {
        return (IlvTimeScrollable)getSource();
    }

    public Date getTime()
    {
        return time;
    }

    public boolean isDurationChanged()
    {
        return changedBoth;
    }
}
