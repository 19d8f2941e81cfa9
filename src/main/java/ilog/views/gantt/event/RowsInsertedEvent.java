/*
 * Carries one insertion of children under a parent, with the configuration as its source, to
 * vertical expansion listeners. The constructor keeps the four arrays as passed and the getters
 * return those same arrays, so a listener that changes one changes it for every listener after it.
 * getGanttModel reaches the model through the source configuration.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;

import java.util.EventObject;

/**
 * Rows inserted under a parent: the children and their indices in the parent, and of them the
 * nodes that are shown with the row index of each.
 */
public class RowsInsertedEvent
    extends EventObject
{

    private IlvHierarchyNode parent;
    private IlvHierarchyNode[] children;
    private int[] childIndices;
    private IlvHierarchyNode[] visibleNodes;
    private int[] visibleRows;

    public RowsInsertedEvent(IlvGanttConfiguration configuration, IlvHierarchyNode parent,
        IlvHierarchyNode[] children, int[] childIndices, IlvHierarchyNode[] visibleNodes, int[] visibleRows)
    {
        super(configuration);
        this.parent = parent;
        this.children = children;
        this.childIndices = childIndices;
        this.visibleNodes = visibleNodes;
        this.visibleRows = visibleRows;
    }

    public IlvGanttModel getGanttModel()
    {
        // The cast holds because the only constructor passes a configuration to EventObject as the
        // source.
        return ((IlvGanttConfiguration)getSource()).getGanttModel();
    }

    public IlvHierarchyNode getParent()
    {
        return parent;
    }

    public IlvHierarchyNode[] getChildren()
    {
        return children;
    }

    public int[] getChildIndices()
    {
        return childIndices;
    }

    public IlvHierarchyNode[] getVisibleNodes()
    {
        return visibleNodes;
    }

    public int getVisibleNodeCount()
    {
        // A null array counts as zero nodes, while getVisibleNodes still returns the null;
        // getVisibleRowCount treats its array the same way.
        return visibleNodes == null ? 0 : visibleNodes.length;
    }

    public int[] getVisibleRows()
    {
        return visibleRows;
    }

    public int getVisibleRowCount()
    {
        return visibleRows == null ? 0 : visibleRows.length;
    }
}
