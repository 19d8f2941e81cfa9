/*
 * Adds to the single-column data set an x column that is read and written through its own
 * converter, so point i is the pair formed by the x and y cells of row i. Events on the x column
 * are handled here; all others go to the y-column handling of the superclass.
 */
package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;

/**
 * The IlvSwingTableColumnsDS class represents two columns of a
 * <code>TableModel</code> as a XY data set.
 */
class IlvSwingTableColumnsDS
    extends IlvSwingTableColumnDS {
    // Column used for x values
    int columnIndex;

    // The object used to convert x values
    protected IlvDataConverter _xConv;

    /**
     * Point i is read from row i of two columns: x from the x column, y from the y column.
     */
    protected IlvSwingTableColumnsDS(IlvSwingTableDataSource dataSource,
                                     int xCol,
                                     int yCol,
                                     IlvDataConverter xConv,
                                     IlvDataConverter yConv,
                                     int labelsIndex) {
        super(dataSource, yCol, yConv, labelsIndex);
        this.columnIndex = xCol;
        this._xConv = xConv;
    }

    void setColumnIndex(int index) {
        this.columnIndex = index;
    }

    public double getXData(int i) {
        return this._xConv.toValue(this.tableModel.getValueAt(i, this.columnIndex));
    }

    public void setData(int index, double x, double y) {
        // x is written first and the superclass then writes y, as two separate setValueAt calls.
        this.tableModel.setValueAt(this._xConv.toObject(x), index, this.columnIndex);
        super.setData(index, x, y);
    }

    // TABLE MODEL LISTENER

    public void tableChanged(TableModelEvent e) {
        // When the x and y columns are the same, this branch takes every event for that column, so
        // a DELETE on it disposes the data set here.
        if (e.getColumn() != this.columnIndex) {
            // Everything else is handled against the y column.
            super.tableChanged(e);
        } else if (e.getType() == TableModelEvent.DELETE) {
            this.dispose();
        } else if (e.getType() == TableModelEvent.UPDATE) {
            this.dataChanged(e.getFirstRow(), e.getLastRow(), DataSetContentsEvent.DATA_CHANGED);
        } else if (e.getType() == IlvTableModelAdapter.BEFORE_UPDATE) {
            this.dataChanged(e.getFirstRow(), e.getLastRow(), DataSetContentsEvent.BEFORE_DATA_CHANGED);
        } else if (e.getType() == IlvTableModelAdapter.AFTER_UPDATE) {
            this.dataChanged(e.getFirstRow(), e.getLastRow(), DataSetContentsEvent.AFTER_DATA_CHANGED);
        }
    }
}
