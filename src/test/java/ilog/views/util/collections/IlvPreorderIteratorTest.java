/*
 * Checks a preorder walk over the map-backed tree a → (b → (c, d), e → f). The walk gets its
 * children only through the getChildren hook, which logs each node it is called for. Composite and
 * selective (filtering) iterators are also checked.
 */
package ilog.views.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IlvPreorderIteratorTest
{
    /**
     * Maps a node to its child list. A node with no entry is a leaf.
     */
    private final Map tree = new HashMap();
    /**
     * Records, in call order, the nodes whose children were asked for.
     */
    private final List asked = new ArrayList();

    IlvPreorderIteratorTest()
    {
        tree.put("a", Arrays.asList("b", "e"));
        tree.put("b", Arrays.asList("c", "d"));
        tree.put("e", Arrays.asList("f"));
    }

    private class TreeIterator extends IlvPreorderIterator
    {
        TreeIterator(Object root)
        {
            super(root);
        }

        /**
         * Leaves (c, d, f) get an empty iterator rather than null.
         */
        protected Iterator getChildren(Object node)
        {
            asked.add(node);
            List children = (List)tree.get(node);
            return children == null ? IlvCollections.emptyIterator()
                : children.iterator();
        }
    }

    /**
     * Drains the iterator into a list in the order it returns items.
     */
    private static List list(Iterator i)
    {
        List l = new ArrayList();
        while (i.hasNext())
            l.add(i.next());
        return l;
    }

    @Test
    void visitsEachNodeBeforeItsChildren()
    {
        // Each node comes before its subtree, and left subtrees come before right ones: b's c and
        // d come before e and f.
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"),
                     list(new TreeIterator("a")));
    }

    @Test
    void childrenAreAskedForWhenTheNodeIsReturned()
    {
        // IlvRowExpansionMaster drops a node's state right after next() returns it
        Iterator i = new TreeIterator("a");
        i.next();
        // Only a appears in the log. Its child b is already known, but b has not yet been asked
        // for its children.
        assertEquals(Arrays.asList("a"), asked);
    }

    @Test
    void initTraversalStackEndsTheIteration()
    {
        Iterator i = new TreeIterator("a") {
            {
                // An instance initializer runs after the super constructor, so this call comes
                // after the root was set up. The test expects the call to leave nothing to visit.
                initTraversalStack();
            }
        };
        assertFalse(i.hasNext());
    }

    @Test
    void selectiveAndCompositeIterators()
    {
        // The empty iterator in the middle must be stepped over, so the result is 1 to 6 in order.
        Iterator both = new IlvCompositeIterator(new Iterator[] {
            Arrays.asList(1, 2, 3).iterator(), IlvCollections.emptyIterator(),
            Arrays.asList(4, 5, 6).iterator() });
        Iterator odd = new IlvSelectiveIterator(both, new IlvUnaryPredicate() {
            public boolean evaluate(Object o)
            {
                return ((Integer)o).intValue() % 2 == 1;
            }
        });
        // The filter keeps the odd values from both sides of the empty iterator.
        assertEquals(Arrays.asList(1, 3, 5), list(odd));
    }
}
