/*
 * Reports a visible duration for a time-scrollable object, holding the duration beside the source
 * and returning that source through a cast.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeScrollable;

import java.util.EventObject;

public class VisibleDurationChangedEvent
    extends EventObject
{

    /**
     * Held as given; the event keeps the reference passed to the constructor.
     */
    private IlvDuration duration;
    
    public VisibleDurationChangedEvent(IlvTimeScrollable timeScrollable, IlvDuration duration)
    {
        super(timeScrollable);
        this.duration = duration;
    }
    
    public IlvTimeScrollable getTimeScrollable()
    {
        return (IlvTimeScrollable)getSource();
    }
    
    public IlvDuration getDuration()
    {
        return duration;
    }
}
