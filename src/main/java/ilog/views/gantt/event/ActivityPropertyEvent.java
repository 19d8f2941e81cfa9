/*
 * Adapts IlvPropertyEvent to activities by making the activity the event source, and keeps the
 * aboutToChange flag that tells a pre-change notice from a post-change one.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Base class of the events that report a property change of an activity,
 * once before the change (listeners may veto it) and once after.
 */
public class ActivityPropertyEvent extends IlvPropertyEvent implements ActivityEvent
{
    /**
     * @param aboutToChange <code>true</code> before the change, <code>false</code> after.
     */
    public ActivityPropertyEvent(IlvActivity activity, Object oldValue, Object newValue,
                                 boolean aboutToChange)
    {
        super(activity, oldValue, newValue, aboutToChange);
    }

    public IlvActivity getActivity()
    {
        // The cast holds because the constructor passes an IlvActivity as the source, so listeners
        // reach the activity the same way for every activity property event.
        return (IlvActivity)getSource();
    }
}
