package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintTypeEvent;

import java.io.Serializable;

/**
 * Partial implementation of the {@link IlvConstraint} interface.
 * Subclasses must implement the
 * {@link IlvConstraint#getType()}, {@link IlvConstraint#getFromActivity()}
 * and {@link IlvConstraint#getToActivity()} methods.
 *
 */
public abstract class IlvAbstractConstraint implements IlvConstraint, Serializable
{
    /**
     * The enclosing Gantt chart data model, or null if the constraint is not
     * a member of a data model.
     */
    private IlvGanttModel ganttModel = null;

    /**
     * Returns the enclosing Gantt chart data model, or null if the constraint
     * is not a member of a data model.
     * @see IlvGanttModel
     */
    public IlvGanttModel getGanttModel()
    {
        return ganttModel;
    }

    /**
     * Sets the enclosing Gantt chart data model.
     * @param ganttModel The enclosing Gantt chart data model.
     */
    public void setGanttModelImpl(IlvGanttModel ganttModel)
    {
        // This only stores the reference and fires no event.
        this.ganttModel = ganttModel;
    }

    /**
     * Sends the given event to listeners, if there is a registered
     * ganttModel.
     */
    protected final void fireEvent(ConstraintEvent e)
    {
        IlvGanttModel ganttModel = getGanttModel();
        // Constraints outside a model fire nothing, so their events are dropped without notice.
        if (ganttModel == null) {
            return;
        }

        ganttModel.fireConstraintEvent(e);
    }

    /**
     * To be called prior to changing the type of the constraint.
     * Creates a constraint about to change event and fires it
     * to all the listeners as well as returns it.
     */
    protected ConstraintTypeEvent fireTypeAboutToChange(IlvConstraintType toVal)
    {
        // This must run before the type changes, because getType() supplies the old value and
        // toVal the new one.
        ConstraintTypeEvent cte = new ConstraintTypeEvent(this, getType(), toVal, true);
        fireEvent(cte);
        return cte;
    }

    /**
     * To be called immediatly after changing type of the constraint.
     * Creates a type changed event and fires it to all the listeners.
     */
    protected void fireTypeChanged(IlvConstraintType fromVal)
    {
        // This must run after the change. getType() now returns the new value and fromVal supplies
        // the old one.
        fireEvent(new ConstraintTypeEvent(this, fromVal, getType(), false));
    }

    /**
     * String-converion method to be called when generating
     * the debugging string.
     */
    protected String paramString()
    {
        // getType() must not be null here. The activities are appended through their own toString,
        // and a null activity appears as "null".
        StringBuffer sb = new StringBuffer(getType().toString());
        sb.append(",");
        sb.append(getFromActivity());
        sb.append(",");
        sb.append(getToActivity());
        return sb.toString();
    }

    /**
     * Returns a string representation of this constraint.
     * @return a string identifying the class and some apect of the constraint.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[");
        sb.append(paramString());
        sb.append("]");
        return sb.toString();
    }

    public abstract IlvConstraintType getType();
    public abstract IlvActivity getFromActivity();
    public abstract IlvActivity getToActivity();

}
