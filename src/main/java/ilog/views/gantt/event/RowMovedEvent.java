/*
 * Describes a node moved within a configuration's hierarchy as two snapshots, one before and one
 * after the move. Each snapshot holds the parent, the child index, the nodes then displayed and
 * their IlvRowRange, so a listener can remove the old rows and add the new ones without querying
 * the hierarchy. The configuration is the source, and the model is read from it on request.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvRowRange;

import java.util.EventObject;

/**
 * A node moved from one parent to another: the rows it showed before (with their range) and the
 * rows it shows after.
 */
public class RowMovedEvent
    extends EventObject
{

    private IlvHierarchyNode node;
    private IlvHierarchyNode oldParent;
    private int oldIndex;
    /**
     * The node and the descendants it displayed before the move, matching oldRowRange.
     */
    private IlvHierarchyNode[] oldVisibleNodes;
    /**
     * The rows the node occupied before the move.
     */
    private IlvRowRange oldRowRange;
    private IlvHierarchyNode newParent;
    private int newIndex;
    /**
     * The node and the descendants it displays after the move, matching newRowRange.
     */
    private IlvHierarchyNode[] newVisibleNodes;
    /**
     * The rows the node occupies after the move; they may differ from oldRowRange even for a move
     * inside the same parent.
     */
    private IlvRowRange newRowRange;

    public RowMovedEvent(IlvGanttConfiguration configuration, IlvHierarchyNode node,
        IlvHierarchyNode oldParent, int oldIndex, IlvHierarchyNode[] oldVisibleNodes, IlvRowRange oldRowRange,
        IlvHierarchyNode newParent, int newIndex, IlvHierarchyNode[] newVisibleNodes, IlvRowRange newRowRange)
    {
        super(configuration);
        this.node = node;
        this.oldParent = oldParent;
        this.oldIndex = oldIndex;
        this.oldVisibleNodes = oldVisibleNodes;
        this.oldRowRange = oldRowRange;
        this.newParent = newParent;
        this.newIndex = newIndex;
        this.newVisibleNodes = newVisibleNodes;
        this.newRowRange = newRowRange;
    }

    public IlvGanttModel getGanttModel()
    {
        // The model is looked up on the configuration at each call rather than stored, so it
        // reflects whichever model the configuration holds at that moment.
        return ((IlvGanttConfiguration)getSource()).getGanttModel();
    }

    public IlvHierarchyNode getNode()
    {
        return node;
    }

    public IlvHierarchyNode getOldParent()
    {
        return oldParent;
    }

    public int getOldIndex()
    {
        return oldIndex;
    }

    public IlvHierarchyNode[] getOldVisibleNodes()
    {
        // Returns the constructor's array itself, not a copy.
        return oldVisibleNodes;
    }

    public IlvRowRange getOldRowRange()
    {
        return oldRowRange;
    }

    public IlvHierarchyNode getNewParent()
    {
        return newParent;
    }

    public int getNewIndex()
    {
        return newIndex;
    }

    public IlvHierarchyNode[] getNewVisibleNodes()
    {
        // Returns the constructor's array itself, not a copy.
        return newVisibleNodes;
    }

    public IlvRowRange getNewRowRange()
    {
        return newRowRange;
    }
}
