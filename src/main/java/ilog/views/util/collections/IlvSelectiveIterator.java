/*
 * Looks one element ahead: advance pulls from the wrapped iterator until the predicate accepts an
 * element and caches it, so hasNext only reads a flag. The first match is sought in the
 * constructor, so the predicate runs before any call to next.
 */
package ilog.views.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator for which a predicate
 * returns <code>true</code>.
 */
public class IlvSelectiveIterator implements Iterator
{
    private final Iterator iterator;
    private final IlvUnaryPredicate matcher;
    private Object next;
    /**
     * Kept apart from next because an accepted element may itself be null.
     */
    private boolean hasNext;

    public IlvSelectiveIterator(Iterator iterator, IlvUnaryPredicate matcher)
    {
        this.iterator = iterator;
        this.matcher = matcher;
        advance();
    }

    private void advance()
    {
        hasNext = false;
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (matcher.evaluate(o)) {
                next = o;
                hasNext = true;
                return;
            }
        }
        // Clearing next drops the reference to the last element once the source is exhausted.
        next = null;
    }

    public boolean hasNext()
    {
        return hasNext;
    }

    public Object next()
    {
        if (!hasNext)
            throw new NoSuchElementException();
        Object o = next;
        advance();
        return o;
    }
}
