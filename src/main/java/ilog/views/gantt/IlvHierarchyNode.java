package ilog.views.gantt;

import java.util.Iterator;

/**
 * A node of a Gantt model tree: an activity or a resource.
 */
public interface IlvHierarchyNode
{
    /**
     * Returns the model that contains this node, or <code>null</code>.
     */
    IlvGanttModel getGanttModel();

    /**
     * Returns the parent node, or <code>null</code> for the root.
     */
    IlvHierarchyNode getParentNode();

    /**
     * Returns the index of this node among its parent's children, -1 for the root.
     */
    int getParentIndex();

    /**
     * Returns the number of children.
     */
    int getChildCount();

    /**
     * Returns the child at the given index.
     */
    IlvHierarchyNode getChildNode(int index);

    /**
     * Returns the index of the given child.
     */
    int getChildIndex(IlvHierarchyNode child);

    /**
     * Returns an iterator over the children.
     */
    Iterator childIterator();

    /**
     * Returns an iterator over the children, starting at the given index.
     */
    Iterator childIterator(int fromIndex);

    /**
     * Returns <code>true</code> if <code>node</code> is a descendant of this node.
     */
    boolean isDescendant(IlvHierarchyNode node);

    /**
     * Returns a pre-order iterator over this node and its descendants.
     */
    Iterator preorderIterator();
}
