package ilog.views.gantt.util.collections;

import java.util.Iterator;

/**
 * <code>IlvSelectiveIterator</code> selects from the given collection only
 * those objects for which the given predicate returns <code>true</code>.
 *
 */
public class IlvSelectiveIterator
    extends ilog.views.util.collections.IlvSelectiveIterator
{
    /**
     * Only elements for which matcher returns true are returned. The filtering is done in the
     * superclass.
     */
    public IlvSelectiveIterator(Iterator iterator, IlvUnaryPredicate matcher) {
        super(iterator, matcher);
    }
}
