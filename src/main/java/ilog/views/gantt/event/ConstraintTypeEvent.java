/*
 * Stores the old and new constraint types as generic property values of ConstraintPropertyEvent.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;

/**
 * Reports a change of the type of a constraint.
 */
public class ConstraintTypeEvent extends ConstraintPropertyEvent
{
    public ConstraintTypeEvent(IlvConstraint constraint, IlvConstraintType oldType,
                               IlvConstraintType newType, boolean aboutToChange)
    {
        super(constraint, oldType, newType, aboutToChange);
    }

    /** Returns the new type. */
    public IlvConstraintType getNewType()
    {
        // The cast holds because the constructor accepts only IlvConstraintType values.
        return (IlvConstraintType)getNewValue();
    }
}
