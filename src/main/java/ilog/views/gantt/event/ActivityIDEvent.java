/*
 * Stores the old and new IDs as the generic property values of ActivityPropertyEvent.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

/**
 * Reports a change of the ID of an activity.
 */
public class ActivityIDEvent extends ActivityPropertyEvent
{
    public ActivityIDEvent(IlvActivity activity, String oldID, String newID,
                           boolean aboutToChange)
    {
        super(activity, oldID, newID, aboutToChange);
    }

    /** Returns the new ID. */
    public String getNewID()
    {
        // The cast holds because the constructor only ever stores a String as the new value.
        return (String)getNewValue();
    }
}
