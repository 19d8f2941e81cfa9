package ilog.views.chart.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * The <code>IlvSwingTableDataSource</code> implements an IlvDataSourceInterface
 * to represent the data set of a {@link javax.swing.table.TableModel}
 * as a set of {@link IlvDataSet}s.<br>
 * The data are organized in a table where each column or each row
 * is a DataSet. In both cases, one column (respectively one row)
 * can contain the labels and another one the x values of the DataSets.<br>
 * You can choose whether each column (IlvSwingTableDataSource.COLUMN_SERIES)
 * or each row (IlvSwingTableDataSource.ROW_SERIES) represents a data set.
 * <br>
 * You can also define which column or which row is used to
 * define the labels or the x values of the data sets.<br>
 * To access to the data sets, use {@link ilog.views.chart.data.IlvDataSetInterface#getDataSet}
 * or {@link ilog.views.chart.data.IlvDataSetInterface#getDataSetByLabel}.
 */
public class IlvSwingTableDataSource
    extends IlvAbstractDataSource {

    /**
     * Each column of the table is a series.
     * @see #setSeriesType
     * @see #getSeriesType
     */
    public static final int COLUMN_SERIES = 0;

    /**
     * Each row of the table is a series.
     * @see #setSeriesType
     * @see #getSeriesType
     */
    public static final int ROW_SERIES = 1;

    /**
     * Shared by every source and keyed by value class. It is only touched through the synchronized
     * static accessors and the static block.
     */
    private static HashMap defaultConverters = new HashMap();

    // The series type
    private int seriesType;

    // Row/column holding the x values of all the data sets,
    // or -1 if no row/column provides x values.
    private int xSeriesIndex = -1;

    // Row/column used for the labels
    private int dataLabelsIndex = -1;

    // The adapter used to translate the events sent by the model
    private IlvTableModelAdapter tableModelAdapter;

    // The undefined value
    private Double undefValue;
    
    /**
     * One object per build. buildDataSets stores the same object under "_Ilv_SHAREDX_PROP" on
     * every XY data set it creates, and the next build replaces it.
     */
    private Object sharedProp;

    /**
     * Kept in a field so setTableModel can remove exactly this instance from the previous adapter.
     */
    private TableModelListener tableModelListener;

    /**
     * Builds an <code>IlvSwingTableDataSource</code> with no TableModel.
     * The xSeriesIndex and labelSeriesIndex are set to -1; the series are
     * the columns
     */
    public IlvSwingTableDataSource() {
        this(null);
    }

    /**
     * Builds an <code>IlvSwingTableDataSource</code> associated with the
     * <i>model</i>.
     * The xSeriesIndex and labelSeriesIndex are set to -1; the series are
     * the columns
     * @param model The table model.
     */
    public IlvSwingTableDataSource(TableModel model) {
        this(model, IlvSwingTableDataSource.COLUMN_SERIES);
    }

    /**
     * Builds an <code>IlvSwingTableDataSource</code> associated with the
     * <i>model</i> with the <i>seriesType</i> for each series.
     * The xSeriesIndex and labelSeriesIndex are set to -1.
     * @param model The tabel model.
     * @param seriesType The type of the series representation.
     * @see #setSeriesType
     * @see #setTableModel
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public IlvSwingTableDataSource(TableModel model,
                                   int seriesType) {
        this(model, seriesType, -1, -1);
    }

    /**
     * Builds an <code>IlvSwingTableDataSource</code> associated with the
     * <i>model</i> with the parameters:
     * @param model The tabel model.
     * @param seriesType The type of the series representation.
     * @param xSeriesIndex The column (or the row) used
     *                     to build the x values of the data sets.
     * @param labelsIndex The row (or the column) that contains the
     *                    labels of the data sets.
     * @see #setSeriesType
     * @see #setTableModel
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public IlvSwingTableDataSource(TableModel model,
                                   int seriesType,
                                   int xSeriesIndex,
                                   int labelsIndex) {
        // seriesType is stored without checkSeriesType here. buildDataSets builds row series for
        // every value other than COLUMN_SERIES.
        this.seriesType = seriesType;
        this.xSeriesIndex = xSeriesIndex;
        this.dataLabelsIndex = labelsIndex;
        this.tableModelListener = new SerTableModelListener();
        // This builds the data sets, so both indices and the series type must be assigned before
        // this call.
        this.setTableModel(model);
    }

    /**
     * Returns the row/column of the table that is used
     * to get the x values of all the data sets of this datasource.
     * @return The index.
     * @see #setXSeriesIndex
     */
    public final int getXSeriesIndex() {
        return this.xSeriesIndex;
    }

    /**
     * Sets the row/column of the table that is used
     * to get the x values of all the data sets. The default is -1,
     * that means no row/column provides the x values.
     * @param index The index of the x values column or row.
     * @see #getXSeriesIndex
     */
    public void setXSeriesIndex(int index) {
        // Setting the current index does nothing. Any other value rebuilds every data set.
        if (this.xSeriesIndex != index) {
            this.xSeriesIndex = index;
            this.initDataSets(this.buildDataSets());
        }
    }

    /**
     * Returns the column/row of the table that is used
     * to get the labels of the data sets.
     * @return The index.
     * @see #setDataLabelsIndex
     */
    public final int getDataLabelsIndex() {
        return this.dataLabelsIndex;
    }

    /**
     * Sets the column/row of the table that is used
     * to get the labels of the data sets. The default is -1 (no labels).
     * @param index The index of the labels column or row.
     * @see #getDataLabelsIndex
     */
    public void setDataLabelsIndex(int index) {
        if (this.dataLabelsIndex != index) {
            this.dataLabelsIndex = index;
            this.initDataSets(this.buildDataSets());
        }
    }

    /**
     * Returns the series type : rows or columns representation.
     * @return The series type.
     * @see #setSeriesType
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public final int getSeriesType() {
        return this.seriesType;
    }

    /**
     * Sets the series type : rows or columns representation.
     * @param type The series type.
     * @exception IllegalArgumentException If the seriesType is invalid.
     * @see #getSeriesType
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public void setSeriesType(int type) {
        if (this.seriesType != type) {
            // Validated before the field is assigned, so a rejected type leaves the source and its
            // data sets unchanged.
            this.checkSeriesType(type);
            this.seriesType = type;
            this.initDataSets(this.buildDataSets());
        }
    }

    private void checkSeriesType(int seriesType) {
        switch (seriesType) {
            case COLUMN_SERIES:
            case ROW_SERIES:
                break;
            default : throw new IllegalArgumentException("Invalid series type:" + seriesType);
        }
    }

    // **************************************************
    // * TABLE MODEL MAPPING
    // **************************************************

    /**
     * Returns the tableModel used by this datasource.
     * @return The model.
     * @see #setTableModel
     */
    public final TableModel getTableModel() {
        // Returns the wrapped model, not the adapter. With no model set, this throws
        // NullPointerException.
        return this.tableModelAdapter.getModel();
    }

    /**
     * For internal purposes.
     */
    final TableModel getAdapter() {
        // Data sets attach to this adapter, so they receive the events it forwards rather than the
        // model's own.
        return this.tableModelAdapter;
    }

    /**
     * Sets the tableModel used by this datasource.
     * @param model The model.
     * @see #getTableModel
     */
    public void setTableModel(TableModel model) {
        if (this.tableModelAdapter != null) {
            // Stop listening to the old adapter first, so its events no longer reach this source.
            this.tableModelAdapter.removeTableModelListener(this.tableModelListener);
        }
        if (model != null) {
            // Each model gets a fresh adapter, and only the adapter is listened to.
            this.tableModelAdapter = new IlvTableModelAdapter(model);
            this.tableModelAdapter.addTableModelListener(this.tableModelListener);
        } else {
            this.tableModelAdapter = null;
        }
        // Every model change rebuilds all data sets from scratch.
        this.initDataSets(this.buildDataSets());
    }

    /**
     * Called whenever the tableModel of the datasource changes.
     * This event is fired by the tableModel, not by the datasource.
     * @param event The event.
     */
    public void tableChanged(TableModelEvent event) {
        // Destroy and re-create all
        if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
            // A HEADER_ROW event means the table structure changed, so all data sets are rebuilt
            // instead of patched.
            this.setDataSets(this.buildDataSets());
        }
        // TableModelEvent.Delete: handle only specific row/column
        else if (event.getType() == TableModelEvent.DELETE) {
            // For column series, only single-column deletions change the data sets. Whole-row
            // deletions (ALL_COLUMNS) return without changes.
            if (this.seriesType == COLUMN_SERIES) {
                // Only column deletions change the data sets
                if (event.getColumn() == TableModelEvent.ALL_COLUMNS) {
                    return;
                }
                int dataSetCount = this.getDataSetCount();

                // update dataLabelsIndex
                if (this.dataLabelsIndex != -1 && this.dataLabelsIndex > event.getColumn()) {
                    // Indices after the deleted column move down by one. Example: labels at 4 and
                    // column 2 deleted gives 3. An index equal to the deleted column is left as
                    // is.
                    this.dataLabelsIndex--;
                }

                // update xSeriesIndex
                if (this.xSeriesIndex != -1 && this.xSeriesIndex > event.getColumn()) {
                    this.xSeriesIndex--;
                }

                IlvDataSet dataSetToRemove = null;
                IlvSwingTableColumnDS dataSet;
                IlvSwingTableColumnsDS xySet;
                // for each dataset, decrement the yColumn if >, set the labels  index and 
                // the xSeries index
                for (int i = 0; i < dataSetCount; i++) {
                    // Every data set here is a column data set. The cast to IlvSwingTableColumnsDS
                    // below relies on XY sets being built whenever an x column exists.
                    dataSet = (IlvSwingTableColumnDS) this.getDataSet(i);
                    // update the labelsIndex
                    if (this.dataLabelsIndex != -1) {
                        dataSet.setLabelsIndex(this.dataLabelsIndex);
                    }
                    // the deleted column is the y column
                    if (dataSet.getYRow() == event.getColumn()) {
                        // At most one data set has the deleted column as its y column. It is
                        // removed from the list after the loop.
                        dataSetToRemove = dataSet;
                    }
                    else if (dataSet.getYRow() > event.getColumn()) {
                        dataSet.setYRow(dataSet.getYRow() - 1);
                    }
                    if (this.xSeriesIndex != -1 && dataSet != dataSetToRemove) {
                        xySet = (IlvSwingTableColumnsDS) dataSet;
                        xySet.setColumnIndex(this.xSeriesIndex);
                    }
                }
                // remove the dataSet
                super.dataSetList.removeDataSet(dataSetToRemove);
            }
            // series_type == row
            else {
                // For row series, only whole-row deletions (ALL_COLUMNS) change the data sets.
                if (event.getColumn() != TableModelEvent.ALL_COLUMNS) {
                    return;
                }
                int dataSetCount = this.getDataSetCount();
                // The range is inclusive: rows 3 to 5 deleted gives 3.
                int deletedRowsCount = event.getLastRow() - event.getFirstRow() + 1;

                // update dataLabelsIndex
                if (this.dataLabelsIndex != -1 && this.dataLabelsIndex > event.getLastRow()) {
                    // Indices after the deleted range shift by the count. Example: labels at 8
                    // with rows 3 to 5 deleted gives 5. An index inside the range is left as is.
                    this.dataLabelsIndex -= deletedRowsCount;
                }

                // update xSeriesIndex
                if (this.xSeriesIndex != -1 && this.xSeriesIndex > event.getLastRow()) {
                    this.xSeriesIndex -= deletedRowsCount;
                }

                IlvDataSet dataSet;
                boolean remove = false;

                // Walks backwards so that removing a data set does not shift the positions still
                // to be visited.
                for (int i = dataSetCount - 1; i >= 0; i--) {
                    dataSet = this.getDataSet(i);
                    // update the labelsIndex
                    if (this.dataLabelsIndex != -1) {
                        ((IlvSwingTableRowDS) dataSet).setLabelsIndex(this.dataLabelsIndex);
                    }

                    // in the case of table row change, check whether the
                    // deleted rows are used by the dataSet or not 
                    remove = (((IlvSwingTableRowDS) dataSet).getYRow() >= event.getFirstRow()) &&
                        ((IlvSwingTableRowDS) dataSet).getYRow() <= event.getLastRow();
                    // the y row was deleted
                    if (remove) {
                        super.dataSetList.removeDataSet(dataSet);
                    }
                    else if (((IlvSwingTableRowDS) dataSet).getYRow() > event.getLastRow()) {
                        // decrement the index by the number of rows deleted
                        ((IlvSwingTableRowDS) dataSet).setYRow(((IlvSwingTableRowDS) dataSet).getYRow() - deletedRowsCount);
                    }
                    // Only surviving sets receive the new x row. The cast relies on XY row sets
                    // being built whenever an x row exists.
                    if (this.xSeriesIndex != -1 && !remove) {
                        ((IlvSwingTableRowsDS) dataSet).setRowIndex(this.xSeriesIndex);
                    }
                }
            }
        }

        // INSERT -> create dataSets for the inserted rows/columns
        else if (event.getType() == TableModelEvent.INSERT) {
            // A single-column insert adds one data set. An ALL_COLUMNS insert (new rows) only
            // lengthens the existing column sets, which hear of it through their own listener.
            if (this.seriesType == COLUMN_SERIES) {
                if (event.getColumn() != TableModelEvent.ALL_COLUMNS) {
                    // Get the col index for the new dataSet
                    int dataSetIndex = event.getColumn();

                    // the labels column is shifted by the insertion
                    if (this.dataLabelsIndex != -1 &&
                            this.dataLabelsIndex >= event.getColumn()) {
                        // Uses >= because a column inserted at the labels position pushes the
                        // labels column to the right.
                        this.dataLabelsIndex++;
                    }
                    // the labels column precedes the inserted one
                    else if (this.dataLabelsIndex != -1) {
                        // The list position starts at the table column and loses one for each
                        // labels or x column before it, since those columns have no data set.
                        // Example: labels at 0, x at 1, insert at 4 gives position 2.
                        dataSetIndex--;
                    }
                    // the xSeries column is shifted by the insertion
                    if (this.xSeriesIndex != -1 &&
                            this.xSeriesIndex >= event.getColumn()) {
                        this.xSeriesIndex++;
                    }
                    // the xSeries column precedes the inserted one
                    else if (this.xSeriesIndex != -1) {
                        dataSetIndex--;
                    }
                    // For all existing dataSets :
                    // Update yColumn if >, set xSeriesIndex and labelsSeries
 		    int dataSetCount = this.getDataSetCount();
                    IlvSwingTableColumnDS dataSet;
                    IlvSwingTableColumnsDS xySet;
                    for (int i = 0; i < dataSetCount; i++) {
                        dataSet = (IlvSwingTableColumnDS) this.getDataSet(i);

                        // update the labelsIndex
                        if (this.dataLabelsIndex != -1) {
                            dataSet.setLabelsIndex(this.dataLabelsIndex);
                        }
                        // update the yColumn index
                        if (dataSet.getYRow() >= event.getColumn()) {
                            // Sets at or after the inserted column move right by one, leaving that
                            // column to the new set.
                            dataSet.setYRow(dataSet.getYRow() + 1);
                        }
                        // update xSeries
                        if (this.xSeriesIndex != -1) {
                            xySet = (IlvSwingTableColumnsDS) dataSet;
                            xySet.setColumnIndex(this.xSeriesIndex);
                        }
                    }

                    IlvDataSet dataSetToAdd = null;
                    // if there is a xSeries and a yCol, create
                    // a new dataSet
                    if (this.xSeriesIndex != -1) {
                        // The new XY set receives the current shared object, so it matches the
                        // sets from the last build.
                        dataSetToAdd = IlvSwingTableDataSet.createFromCols(this,
                                                                           this.xSeriesIndex,
                                                                           event.getColumn(),
                                                                           this.dataLabelsIndex);
                        dataSetToAdd.putProperty("_Ilv_SHAREDX_PROP", this.sharedProp, false);
                    }
                    else {
                        dataSetToAdd = IlvSwingTableDataSet.createFromCol(this,
                                                                          event.getColumn(),
                                                                          this.dataLabelsIndex);
                    }
                    // Add the dataSet
                    super.dataSetList.addDataSet(dataSetIndex, dataSetToAdd);
                }
            }
            // series_type = row
            else if (this.seriesType == ROW_SERIES) {
                // The insertion concerns new rows
                if (event.getColumn() == TableModelEvent.ALL_COLUMNS) {
                    // The range is inclusive: rows 2 to 4 inserted gives 3.
                    int insertedRowsCount = event.getLastRow() - event.getFirstRow() + 1;

                    // the inserted rows have increased the index of the
                    // labels dataSet
                    if (this.dataLabelsIndex != -1 && 
                            this.dataLabelsIndex >= event.getFirstRow()) {
                        // Uses >= because rows inserted at the labels row push it down. The same
                        // applies to the x row below.
                        this.dataLabelsIndex += insertedRowsCount;
                    } 
                    // the inserted rows have increased the index of the
                    // xSeries row
                    if (this.xSeriesIndex != -1 &&
                            this.xSeriesIndex >= event.getFirstRow()) {
                        this.xSeriesIndex += insertedRowsCount;
                    }

                    // For all existing dataSets :
                    // Update their labelsIndex, set xSeriesIndex and
                    // shift the row index of the dataSets whose rowIndex >= from
                    int dataSetCount = this.getDataSetCount();
                    IlvSwingTableRowDS dataSet;
                    for (int i = 0; i < dataSetCount; i++) {
                        dataSet = (IlvSwingTableRowDS) this.getDataSet(i);
                        // update the labelsIndex
                        if (this.dataLabelsIndex != -1) {
                            dataSet.setLabelsIndex(this.dataLabelsIndex);
                        }
                        // le rowIndex du dataSet est >= au from de la modif.
                        if (dataSet.getYRow() >= event.getFirstRow()) {
                            // Mise à jour de l'index de la ligne de la
                            // dataSet existante
                            dataSet.setYRow(dataSet.getYRow() + insertedRowsCount);
                        }
                        // update xSeries
                        if (this.xSeriesIndex != -1) {
                            ((IlvSwingTableRowsDS) dataSet).setRowIndex(this.xSeriesIndex);
                        }
                    }
                    // Add a dataSet for each new row.
                    for (int i = event.getFirstRow(); i <= event.getLastRow(); i++) {
                        // New rows are added in increasing order, so each position is computed
                        // against a list that already holds the earlier new sets.
                        IlvDataSet datatSetToAdd = null;
                        // if there is a xSeries and a yRow, create a new dataSet
                        if (this.xSeriesIndex != -1) {
                            datatSetToAdd = IlvSwingTableDataSet.createFromRows(this,
                                                                                this.xSeriesIndex,
                                                                                i,
                                                                                this.dataLabelsIndex);
                            datatSetToAdd.putProperty("_Ilv_SHAREDX_PROP", this.sharedProp, false);
                        } else {
                            datatSetToAdd = IlvSwingTableDataSet.createFromRow(this,
                                                          i,
                                                          this.dataLabelsIndex);
                        }

                        // List position equals the row index minus the labels and x rows above it.
                        // Example: labels row 0, x row 1, new row 5 goes to position 3.
                        int dataSetIndex = i;
                        if (this.dataLabelsIndex != -1 && this.dataLabelsIndex < i) {
                            dataSetIndex--;
                        }
                        if (this.xSeriesIndex != -1 && this.xSeriesIndex < i) {
                            dataSetIndex--;
                        }
                        // add the dataSet
                        super.dataSetList.addDataSet(dataSetIndex, datatSetToAdd);
                    }
                }
            }
        }
    }

    /**
     * Sets the value to use for undefined or null values in the datasets.
     *
     * @param undefValue The undefined value for the <code>dataSet</code> values,
     * <i>null</i> if the defaut behavior is to be used.
     *
     * @see #getUndefValue
     */
    public void setUndefValue(Double undefValue) {
        // The value is kept for data sets built later and pushed to every current one.
        this.undefValue = undefValue;
        Iterator iter = this.getDataSetIterator();
        while (iter.hasNext()) {
            ((IlvSwingTableDataSet) iter.next()).setUndefValue(undefValue);
        }
    }

    /**
     * Returns the undefined value for the <code>dataSet</code> values.
     * The null value means that the default behavior is to be used.
     *
     * @return  The undefined value for the <code>dataSet</code> values.
     * @see #setUndefValue
     */
    public final Double getUndefValue() {
        return this.undefValue;    
    }

    // Create the Array of dataSets and return it.
    private IlvDataSet[] buildDataSets() {

        if (this.tableModelAdapter == null) {
            // With no model there is nothing to build, and callers pass this null on to
            // initDataSets.
            return null;
        }
        IlvDataSet[] dataSets;
        int dataSetIndex;

        // A fresh object per build, so only data sets from this build share it.
        this.sharedProp = new SerProp();
        // create columns DataSets
        if (this.seriesType == COLUMN_SERIES) {
            int yColCount = this.tableModelAdapter.getColumnCount();

            // one data set per column, except the xSeries and
            // labels columns
            int loop = yColCount;
            // The array holds one slot per column, minus one each for the x and labels columns.
            // This holds only when both are distinct and inside the table: 5 columns with x 0 and
            // labels 1 gives 3 sets.
            if (this.xSeriesIndex != -1) 
                loop--; 
            if (this.dataLabelsIndex != -1) 
                loop--; 

            dataSets = new IlvDataSet[loop];
            IlvAbstractDataSet dataSet;

            // scan table columns
            dataSetIndex = 0;
            // dataSetIndex only advances for y columns, so the array is filled without gaps in
            // column order.
            for (int i = 0; i < yColCount; i++) {
                // set columns data (X and Y).
                if (i != this.xSeriesIndex && i != this.dataLabelsIndex) {
                    // if there is a xSeries : create XY Data Set
                    if (this.xSeriesIndex != -1) {
                        dataSet = (IlvAbstractDataSet) IlvSwingTableDataSet.createFromCols(this,
                                                                                           this.xSeriesIndex,
                                                                                           i, this.dataLabelsIndex);
                        dataSet.putProperty("_Ilv_SHAREDX_PROP", this.sharedProp, false);
                        dataSets[dataSetIndex++] = dataSet;
                    } else {
                        dataSets[dataSetIndex++] = IlvSwingTableDataSet.createFromCol(this,
                                                                                      i, this.dataLabelsIndex);
                    }
                }
            }
        }
        // rows representation
        else {
            int rowCount = this.tableModelAdapter.getRowCount();

            // one data set per row, except the xSeries and
            // labels rows
            int loop = rowCount;
            // Same sizing rule as for columns, applied to rows.
            if (this.xSeriesIndex != -1) 
                loop--; 
            if (this.dataLabelsIndex != -1) 
                loop--; 

            dataSets = new IlvDataSet[loop];

            // scan table rows
            dataSetIndex = 0;
            for (int i = 0; i < rowCount; i++) {
                // set rows data (X and Y).
                if (i != this.xSeriesIndex && i != this.dataLabelsIndex) {
                    if (this.xSeriesIndex != -1) {
                        // dataSetIndex is advanced after the property is set, so putProperty
                        // reaches the set just stored.
                        dataSets[dataSetIndex] = IlvSwingTableDataSet.createFromRows(this,
                                                                                     this.xSeriesIndex,
                                                                                     i,
                                                                                     this.dataLabelsIndex);
                        dataSets[dataSetIndex].putProperty("_Ilv_SHAREDX_PROP", this.sharedProp, false);
                        dataSetIndex++;
                        // only ySeries
                    } else {
                        dataSets[dataSetIndex++] = IlvSwingTableDataSet.createFromRow(this,
                                                                                      i, this.dataLabelsIndex);
                    }
                }
            }
        }

        return dataSets;
    }

    /**
     * Sets the default data converter used for the specified class
     * of the data of a column.
     * Note that if converter is <code>null</code>, the previously set
     * converter for that class is removed.
     *
     * @param clazz The data class for which the converter is defined.
     * @param converter The converter used.
     * @see #getDataConverter
     */
    public static synchronized void setDefaultConverter(Class clazz,
                                                        IlvDataConverter converter) {
        // A null converter removes the mapping, so get never returns a stored null.
        if (converter != null) {
            defaultConverters.put(clazz, converter);
        } else {
            defaultConverters.remove(clazz);
        }
    }

    /**
     * Returns the default data converter used for converting data of
     * the specified column class to a double value or for converting
     * a double value to an object of the specified column.
     *
     * @param clazz A class for which the converter is requested.
     *
     * @return An IlvDataConverter converting data of the specified column class
     * @see #setDefaultConverter
     */
    public static synchronized IlvDataConverter getDefaultConverter(Class clazz) {
        IlvDataConverter converter = null;
        // A column declared as Object is converted with the Double converter.
        if (clazz == (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)) {
            converter = (IlvDataConverter) defaultConverters.get(classForName(
                                                                              "java.lang.Double"));
        } else {
            converter = (IlvDataConverter) defaultConverters.get(clazz);
        }
        // Fallback to the first registered superclass or interface of clazz. HashMap iteration
        // order is unspecified, so with several matches the chosen one is not fixed.
        if (converter == null) {
            Iterator iter = defaultConverters.keySet()
                .iterator();
            Class cl;
            while (iter.hasNext()) {
                cl = (Class) iter.next();
                if (cl.isAssignableFrom(clazz)) {
                    converter = (IlvDataConverter) defaultConverters.get(cl);
                    break;
                }
            }
        }
        return converter;
    }

    /**
     * Returns the default data converter for a column of loaded
     * TableModel.
     * Note that the per class converter that have been built-in or
     * set by the <code>setDefaultConverter</code> function can be overriden or
     * reset by the user.
     * @return An IlvDataConverter converting data of the specified column
     * or returns <code>null</code> if there is no converter for this column.
     * @see #setDefaultConverter
     * @see #getDefaultConverter
     */
    public IlvDataConverter getDataConverter(int column) {
        // Lookup uses the model's declared column class. Row series call this with column 0.
        return getDefaultConverter(this.getTableModel()
                                   .getColumnClass(column));
    }

		////////////////////////////////////////////////////////////////////
		// Implementation of IlvDataSetInterface
		////////////////////////////////////////////////////////////////////

    /**
     * Sets the dataSets array.
     *
     * @param dataSets The new array of dataSets.
     * @see #getDataSets
     */
		public void setDataSets(IlvDataSet[] dataSets) {
        this.initDataSets(dataSets);
		}
    
    /**
     * Turns a missing class into an Error. The names used here are platform classes.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled on first use by the static block and getDefaultConverter, then reused.
     */
    static Class stringClass;
    static Class shortClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;
    static Class objectClass;
    static Class dateClass;
    
    private class SerProp implements Serializable {
        /**
         * The serializable object whose identity is shared by the data sets of one build.
         */
        private final IlvSwingTableDataSource dataSource = IlvSwingTableDataSource.this;
    }

    /**
     * Forwards adapter events to tableChanged on the owning source.
     */
    private final class SerTableModelListener implements TableModelListener,
                                                         Serializable {

        private final IlvSwingTableDataSource dataSource = IlvSwingTableDataSource.this;

        public void tableChanged(TableModelEvent e) {
            dataSource.tableChanged(e);
        }

    }

    static {
        // Built-in converters. Calling setDefaultConverter for the same class replaces them, and
        // Object columns map to the Double entry.
        setDefaultConverter(dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass, new IlvDateConverter());
        setDefaultConverter(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, new IlvStringConverter());
        setDefaultConverter(shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass, new IlvNumberConverter(shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass));
        setDefaultConverter(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass, new IlvNumberConverter(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass));
        setDefaultConverter(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass, new IlvNumberConverter(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass));
        setDefaultConverter(floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass, new IlvNumberConverter(floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass));
        setDefaultConverter(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass, new IlvNumberConverter(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass));
    }
}
/*
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
