/*
 * Declares the contract for an object that maps hierarchy nodes to row indices and back, and
 * answers expansion and visibility queries. Callers report model changes and row insertions,
 * removals, moves, expansions and collapses through its callback methods.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.GanttModelChangedEvent;

/**
 * This interface describes the requirements of an object that manages the vertical expansion of the
 * gantt chart.
 * 
 */
public interface IlvVerticalExpansionMaster {

	public void setExpansionMasterGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration);

	public IlvHierarchyNode getRootVisibleRow();

	public int getRowCount();

	/**
	 * Inverse of getRowIndex for the same row numbering.
	 */
	public IlvHierarchyNode getRow(int rowIndex);

	public int getRowIndex(IlvHierarchyNode row);

	public boolean isExpanded(IlvHierarchyNode row);

	public boolean isVisible(IlvHierarchyNode row);

	public void ganttModelChanged(GanttModelChangedEvent evt);

	public void rowsInserted(IlvHierarchyNode parent, IlvHierarchyNode[] rows, int[] indices);

	public void rowsRemoved(IlvHierarchyNode parent, IlvHierarchyNode[] rows, int[] indices);

	/**
	 * Takes both the old and new parent and index.
	 */
	public void rowMoved(IlvHierarchyNode node, IlvHierarchyNode oldParent, int oldIndex, IlvHierarchyNode newParent, int newIndex);

	public void rowExpanded(IlvHierarchyNode row);

	public void rowCollapsed(IlvHierarchyNode row);
}
