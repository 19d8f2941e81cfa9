package ilog.views.gantt;

/**
 * A precedence constraint between two activities.
 */
public interface IlvConstraint
{
    /** Returns the activity the constraint starts from. */
    IlvActivity getFromActivity();

    /** Returns the activity the constraint leads to. */
    IlvActivity getToActivity();

    /** Returns the constraint type. */
    IlvConstraintType getType();

    /**
     * Sets the model as soon as the constraint is added to it; called by the model only.
     */
    void setGanttModelImpl(IlvGanttModel model);
}
