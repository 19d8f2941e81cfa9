/*
 * Carries a collapse on a configuration: the node whose row was collapsed, the nodes that stopped
 * being displayed, and the row where the first of them had been.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import java.util.EventObject;

/**
 * A row collapsed: the nodes hidden under it and the row of the first of them.
 */
public class RowCollapsedEvent
    extends EventObject
{

    private IlvHierarchyNode collapsedNode;
    /**
     * Kept as the caller's array; the getter returns it as is, not a copy.
     */
    private IlvHierarchyNode[] hiddenNodes;
    /**
     * Together with the length of hiddenNodes, this gives the row span that vanished; for example,
     * 3 hidden nodes from row 5 span rows 5 to 7.
     */
    private int firstHiddenRow;

    public RowCollapsedEvent(IlvGanttConfiguration configuration, IlvHierarchyNode collapsedNode,
        IlvHierarchyNode[] hiddenNodes, int firstHiddenRow)
    {
        super(configuration);
        this.collapsedNode = collapsedNode;
        this.hiddenNodes = hiddenNodes;
        this.firstHiddenRow = firstHiddenRow;
    }

    public IlvHierarchyNode getCollapsedNode()
    {
        return collapsedNode;
    }

    public IlvHierarchyNode[] getHiddenNodes()
    {
        return hiddenNodes;
    }

    public int getFirstHiddenRow()
    {
        return firstHiddenRow;
    }
}
