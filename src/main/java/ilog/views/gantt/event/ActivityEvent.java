package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

/**
 * Common interface of the events fired through {@link ilog.views.gantt.IlvGanttModel#fireActivityEvent}.
 */
public interface ActivityEvent
{
    /**
     * Returns the activity the event is about.
     */
    IlvActivity getActivity();
}
