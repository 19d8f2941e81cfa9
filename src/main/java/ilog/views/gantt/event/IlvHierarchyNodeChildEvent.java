/*
 * Describes a set of child nodes under one parent in a Gantt model, given as child indices, as
 * child nodes, or both, and derives whichever form is missing from the model on demand. The first
 * accessor call normalizes the event: indices are sorted ascending, any held children are
 * reordered in step, and the child list is made unmodifiable. Derived indices, lists and arrays
 * are cached in fields, so later calls reuse them instead of querying the model again.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public abstract class IlvHierarchyNodeChildEvent
    extends EventObject
{

    private IlvHierarchyNode parent;
    private List<IlvHierarchyNode> children;
    private IlvHierarchyNode[] childNodes;
    private int[] childIndices;
    /**
     * Set once normalize has sorted the indices, so the sort and the list wrapping happen at most
     * once per event.
     */
    private boolean normalized = false;

    public IlvHierarchyNodeChildEvent(IlvGanttModel ganttModel, IlvHierarchyNode parent, int[] childIndices)
    {
        super(ganttModel);
        this.parent = parent;
        this.childIndices = childIndices;
    }

    public IlvHierarchyNodeChildEvent(IlvGanttModel ganttModel, IlvHierarchyNode parent, List children)
    {
        super(ganttModel);
        this.parent = parent;
        this.children = children;
    }

    public IlvHierarchyNodeChildEvent(IlvGanttModel ganttModel, IlvHierarchyNode parent,
        List children, int[] childIndices)
    {
        super(ganttModel);
        this.parent = parent;
        this.children = children;
        this.childIndices = childIndices;
    }

    public IlvGanttModel getGanttModel()
    {
        return (IlvGanttModel)getSource();
    }

    /**
     * Indices are derived from the children if the event was built without them, then sorted, and
     * a copy is returned so callers cannot reorder the cached array; for example, stored indices
     * {5, 2} come back as {2, 5}.
     */
    public int[] getChildIndices()
    {
        if (childIndices == null)
            computeChildIndices();
        normalize();

        int[] retVal = new int[childIndices.length];
        System.arraycopy(childIndices, 0, retVal, 0, retVal.length);
        return retVal;
    }

    /**
     * When only indices were given, normalize sorts them first, so the loaded list follows
     * ascending index order; indices {4, 1} load the child at 1 and then the child at 4.
     */
    public List getChildren()
    {
        normalize();

        if (children == null)
        {
            loadChildren();
            makeChildrenUnmodifiable();
        }
        return children;
    }

    /**
     * The array is built once from getChildren and cached, so every later call returns the same
     * array instance.
     */
    public IlvHierarchyNode[] getChildNodes()
    {
        if (childNodes == null)
        {
            List children = getChildren();
            childNodes = new IlvHierarchyNode[children.size()];
            children.toArray(childNodes);
        }
        return childNodes;
    }

    protected final IlvHierarchyNode getParent()
    {
        return parent;
    }

    /**
     * Asks the model for the parent's child at each stored index, in the order of childIndices, so
     * childIndices must already be set.
     */
    private void loadChildren()
    {
        IlvGanttModel model = getGanttModel();
        int length = childIndices.length;

        children = new ArrayList<IlvHierarchyNode>(length);
        for (int x = 0; x < length; x++)
        {
            int childIndex = childIndices[x];
            children.add(model.getChild(parent, childIndex));
        }
    }

    /**
     * With a parent, each slot holds the child's index within its parent as reported by the model;
     * without one, only the first slot is written and every other slot stays at the array default
     * of zero.
     */
    private void computeChildIndices()
    {
        int size = children.size();
        childIndices = new int[size];

        if (parent != null)
        {
            IlvGanttModel model = getGanttModel();
            for (int x = 0; x < size; x++)
            {
                IlvHierarchyNode child = children.get(x);
                childIndices[x] = model.getParentIndex(child);
            }
        }
        else
            childIndices[0] = 0;
    }

    private void normalize()
    {
        if (normalized)
            return;

        // With no children held, sorting the indices is enough, because getChildren later loads
        // the children in that sorted order.
        if (children == null)
            Arrays.sort(childIndices);
        else
        {
            // If we were constructed with children then we probably don't have
            // the indices yet.
            if (childIndices == null)
                computeChildIndices();
            // Sorting pairs indices with children, so the children must be known before the list
            // is wrapped as unmodifiable on the next step.
            sortByIndex();
            makeChildrenUnmodifiable();
        }
        normalized = true;
    }

    /**
     * Insertion sort on the indices that swaps the matching child entries in the same step,
     * keeping each child paired with its index; indices {3, 1} with children {A, B} become {1, 3}
     * with {B, A}. The children list must accept set calls while this runs.
     */
    private void sortByIndex()
    {
        int length = childIndices.length;
        for (int x = 0; x < length; x++)
            for (int y = x; y > 0 && childIndices[y - 1] > childIndices[y]; y--)
            {
                int tmpIndex = childIndices[y];
                childIndices[y] = childIndices[(y - 1)];
                childIndices[(y - 1)] = tmpIndex;

                IlvHierarchyNode tmpChild = children.get(y);
                children.set(y, children.get(y - 1));
                children.set(y - 1, tmpChild);
            }
    }

    private void makeChildrenUnmodifiable()
    {
        children = Collections.unmodifiableList(children);
    }
}
