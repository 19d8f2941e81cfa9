package ilog.views.gantt.util.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * An iterator that chains together the elements of several iterators.
 *
 */
public class IlvCompositeIterator
    extends ilog.views.util.collections.IlvCompositeIterator
{
    /**
     * This class adapts the shared composite iterator to this package. All chaining behavior lives
     * in the superclass.
     */
    public IlvCompositeIterator(Iterator[] iterators) {
        super(iterators);
    }

    public IlvCompositeIterator(Collection collection) {
        super(collection);
    }
}
