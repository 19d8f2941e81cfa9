/*
 * Stores the old and new intervals as generic property values, and the two getters cast them back
 * to IlvTimeInterval.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;

/**
 * Reports a change of the time interval of an activity.
 */
public class ActivityTimeIntervalEvent extends ActivityPropertyEvent
{
    public ActivityTimeIntervalEvent(IlvActivity activity, IlvTimeInterval oldInterval,
                                     IlvTimeInterval newInterval, boolean aboutToChange)
    {
        super(activity, oldInterval, newInterval, aboutToChange);
    }

    /** Returns the interval before the change. */
    public IlvTimeInterval getOldTimeInterval()
    {
        // On the pre-change notice this is the interval still held by the activity.
        return (IlvTimeInterval)getOldValue();
    }

    /** Returns the new interval. */
    public IlvTimeInterval getNewTimeInterval()
    {
        // The cast holds because the constructor accepts only IlvTimeInterval values.
        return (IlvTimeInterval)getNewValue();
    }
}
