/*
 * Names the model as the source and keeps the added constraint as the subject of the event.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;

import java.util.EventObject;

/**
 * Reports a constraint added to a model. The source is the model.
 */
public class ConstraintInsertedEvent extends EventObject implements ConstraintEvent
{
    /**
     * Returned by getConstraint, so listeners treat insertions like any other ConstraintEvent.
     */
    private IlvConstraint constraint;

    public ConstraintInsertedEvent(IlvGanttModel model, IlvConstraint constraint)
    {
        super(model);
        this.constraint = constraint;
    }

    public IlvConstraint getConstraint()
    {
        return constraint;
    }
}
