/*
 * Serves both the minVisibleTimeChanged and maxVisibleTimeChanged callbacks, so which bound moved
 * is told by the callback, not the event. getTimeScrollable casts the source, which the only
 * constructor sets to a time scrollable.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvTimeScrollable;

import java.util.Date;
import java.util.EventObject;

/**
 * Fired when the minimum or maximum visible time of a time scrollable changes; the time may be
 * <code>null</code> (no bound).
 */
public class TimeChangedEvent
    extends EventObject
{

    private Date time;

    public TimeChangedEvent(IlvTimeScrollable timeScrollable, Date time)
    {
        super(timeScrollable);
        this.time = time;
    }

    public IlvTimeScrollable getTimeScrollable()
    {
        return (IlvTimeScrollable)getSource();
    }

    public Date getTime()
    {
        return time;
    }
}
