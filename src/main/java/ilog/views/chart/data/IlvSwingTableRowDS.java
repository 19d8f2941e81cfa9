package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;
import java.util.Objects;

import javax.swing.event.TableModelEvent;

/**
 * The IlvSwingTableRowDS class treats a row of the tableModel data as
 * an IlvDataSet. It uses the column indexes as the x values.
 */
class IlvSwingTableRowDS
    extends IlvSwingTableDataSet {
    // The row used to get the values of the data
    protected int _yRow;

    // Row where labels are
    protected int _labelsIndex = -1;

    // Constructor of the data set
    protected IlvSwingTableRowDS(IlvSwingTableDataSource dataSource,
                                 int yRow,
                                 IlvDataConverter yConv,
                                 int labelsIndex) {
        super(dataSource, yConv);
        this._yRow = yRow;
        this._labelsIndex = labelsIndex;
    }

    ////////////////////////////////////////////////////////////////////
    // Public API
    ////////////////////////////////////////////////////////////////////

    public String getDataLabel(int i) {
        // The label of point i is the cell at (labels row, column i).
        return (this._labelsIndex != -1)
            ? Objects.toString(this.tableModel.getValueAt(this._labelsIndex, i), null) : "";
    }

    ////////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////////

    int getYRow() {
        return this._yRow;
    }

    void setYRow(int row) {
        this._yRow = row;
    }

    void setLabelsIndex(int index) {
        this._labelsIndex = index;
    }

    int getLabelsIndex() {
        return this._labelsIndex;
    }

    public synchronized int getDataCount() {
        // One point per table column. Once disposed, this reports zero without touching the model.
        return this._disposed ? 0 : this.tableModel.getColumnCount();
    }

    public double getXData(int i) {
        // Without an x row, x is the column index: point 3 has x 3.
        return i;
    }

    public double getYData(int i) {
        return this._yConv.toValue(this.tableModel.getValueAt(this._yRow, i));
    }

    public void setData(int index, double x, double y) {
        // Only the y row is written, and the x argument is ignored here.
        this.tableModel.setValueAt(this._yConv.toObject(y),
                                   this._yRow,
                                   index);
    }

    // TABLE MODEL LISTENER

    public void tableChanged(TableModelEvent e) {
        // deletion of the concerned row
        if (e.getType() == TableModelEvent.DELETE 
            && this._yRow >= e.getFirstRow()
            && this._yRow <= e.getLastRow()) {
            // The y row was deleted, so stop listening. The source removes this set from its list.
            this.dispose();
        }
        // case where all the table was changed (rows added/removed)
        else if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            // Whole-row events (inserts, deletions elsewhere, full updates) reach every set as a
            // full contents event.
            this.fireDataSetContentsEvent(new DataSetContentsEvent(this,
                    DataSetContentsEvent.FULL_UPDATE,
                    0));
        }
        // same row or same column changed with no indications
        else if (e.getType() == TableModelEvent.UPDATE) {
            // A single-column update is reported for that column whatever rows it covers.
            this.dataChanged(e.getColumn(),
                             e.getColumn(),
                             DataSetContentsEvent.DATA_CHANGED);
        }
        // update event of type 20 covering the row
        else if (e.getType() == IlvTableModelAdapter.BEFORE_UPDATE 
            && this._yRow >= e.getFirstRow()
            && this._yRow <= e.getLastRow()) {
            // Event types 20 and 21 are forwarded only when their row range covers the y row.
            this.dataChanged(e.getColumn(),
                             e.getColumn(),
                             DataSetContentsEvent.BEFORE_DATA_CHANGED);
        }
        // update event of type 21 covering the row
        else if (e.getType() == IlvTableModelAdapter.AFTER_UPDATE 
            && this._yRow >= e.getFirstRow()
            && this._yRow <= e.getLastRow()) {
            this.dataChanged(e.getColumn(),
                             e.getColumn(),
                             DataSetContentsEvent.AFTER_DATA_CHANGED);
        }
    }
}

/*
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
