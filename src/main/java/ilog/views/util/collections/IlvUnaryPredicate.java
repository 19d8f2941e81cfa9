package ilog.views.util.collections;

/**
 * A condition on one object.
 */
public interface IlvUnaryPredicate
{
    /**
     * Returns <code>true</code> if the object meets the condition.
     */
    boolean evaluate(Object object);
}
