/*
 * Chains iterators. It walks the outer iterator of iterators lazily and moves to the next inner
 * iterator only when the current one is exhausted, so empty inner iterators are skipped.
 */
package ilog.views.util.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of several iterators, one after the other.
 */
public class IlvCompositeIterator implements Iterator
{
    private final Iterator iterators;
    private Iterator current;

    public IlvCompositeIterator(Iterator[] iterators)
    {
        this(Arrays.asList(iterators));
    }

    /**
     * Creates an iterator over a collection of iterators.
     */
    public IlvCompositeIterator(Collection iterators)
    {
        this.iterators = iterators.iterator();
    }

    public boolean hasNext()
    {
        // This loops rather than testing once, so that several empty iterators in a row are passed
        // over; current stays null until the first call.
        while (current == null || !current.hasNext()) {
            if (!iterators.hasNext())
                return false;
            current = (Iterator)iterators.next();
        }
        return true;
    }

    public Object next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        return current.next();
    }

    public void remove()
    {
        current.remove();
    }
}
