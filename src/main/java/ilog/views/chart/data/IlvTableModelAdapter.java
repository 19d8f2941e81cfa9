/*
 * Presents a wrapped TableModel unchanged to its own listeners. Reads and metadata go straight
 * through, and every event of the wrapped model is re-fired with the adapter as its source. The
 * adapter registers itself on the model when it is built and never unregisters.
 */
package ilog.views.chart.data;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Wraps the table model of an IlvSwingTableDataSource. It forwards the model's events as its own
 * and brackets each {@link #setValueAt} with an event of type {@link #BEFORE_UPDATE} and one of
 * type {@link #AFTER_UPDATE} for the edited cell. As an AbstractTableModel it notifies the newest
 * listener first, so the data sets hear of a change before their source.
 */
class IlvTableModelAdapter extends AbstractTableModel implements TableModelListener {
    /** Event type sent before a cell is written. */
    static final int BEFORE_UPDATE = 20;
    /** Event type sent after a cell is written. */
    static final int AFTER_UPDATE = 21;

    private TableModel model;

    IlvTableModelAdapter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    /**
     * Returns the wrapped model.
     */
    TableModel getModel() {
        return model;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(row, column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public void setValueAt(Object value, int row, int column) {
        // A listener therefore sees BEFORE_UPDATE, then any event the wrapped model fires while
        // writing (re-fired by tableChanged), then AFTER_UPDATE, all for this row and column.
        fireTableChanged(new TableModelEvent(this, row, row, column, BEFORE_UPDATE));
        model.setValueAt(value, row, column);
        fireTableChanged(new TableModelEvent(this, row, row, column, AFTER_UPDATE));
    }

    public void tableChanged(TableModelEvent e) {
        // A new event is built so that the source is the adapter; rows, column and type are kept,
        // so the custom types pass through as well.
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
                                             e.getColumn(), e.getType()));
    }
}
