/*
 * Adapts IlvPropertyEvent to constraints by making the constraint the event source, and keeps the
 * aboutToChange flag that tells a pre-change notice from a post-change one.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Base class of the events that report a property change of a constraint,
 * once before the change (listeners may veto it) and once after.
 */
public class ConstraintPropertyEvent extends IlvPropertyEvent implements ConstraintEvent
{
    /**
     * @param aboutToChange <code>true</code> before the change, <code>false</code> after.
     */
    public ConstraintPropertyEvent(IlvConstraint constraint, Object oldValue, Object newValue,
                                   boolean aboutToChange)
    {
        super(constraint, oldValue, newValue, aboutToChange);
    }

    public IlvConstraint getConstraint()
    {
        // The cast holds because the constructor passes an IlvConstraint as the source, so every
        // constraint property event reaches its constraint the same way.
        return (IlvConstraint)getSource();
    }
}
