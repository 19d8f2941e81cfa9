/*
 * Passes the constraint, both values and the aboutToChange flag to ConstraintPropertyEvent and
 * adds the property name, fixed at construction, so one event type covers every user property of a
 * constraint and listeners compare the name to pick theirs.
 */
package ilog.views.gantt.model.general;

import ilog.views.gantt.event.ConstraintPropertyEvent;

/**
 * Reports a change of a user property of an {@link IlvGeneralConstraint},
 * once before the change (listeners may veto it or replace the value) and
 * once after.
 */
public class ConstraintUserPropertyEvent extends ConstraintPropertyEvent
{
    private final String propertyName;

    public ConstraintUserPropertyEvent(IlvGeneralConstraint constraint, String propertyName,
                                       Object oldValue, Object newValue, boolean aboutToChange)
    {
        super(constraint, oldValue, newValue, aboutToChange);
        this.propertyName = propertyName;
    }

    /**
     * Returns the name of the user property that changes.
     */
    public String getPropertyName()
    {
        return propertyName;
    }
}
