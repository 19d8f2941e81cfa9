package ilog.views.gantt.event;

import ilog.views.gantt.IlvResource;

/**
 * Common interface of the events fired through {@link ilog.views.gantt.IlvGanttModel#fireResourceEvent}.
 */
public interface ResourceEvent
{
    /**
     * Returns the resource the event is about.
     */
    IlvResource getResource();
}
