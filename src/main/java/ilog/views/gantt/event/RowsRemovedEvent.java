/*
 * Carries one removal of children under a parent, with the configuration as source, and keeps and
 * returns its arrays as passed. childRows and rowCounts give each removed row range: a child whose
 * first row was 4 and that took 3 rows covered rows 4 to 6, which is how IlvJTable reads them.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;

import java.util.EventObject;

/**
 * Rows removed under a parent: the children and their former indices, the first row each child
 * had and how many rows each took with its descendants.
 */
public class RowsRemovedEvent
    extends EventObject
{

    private IlvHierarchyNode parent;
    private IlvHierarchyNode[] children;
    private int[] childIndices;
    private int[] childRows;
    private int[] rowCounts;

    public RowsRemovedEvent(IlvGanttConfiguration configuration, IlvHierarchyNode parent,
        IlvHierarchyNode[] children, int[] childIndices, int[] childRows, int[] rowCounts)
    {
        super(configuration);
        this.parent = parent;
        this.children = children;
        this.childIndices = childIndices;
        this.childRows = childRows;
        this.rowCounts = rowCounts;
    }

    public IlvGanttModel getGanttModel()
    {
        // The cast holds because the only constructor sets a configuration as the source.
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

    public int[] getChildRows()
    {
        return childRows;
    }

    public int[] getRowCounts()
    {
        return rowCounts;
    }
}
