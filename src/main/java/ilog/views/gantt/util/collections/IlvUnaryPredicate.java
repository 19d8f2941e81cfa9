package ilog.views.gantt.util.collections;

/**
 * Interface used to implement a condition on one object
 *
 */
public interface IlvUnaryPredicate
    extends ilog.views.util.collections.IlvUnaryPredicate
{

}
