/*
 * IlvJTable has a matching method for each callback, turning row changes into table model
 * insertions or deletions and a height change into its row height.
 */
package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the rows that a configuration shows: insertions, removals, moves, expansions,
 * collapses and row height.
 */
public interface VerticalExpansionListener extends EventListener
{
    public void rowsInserted(RowsInsertedEvent event);

    public void rowsRemoved(RowsRemovedEvent event);

    public void rowMoved(RowMovedEvent event);

    public void rowExpanded(RowExpandedEvent event);

    public void rowCollapsed(RowCollapsedEvent event);

    public void rowHeightChanged(RowHeightChangedEvent event);
}
