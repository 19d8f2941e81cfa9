/*
 * Passes the activity, both values and the aboutToChange flag unchanged to ActivityPropertyEvent
 * and keeps only the property name itself, set once at construction, so one event type covers
 * every user property and listeners pick theirs by name.
 */
package ilog.views.gantt.model.general;

import ilog.views.gantt.event.ActivityPropertyEvent;

/**
 * Reports a change of a user property of an {@link IlvGeneralActivity},
 * once before the change (listeners may veto it or replace the value) and
 * once after.
 */
public class ActivityUserPropertyEvent extends ActivityPropertyEvent
{
    private String propertyName;

    public ActivityUserPropertyEvent(IlvGeneralActivity activity, String propertyName,
                                     Object oldValue, Object newValue, boolean aboutToChange)
    {
        super(activity, oldValue, newValue, aboutToChange);
        this.propertyName = propertyName;
    }

    /** Returns the name of the property. */
    public String getPropertyName()
    {
        return propertyName;
    }
}
