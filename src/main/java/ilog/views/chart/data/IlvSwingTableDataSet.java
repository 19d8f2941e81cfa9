package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This abstract class is an implementation of the IlvDataSet interface,
 * based on a TableModel interface. It manages conversions between the data type 
 * used by the table and the double type used by the chart.
 */
abstract class IlvSwingTableDataSet extends IlvAbstractDataSet
implements TableModelListener {
    // A reference to the data source
    IlvSwingTableDataSource source;

    // The current TableModel loaded and used 
    TableModel tableModel;

    // The object used to convert y values  
    protected IlvDataConverter _yConv = null;

    /**
     * Set under the same lock as dispose; subclasses read it to report zero points once the data
     * set has stopped listening.
     */
    protected boolean _disposed = false;

    // Constructor of the data set
    protected IlvSwingTableDataSet(IlvSwingTableDataSource source, IlvDataConverter yConv) {
        this.source = source;
        // Data sets read and listen to the source's adapter, not the user's model. buildDataSets
        // creates data sets only when the adapter exists, so it is set here.
        this.tableModel = source.getAdapter();
        // listen to table model changes
        tableModel.addTableModelListener(this);
        // set converters
        this._yConv = yConv;
        // undef value
        this.setUndefValue(source.getUndefValue());
    }

    /**
     * Returns whether the y value of the datast can be edited.
     * @see #setData
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Detaches from the adapter so no further table events reach this data set. From then on,
     * subclasses report an empty data set.
     */
    synchronized void dispose() {
        this.tableModel.removeTableModelListener(this);
        this._disposed = true;
    }

    // TABLE MODEL LISTENER

    public void tableChanged(TableModelEvent e) {
        // By default, any table change is reported as a whole-contents event. Subclasses narrow
        // this per row or column.
        this.fireDataSetContentsEvent(new DataSetContentsEvent(this,
                6,
                0));
    }

    // HELPER METHODS    

    // Generic creation method
    public static IlvSwingTableDataSet createFromRow(IlvSwingTableDataSource dataSource, int yRow, int labelsCol) {
        // Row series always convert with the converter for column 0's class, so every cell of the
        // row goes through that one converter. yRow only appears in the error message.
        IlvDataConverter yConv = dataSource.getDataConverter(0);
        if (yConv == null)
            throwUnknownConverter(yRow, false);
        return new IlvSwingTableRowDS(dataSource, yRow, yConv, labelsCol);
    }

    // Generic creation method
    public static IlvSwingTableDataSet createFromCol(IlvSwingTableDataSource dataSource, int yCol, int labelsRow) {
        // Column series convert with the converter for their own column's declared class.
        IlvDataConverter yConv = dataSource.getDataConverter(yCol);
        if (yConv == null)
            throwUnknownConverter(yCol, true);
        return new IlvSwingTableColumnDS(dataSource, yCol, yConv, labelsRow);
    }

    // Generic creation method
    public static IlvSwingTableDataSet createFromCols(IlvSwingTableDataSource dataSource, int xCol, int yCol, int labelsRow) {
        IlvDataConverter xConv = dataSource.getDataConverter(xCol);
        if (xConv == null)
            throwUnknownConverter(xCol, true);
        IlvDataConverter yConv = dataSource.getDataConverter(yCol);
        if (yConv == null)
            throwUnknownConverter(yCol, true);
        return new IlvSwingTableColumnsDS(dataSource, xCol, yCol, xConv, yConv, labelsRow);
    }

    // Generic creation method
    public static IlvSwingTableDataSet createFromRows(IlvSwingTableDataSource dataSource, int xRow, int yRow, int labelsCol) {
        // Both x and y use the converter found for column 0's class. The x and y rows only appear
        // in error messages.
        IlvDataConverter xConv = dataSource.getDataConverter(0);
        if (xConv == null)
            throwUnknownConverter(xRow, false);
        IlvDataConverter yConv = xConv;
        if (yConv == null)
            throwUnknownConverter(yRow, false);
        return new IlvSwingTableRowsDS(dataSource, xRow, yRow, xConv, yConv, labelsCol);
    }

    // Internal exception
    private static void throwUnknownConverter(int index, boolean column) {
        StringBuffer buffer = new StringBuffer(
            "Cannot create tableDataSet : unknown data converter for ");
        buffer.append(column ? "column" : "row");
        buffer.append(new StringBuffer(" : ")
                .append(index)
                .toString());
        throw new IllegalArgumentException(buffer.toString());
    }

}

/*
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
