/*
 * Carries an expansion on a configuration: the chain of expanded nodes, the nodes that became
 * displayed, and the row of the first of them.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import java.util.EventObject;

/**
 * Rows expanded, outermost first: the nodes that became visible and the row of the first of them.
 */
public class RowExpandedEvent
    extends EventObject
{

    /**
     * Ordered outermost first, so the last element is the innermost expanded node.
     */
    private IlvHierarchyNode[] expandedNodes;
    private IlvHierarchyNode[] visibleNodes;
    /**
     * Together with the length of visibleNodes, this gives the new row span; for example, 4 nodes
     * from row 10 fill rows 10 to 13.
     */
    private int firstVisibleRow;

    public RowExpandedEvent(IlvGanttConfiguration configuration, IlvHierarchyNode[] expandedNodes,
        IlvHierarchyNode[] visibleNodes, int firstVisibleRow)
    {
        super(configuration);
        this.expandedNodes = expandedNodes;
        this.visibleNodes = visibleNodes;
        this.firstVisibleRow = firstVisibleRow;
    }

    /**
     * The last node of the expanded path, the one whose children are shown.
     */
    public IlvHierarchyNode getLastExpandedNode()
    {
        // For a path [A, B, C] this returns C; an empty path throws
        // ArrayIndexOutOfBoundsException.
        return expandedNodes[expandedNodes.length - 1];
    }

    public IlvHierarchyNode[] getVisibleNodes()
    {
        return visibleNodes;
    }

    public int getFirstVisibleRow()
    {
        return firstVisibleRow;
    }
}
