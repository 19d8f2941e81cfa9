package ilog.views.gantt.util.collections;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * This class provides useful methods to deal with collections such as lists, 
 * and iterators.
 *
 */
public class IlvCollections
{

    /**
     * These are shared stateless predicates. Each is created on its first request, and every later
     * call returns the same instance.
     */
    private static IlvUnaryPredicate truePredicate;
    private static IlvUnaryPredicate falsePredicate;

    /**
     * The class offers only static helpers and is never instantiated.
     */
    private IlvCollections () {

    }

    /**
     * Returns an iterator that contains nothing.
     *
     */
    public static Iterator emptyIterator()
    {
        // A ListIterator is also an Iterator, so the empty list iterator serves both methods.
        return emptyListIterator();
    }

    /**
     * Returns a list iterator that contains nothing.
     *
     */
    public static ListIterator emptyListIterator()
    {
        return ilog.views.util.collections.IlvCollections.emptyListIterator();
    }

    /**
     * Returns a predicate that always returns <code>true</code>.
     *
     */
    public static IlvUnaryPredicate trueUnaryPredicate()
    {
        if (truePredicate == null)
        {
            truePredicate = 
                new IlvUnaryPredicate() {

                    public boolean evaluate(Object object) {
                        return true;
                    }

                };
        }
        return truePredicate;
    }

    /**
     * Returns a predicate that always returns <code>false</code>.
     *
     */
    public static IlvUnaryPredicate falseUnaryPredicate()
    {
        if (falsePredicate == null)
        {
            falsePredicate = 
                new IlvUnaryPredicate() {
                    public boolean evaluate(Object object) {
                        return false;
                    }
                };
        }
        return falsePredicate;
    }

}
