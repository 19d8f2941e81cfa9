/*
 * Exposes one column of a Swing table model as a data set. Point i is row i: its x is i, its y is
 * converted from the cell in the y column, and its label comes from an optional label column.
 * Writes go back into the y cell through the same converter. As a table model listener it turns
 * model events into data set events, and it disposes itself when its y column is deleted; after
 * that it reports no points.
 */
package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;
import java.util.Objects;

import javax.swing.event.TableModelEvent;

/**
 * The IlvSwingTableColumnDS class treats a column of the tableModel data as
 * an IlvDataSet. It uses the row indexes as the x values.
 */
class IlvSwingTableColumnDS
    extends IlvSwingTableDataSet {
    // The column used to get the values of the data (named yRow as the source calls it)
    protected int _yRow;

    // Column where labels are
    protected int _labelsIndex = -1;

    protected IlvSwingTableColumnDS(IlvSwingTableDataSource dataSource,
                                    int yCol,
                                    IlvDataConverter yConv,
                                    int labelsIndex) {
        super(dataSource, yConv);
        this._yRow = yCol;
        this._labelsIndex = labelsIndex;
    }

    public String getDataLabel(int i) {
        // With no label column every label is the empty string; with one, a null cell gives a null
        // label and any other cell gives its toString text.
        return (this._labelsIndex != -1)
            ? Objects.toString(this.tableModel.getValueAt(i, this._labelsIndex), null) : "";
    }

    // Returns the y column.
    int getYRow() {
        return this._yRow;
    }

    // Sets the y column.
    void setYRow(int column) {
        this._yRow = column;
    }

    void setLabelsIndex(int index) {
        this._labelsIndex = index;
    }

    public synchronized int getDataCount() {
        // One point per table row.
        return this._disposed ? 0 : this.tableModel.getRowCount();
    }

    public double getXData(int i) {
        // Without an x column, x is the row index.
        return i;
    }

    public double getYData(int i) {
        return this._yConv.toValue(this.tableModel.getValueAt(i, this._yRow));
    }

    public void setData(int index, double x, double y) {
        // The x argument is ignored because x is the row index and cannot be written.
        this.tableModel.setValueAt(this._yConv.toObject(y), index, this._yRow);
    }

    // TABLE MODEL LISTENER

    public void tableChanged(TableModelEvent e) {
        // deletion of the concerned column
        if (e.getType() == TableModelEvent.DELETE && e.getColumn() == this._yRow) {
            this.dispose();
        }
        // rows added, removed or wholly updated
        else if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            // An ALL_COLUMNS event, as Swing sends for inserted or deleted rows or a full refresh,
            // may change the row count, so a full update is sent.
            this.fireDataSetContentsEvent(new DataSetContentsEvent(this,
                    DataSetContentsEvent.FULL_UPDATE, 0));
        }
        else if (e.getColumn() == this._yRow) {
            // Only events on the y column reach this branch; each keeps its row range and is
            // mapped to the data set event of the same stage.
            if (e.getType() == TableModelEvent.UPDATE) {
                this.dataChanged(e.getFirstRow(), e.getLastRow(), DataSetContentsEvent.DATA_CHANGED);
            } else if (e.getType() == IlvTableModelAdapter.BEFORE_UPDATE) {
                this.dataChanged(e.getFirstRow(), e.getLastRow(), DataSetContentsEvent.BEFORE_DATA_CHANGED);
            } else if (e.getType() == IlvTableModelAdapter.AFTER_UPDATE) {
                this.dataChanged(e.getFirstRow(), e.getLastRow(), DataSetContentsEvent.AFTER_DATA_CHANGED);
            }
        }
    }
}
