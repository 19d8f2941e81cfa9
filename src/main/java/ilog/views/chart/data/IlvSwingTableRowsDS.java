package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;
import java.util.Objects;

import javax.swing.event.TableModelEvent;

/**
 * The IlvSwingTableRowsDS class represents the dataset of a
 * <code>TableModel</code> row as a XY data set.
 */
class IlvSwingTableRowsDS
    extends IlvSwingTableRowDS {
    // Row used for x values           
    int rowIndex;

    //  The object  used to convert x values  
    protected IlvDataConverter _xConv;

    /**
     * Point i is read from column i of two rows: x from the x row, y from the y row.
     */
    protected IlvSwingTableRowsDS(IlvSwingTableDataSource dataSource,
                                  int xRow,
                                  int yRow,
                                  IlvDataConverter xConv,
                                  IlvDataConverter yConv,
                                  int labelsIndex) {
        super(dataSource, yRow, yConv, labelsIndex);
        this.rowIndex = xRow;
        this._xConv = xConv;
    }

    ////////////////////////////////////////////////////////////////////
    // Public API
    ////////////////////////////////////////////////////////////////////

    public String getDataLabel(int i) {
        return (this._labelsIndex != -1)
            ? Objects.toString(this.tableModel.getValueAt(this._labelsIndex, i), null) : "";
    }

    int getRowIndex() {
        return this.rowIndex;
    }

    void setRowIndex(int index) {
        this.rowIndex = index;
    }

    public double getXData(int i) {
        // x is converted with the x converter, not the y converter.
        return this._xConv.toValue(this.tableModel.getValueAt(this.rowIndex, i));
    }

    public void setData(int index, double x, double y) {
        // x is written first, then y through the superclass. If both rows are the same, the y
        // value is what remains.
        this.tableModel.setValueAt(this._xConv.toObject(x),
                                   this.rowIndex,
                                   index);
        super.setData(index, x, y);
    }

    // TABLE MODEL LISTENER

    public void tableChanged(TableModelEvent e) {
        // deletion of the concerned row : dispose
        if (e.getType() == TableModelEvent.DELETE 
            && this.rowIndex >= e.getFirstRow()
            && this.rowIndex <= e.getLastRow()) {
            // Deleting the x row disposes the set even when the y row survives.
            this.dispose();
        }
        // case where all the table was changed (rows added/removed)
        else if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            this.fireDataSetContentsEvent(new DataSetContentsEvent(this,
                    DataSetContentsEvent.FULL_UPDATE,
                    0));
        }
        // same row or same column changed with no indications
        else if (e.getType() == TableModelEvent.UPDATE 
            && this.rowIndex >= e.getFirstRow()
            && this.rowIndex <= e.getLastRow()) {
            // These checks test the x row. Anything not matched here falls through to the y-row
            // handling in the superclass.
            this.dataChanged(e.getColumn(),
                             e.getColumn(),
                             DataSetContentsEvent.DATA_CHANGED);
        }
        // update event of type 20 covering the x row
        else if (e.getType() == IlvTableModelAdapter.BEFORE_UPDATE 
            && this.rowIndex >= e.getFirstRow()
            && this.rowIndex <= e.getLastRow()) {
            this.dataChanged(e.getColumn(),
                             e.getColumn(),
                             DataSetContentsEvent.BEFORE_DATA_CHANGED);
        }
        // update event of type 21 covering the x row
        else if (e.getType() == IlvTableModelAdapter.AFTER_UPDATE 
            && this.rowIndex >= e.getFirstRow()
            && this.rowIndex <= e.getLastRow()) {
            this.dataChanged(e.getColumn(),
                             e.getColumn(),
                             DataSetContentsEvent.AFTER_DATA_CHANGED);
        } else {
            // Everything else, including deletion of the y row, is handled against the y row.
            super.tableChanged(e);
        }
    }
}
/*
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
