/*
 * Keeps the removed constraint with the model as source, plus a flag telling a direct removal from
 * one caused by removing an activity the constraint links.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;

import java.util.EventObject;

/**
 * Reports a constraint removed from a model, on its own or together with
 * one of its activities. The source is the model.
 */
public class ConstraintRemovedEvent extends EventObject implements ConstraintEvent
{
    private IlvConstraint constraint;
    /**
     * Set by the caller and never changed; false means the constraint itself was removed.
     */
    private boolean removingActivity;

    public ConstraintRemovedEvent(IlvGanttModel model, IlvConstraint constraint,
                                  boolean removingActivity)
    {
        super(model);
        this.constraint = constraint;
        // Lets a listener that also handles activity removal skip work it would otherwise do
        // twice.
        this.removingActivity = removingActivity;
    }

    public IlvConstraint getConstraint()
    {
        return constraint;
    }

    /**
     * Returns <code>true</code> if the constraint goes because one of its
     * activities was removed.
     */
    public boolean isRemovingActivity()
    {
        return removingActivity;
    }
}
