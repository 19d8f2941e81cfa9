package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;

/**
 * Common interface of the events fired through {@link ilog.views.gantt.IlvGanttModel#fireConstraintEvent}.
 */
public interface ConstraintEvent
{
    /**
     * Returns the constraint the event is about.
     */
    IlvConstraint getConstraint();
}
