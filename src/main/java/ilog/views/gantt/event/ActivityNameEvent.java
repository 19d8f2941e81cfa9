/*
 * Stores the old and new names as the generic property values of ActivityPropertyEvent.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

/**
 * Reports a change of the name of an activity.
 */
public class ActivityNameEvent extends ActivityPropertyEvent
{
    public ActivityNameEvent(IlvActivity activity, String oldName, String newName,
                           boolean aboutToChange)
    {
        super(activity, oldName, newName, aboutToChange);
    }

    /** Returns the new name. */
    public String getNewName()
    {
        // The cast holds because the constructor only ever stores a String as the new value.
        return (String)getNewValue();
    }
}
