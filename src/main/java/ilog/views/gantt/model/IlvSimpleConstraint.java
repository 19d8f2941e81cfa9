package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.event.ConstraintTypeEvent;

/**
 * Simple implementation of constraints between activities.
 * This implementation simply maintains three Java fields to store
 * the source, the target, and the type of the constraint.
 * The source and target can only be modified by the construtor.
 */
public class IlvSimpleConstraint
    extends IlvAbstractConstraint {

    private IlvActivity    fromActivity;
    private IlvActivity    toActivity;
    /**
     * Must be non-null: setType calls equals() on it.
     */
    private IlvConstraintType type;

    /**
     * Initialize a constraint between activities.
     * @param from The source <code>IlvActivity</code>.
     * @param to The destination <code>IlvActivity</code>.
     * @param type The type of the <code>IlvConstraint</code>.
     */
    public IlvSimpleConstraint(IlvActivity  from,
                               IlvActivity  to,
                               IlvConstraintType type)
    {
        // None of the arguments is checked here. A null type makes a later setType throw
        // NullPointerException.
        this.fromActivity = from;
        this.toActivity   = to;
        this.type         = type;
    }

    /**
     * Returns the source of this constraint.
     */
    public IlvActivity getFromActivity() { return fromActivity; }

    /**
     * Returns the distination of this constraint.
     */
    public IlvActivity getToActivity() { return toActivity; }

    /**
     * Returns the type of this constraint.
     */
    public IlvConstraintType getType() { return type; }

    /**
     * Sets the type of this constraint.
     * A <code>ConstraintTypeEvent</code> is fired through the associated
     * <code>IlvGanttModel</code> instance to any listeners
     * so they can query whether or not the change should be accepted. 
     * <br>If all listeners accept the change, the property will have been changed. 
     * Otherwise, the property remains unchanged. 
     * <br>If one or several listeners have thrown an exception, this exception is NOT caught, 
     * and the property remains unchanged.
     * @see #getType
     * @see #fireTypeAboutToChange(ilog.views.gantt.IlvConstraintType)
     * @see #fireTypeChanged(ilog.views.gantt.IlvConstraintType)
     */
    public void setType(IlvConstraintType value) {
        // Setting an equal type returns without firing any event.
        if (this.type.equals(value)) return;
        ConstraintTypeEvent event = fireTypeAboutToChange(value);
        // On a veto the type and listeners are left untouched, and no changed event is fired.
        if (event.isVetoed()) { return; }
        IlvConstraintType oldType = this.type;
        // The type is taken from the event, not from the argument.
        this.type = event.getNewType();
        fireTypeChanged(oldType);
    }
}
