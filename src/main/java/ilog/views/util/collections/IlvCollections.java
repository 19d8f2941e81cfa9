/*
 * Static factory for shared trivial iterators and predicates; the private constructor keeps the
 * class from being instantiated. The empty iterators come from java.util.Collections, and the
 * false predicate is one shared instance.
 */
package ilog.views.util.collections;

import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Static helpers on iterators and predicates.
 */
public class IlvCollections
{
    /**
     * It holds no state, so one instance serves every caller.
     */
    private static final IlvUnaryPredicate FALSE = new IlvUnaryPredicate() {
        public boolean evaluate(Object object)
        {
            return false;
        }
    };

    private IlvCollections()
    {
    }

    /**
     * Returns an iterator that contains nothing.
     */
    public static Iterator emptyIterator()
    {
        return Collections.emptyIterator();
    }

    /**
     * Returns a list iterator that contains nothing.
     */
    public static ListIterator emptyListIterator()
    {
        return Collections.emptyListIterator();
    }

    /**
     * Returns a predicate that always returns <code>false</code>.
     */
    public static IlvUnaryPredicate falseUnaryPredicate()
    {
        return FALSE;
    }
}
