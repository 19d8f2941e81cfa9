package ilog.views.gantt;

/**
 * Creates the constraints that interactive tools add to a model.
 */
public interface IlvConstraintFactory
{
    /**
     * Creates a constraint of the given type between two activities.
     */
    IlvConstraint createConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type);
}
