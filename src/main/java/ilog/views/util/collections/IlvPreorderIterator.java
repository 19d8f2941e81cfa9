/*
 * Keeps a stack of child iterators that starts with one over the root alone. next takes the
 * element from the top iterator and pushes that node's children, so descendants come before later
 * siblings, and hasNext pops exhausted iterators off the top until one has an element.
 */
package ilog.views.util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates depth first over a tree, each node before its children.
 * Subclasses give the children of a node; they are asked for when the node
 * is returned by <code>next</code>.
 */
public abstract class IlvPreorderIterator implements Iterator
{
    private final ArrayList stack = new ArrayList();

    /**
     * Creates an iterator over <code>root</code> and its descendants.
     */
    public IlvPreorderIterator(Object root)
    {
        stack.add(Collections.singletonList(root).iterator());
    }

    /**
     * Returns an iterator over the children of <code>node</code>.
     */
    protected abstract Iterator getChildren(Object node);

    /**
     * Empties the traversal stack: the iteration ends.
     */
    protected void initTraversalStack()
    {
        stack.clear();
    }

    public boolean hasNext()
    {
        for (int n = stack.size(); n > 0; n--) {
            if (((Iterator)stack.get(n - 1)).hasNext())
                return true;
            stack.remove(n - 1);
        }
        return false;
    }

    public Object next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        Object node = ((Iterator)stack.get(stack.size() - 1)).next();
        // Children are fetched only when their parent is returned, so an unvisited subtree is
        // never asked for. getChildren must not return null, since hasNext calls hasNext on every
        // stacked entry.
        stack.add(getChildren(node));
        return node;
    }
}
