/*
 * Shows the visible rows of a Gantt configuration through an inner table model that asks the
 * configuration for the row object and the column for the cell. Columns come only through
 * addColumn, which numbers them by model index in the order added. Row events from the
 * configuration become exact insertions and deletions, so only the affected rows change, while a
 * model change or a new configuration reloads every row. Presses on a tree column's expand handle
 * go to that column's tree instead of the table.
 */
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

/**
 * A table over the visible rows of a Gantt configuration: row <i>i</i> is the configuration's
 * visible row <i>i</i>, and each column is an {@link IlvJTableColumn} that reads, edits and
 * renders its cells. The rows follow the configuration's row events and row height.
 */
public class IlvJTable extends JTable implements IlvVerticalExpandable {

    /**
     * Null until setExpandableGanttConfigurationImpl is called; while it is null the model reports
     * no rows.
     */
    private IlvGanttConfiguration configuration;

    // The columns, by model index
    private List columns = new ArrayList();

    private RowModel rowModel = new RowModel();

    public IlvJTable() {
        // Off, so the table never rebuilds its columns from the model on a structure change;
        // columns come only from addColumn.
        setAutoCreateColumnsFromModel(false);
        setModel(rowModel);
    }

    /**
     * Adds a column after the others: the column learns its table and configuration.
     */
    public void addColumn(IlvJTableColumn column) {
        columns.add(column);
        // The model index is the position in the list, which is how RowModel finds the column for
        // a cell.
        column.getColumn().setModelIndex(columns.size() - 1);
        column.setTable(this);
        // The configuration may still be null here; setExpandableGanttConfigurationImpl later
        // passes the current one to every column.
        column.setGanttConfiguration(configuration);
        // The Swing column enters the column model here, which is what the table draws; the list
        // alone shows nothing.
        addColumn(column.getColumn());
    }

    /**
     * Returns the view index of the column, or -1 if it is not shown.
     */
    public int getColumnIndex(IlvJTableColumn column) {
        // Compares the Swing columns by identity in view order, so the result changes when the
        // user drags columns.
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnModel().getColumn(i) == column.getColumn())
                return i;
        }
        return -1;
    }

    /**
     * Returns the view index of the column with this identifier.
     * 
     * @exception IllegalArgumentException if no column has this identifier
     */
    public int getColumnIndex(Object identifier) {
        return getColumnModel().getColumnIndex(identifier);
    }

    /**
     * Returns the tree column at this view index, or <code>null</code> if the column there is not
     * a tree column.
     */
    public IlvTreeColumn getTreeColumn(int column) {
        // The list is in model order, so the view index is converted first; an index outside the
        // list throws.
        Object c = columns.get(convertColumnIndexToModel(column));
        return c instanceof IlvTreeColumn ? (IlvTreeColumn) c : null;
    }

    /**
     * Repaints the cell of a node in the column of this model index.
     */
    public void cellUpdated(IlvHierarchyNode node, int column) {
        // Only a non-negative row index is repainted, and with no configuration nothing is.
        int row = configuration == null ? -1 : configuration.getRowIndex(node);
        if (row >= 0)
            rowModel.fireTableCellUpdated(row, column);
    }

    /**
     * Repaints the column of this model index.
     */
    public void columnUpdated(int column) {
        // A last row of Integer.MAX_VALUE stands for every row of that column, however many there
        // are.
        rowModel.fireTableChanged(new TableModelEvent(rowModel, 0, Integer.MAX_VALUE, column));
    }

    /**
     * Repaints the header of the column of this model index.
     */
    public void columnHeaderUpdated(int column) {
        if (getTableHeader() != null)
            getTableHeader().repaint();
    }

    /**
     * Returns the distance between the tops of two rows.
     */
    public int getRowSpacing() {
        // In a JTable the row height already includes the intercell gap, so it is the whole
        // distance between row tops.
        return getRowHeight();
    }

    public IlvJTableHeader getHeader() {
        // The cast holds for the header made by createDefaultTableHeader; a header of another type
        // set later fails here.
        return (IlvJTableHeader) getTableHeader();
    }

    /**
     * A left press on the expand handle of a tree column cell expands or collapses the row through
     * the column's tree; the table then neither selects nor edits.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e)) {
            int row = rowAtPoint(e.getPoint());
            int col = columnAtPoint(e.getPoint());
            // A press outside every cell, or in a column that is not a tree column, goes straight
            // to the superclass.
            IlvTreeColumn treeColumn = row < 0 || col < 0 ? null : getTreeColumn(col);
            if (treeColumn != null) {
                // Into the tree's coordinates, as the column's cell editor does.
                Dimension spacing = getIntercellSpacing();
                int x = e.getX() - getCellRect(row, col, false).x;
                // x counts from the cell's left edge, and y drops the intercell gaps of the rows
                // above plus half of one; for example, with a gap height of 2, a press at y 53 in
                // row 5 gives 53 - 10 - 1 = 42.
                int y = e.getY() - row * spacing.height - spacing.height / 2;
                IlvJTree tree = treeColumn.getTree();
                TreePath path = tree.getExpandControlPath(x, y);
                // A null path means the press missed a handle, and the table treats it as an
                // ordinary press.
                if (path != null) {
                    tree.toggleExpandState(path);
                    // Consumed before the superclass call, so the table's own mouse handling sees
                    // the event as taken.
                    e.consume();
                }
            }
        }
        // Runs for every event, so mouse listeners still get a press that toggled a row.
        super.processMouseEvent(e);
    }

    protected JTableHeader createDefaultTableHeader() {
        // Built on the protected columnModel field; getHeader relies on this header type.
        return new IlvJTableHeader(columnModel);
    }

    public void updateUI() {
        super.updateUI();
        // The super constructor calls this before the columns exist.
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++)
                ((IlvJTableColumn) columns.get(i)).updateUI();
        }
    }

    // IlvVerticalExpandable

    public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
        configuration = ganttConfiguration;
        for (int i = 0; i < columns.size(); i++)
            ((IlvJTableColumn) columns.get(i)).setGanttConfiguration(ganttConfiguration);
        if (configuration != null)
            setRowHeight(configuration.getRowHeight());
        // Reloads every row, since the old row count no longer holds.
        rowModel.fireTableDataChanged();
    }

    public void ganttModelChanged(GanttModelChangedEvent e) {
        // Only the event sent after the change reloads the rows; the one sent before it leaves the
        // table as it is.
        if (e.isChangedEvent())
            rowModel.fireTableDataChanged();
    }

    public void rowsInserted(RowsInsertedEvent event) {
        // A new root: all the rows are new.
        if (event.getParent() == null) {
            rowModel.fireTableDataChanged();
            return;
        }
        // The rows are given in ascending order, each at its place once all are in.
        int[] rows = event.getVisibleRows();
        for (int i = 0; i < event.getVisibleRowCount(); i++)
            rowModel.fireTableRowsInserted(rows[i], rows[i]);
    }

    public void rowsRemoved(RowsRemovedEvent event) {
        // Each first row holds for the rows before the batch, so the last goes first.
        int[] rows = event.getChildRows(), counts = event.getRowCounts();
        for (int i = rows.length - 1; i >= 0; i--) {
            // A child with a negative first row or no rows fires nothing. With first rows 2 and 6
            // and counts 3 and 1, row 6 goes first, then rows 2 to 4; deleting 2 to 4 first would
            // have moved the row at 6 to 3.
            if (rows[i] >= 0 && counts[i] > 0)
                rowModel.fireTableRowsDeleted(rows[i], rows[i] + counts[i] - 1);
        }
    }

    public void rowMoved(RowMovedEvent event) {
        // The old range is deleted before the new one is inserted, so the new range counts rows as
        // they stand without the moved ones.
        if (!event.getOldRowRange().isEmpty())
            rowModel.fireTableRowsDeleted(event.getOldRowRange().getFirst(), event.getOldRowRange().getLast());
        if (!event.getNewRowRange().isEmpty())
            rowModel.fireTableRowsInserted(event.getNewRowRange().getFirst(), event.getNewRowRange().getLast());
    }

    public void rowExpanded(RowExpandedEvent event) {
        int first = event.getFirstVisibleRow();
        // The shown nodes fill the rows from the first visible row on: 4 nodes from row 7 insert
        // rows 7 to 10.
        rowModel.fireTableRowsInserted(first, first + event.getVisibleNodes().length - 1);
    }

    public void rowCollapsed(RowCollapsedEvent event) {
        int first = event.getFirstHiddenRow();
        // The hidden nodes leave the rows from the first hidden row on: 3 nodes from row 12 delete
        // rows 12 to 14.
        rowModel.fireTableRowsDeleted(first, first + event.getHiddenNodes().length - 1);
    }

    public void rowHeightChanged(RowHeightChangedEvent event) {
        // Setting the JTable height keeps getRowSpacing in step with the configuration.
        setRowHeight(event.getNewRowHeight());
    }

    private IlvJTableColumn column(int modelIndex) {
        // A model index outside the list throws IndexOutOfBoundsException.
        return (IlvJTableColumn) columns.get(modelIndex);
    }

    /**
     * The visible rows of the configuration by the columns.
     */
    private class RowModel extends AbstractTableModel {

        public int getRowCount() {
            // Asks the configuration each time, so the count agrees with the table only while
            // every configuration change has been passed on as a model event.
            return configuration == null ? 0 : configuration.getVisibleRowCount();
        }

        public int getColumnCount() {
            return columns == null ? 0 : columns.size();
        }

        public Object getValueAt(int row, int column) {
            // The row is taken straight as the configuration's visible row, and the column arrives
            // as a model index, as JTable converts it before calling.
            return column(column).getValue(configuration.getRow(row));
        }

        public boolean isCellEditable(int row, int column) {
            return column(column).isEditable(configuration.getRow(row));
        }

        public void setValueAt(Object value, int row, int column) {
            // The editor's value goes to the column together with the row object, and the column
            // decides how to store it.
            column(column).setValue(configuration.getRow(row), value);
        }
    }
}
