/*
 * Tests IlvSwingTableDataSource, which turns the columns or rows of a Swing table model into chart
 * data sets. The data sets follow table events, and edits to them write back into table cells.
 * Deleting a column renumbers the x-series and label indices. The tests also check text labels and
 * the class-based default converters. ColumnTable keeps its data column by column so that a whole
 * column can be removed and reported as a DELETE event.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.event.DataSetContentsEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class IlvSwingTableDataSourceTest {

    /** A table whose columns can be deleted, as the source expects column events. */
    static class ColumnTable extends AbstractTableModel {
        /**
         * A raw list of columns, each a list of that column's cells from the top row down.
         */
        List columns = new ArrayList();

        ColumnTable(Object[][] cols) {
            for (int i = 0; i < cols.length; i++) {
                List c = new ArrayList();
                for (int j = 0; j < cols[i].length; j++) {
                    c.add(cols[i][j]);
                }
                columns.add(c);
            }
        }

        public int getRowCount() {
            // The row count is read from the first column, so a table with no columns would throw
            // here.
            return ((List) columns.get(0)).size();
        }

        public int getColumnCount() {
            return columns.size();
        }

        public Class getColumnClass(int c) {
            // The first row's value decides a column's class. For example, 10, 20, 30 make an
            // Integer column.
            return getValueAt(0, c).getClass();
        }

        public Object getValueAt(int r, int c) {
            return ((List) columns.get(c)).get(r);
        }

        public void setValueAt(Object v, int r, int c) {
            ((List) columns.get(c)).set(r, v);
            fireTableCellUpdated(r, c);
        }

        void removeColumn(int c) {
            columns.remove(c);
            // The event is fired after removal and spans rows 0 to count - 1 of column c. By then,
            // later columns have already shifted down by one.
            fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, c, TableModelEvent.DELETE));
        }
    }

    @Test
    void columnsBecomeDataSetsThatFollowAndWriteBackTheTable() {
        ColumnTable table = new ColumnTable(new Object[][] {
            {"a", "b", "c"}, {1.0, 2.0, 3.0}, {10, 20, 30}, {5.0, 6.0, 7.0}});
        // Column 0 holds the labels and column 1 the x values, which leaves columns 2 and 3 as the
        // two data sets.
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMN_SERIES, 1, 0);
        assertEquals(2, source.getDataSetCount());
        IlvDataSet ds = source.getDataSet(0);
        assertEquals(3, ds.getDataCount());
        assertEquals(2.0, ds.getXData(1));
        // Column 2 holds the Integer 20, which the data set reads as 20.0.
        assertEquals(20.0, ds.getYData(1));
        assertEquals("b", ds.getDataLabel(1));

        List types = new ArrayList();
        ds.addDataSetListener(e -> types.add(e.getType()));
        // Setting row 1 of column 2 fires a cell update that the data set reports as a single
        // DATA_CHANGED.
        table.setValueAt(25, 1, 2);
        assertEquals(25.0, ds.getYData(1));
        assertEquals(List.of(DataSetContentsEvent.DATA_CHANGED), types);

        types.clear();
        // x goes into column 1 as a Double, and y goes into the Integer column 2, where 42.4 is
        // stored as 42.
        ds.setData(2, 4.0, 42.4);
        assertEquals(4.0, table.getValueAt(2, 1));
        assertEquals(42, table.getValueAt(2, 2));
        assertTrue(types.containsAll(List.of(DataSetContentsEvent.BEFORE_DATA_CHANGED,
                                             DataSetContentsEvent.AFTER_DATA_CHANGED)));
    }

    @Test
    void columnDeletionShiftsIndicesAndDropsItsDataSet() {
        ColumnTable table = new ColumnTable(new Object[][] {
            {1.0, 2.0}, {"p", "q"}, {0.5, 1.5}, {7.0, 8.0}});
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMN_SERIES, 2, 1);
        assertEquals(2, source.getDataSetCount());
        table.removeColumn(0);
        assertEquals(1, source.getDataSetCount());
        assertEquals(1, source.getXSeriesIndex());
        assertEquals(0, source.getDataLabelsIndex());
        IlvDataSet ds = source.getDataSet(0);
        assertEquals(8.0, ds.getYData(1));
        assertEquals(1.5, ds.getXData(1));
        assertEquals("q", ds.getDataLabel(1));
    }

    @Test
    void rowSeriesWriteBackAndFollowRowChanges() {
        DefaultTableModel table = new DefaultTableModel(new Object[][] {
            {1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}}, new Object[] {"A", "B", "C"});
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.ROW_SERIES, 0, -1);
        assertEquals(2, source.getDataSetCount());
        IlvDataSet ds = source.getDataSet(1);
        assertEquals(2.0, ds.getXData(1));
        ds.setData(1, 2.0, 80.0);
        assertEquals(80.0, table.getValueAt(2, 1));

        // After inserting at row 1, the edited row moves to row 3, which is data set 2. Removing
        // row 2 (4, 5, 6) moves it back to data set 1.
        table.insertRow(1, new Object[] {0.0, 0.0, 0.0});
        assertEquals(3, source.getDataSetCount());
        assertEquals(80.0, source.getDataSet(2).getYData(1));
        table.removeRow(2);
        assertEquals(2, source.getDataSetCount());
        assertEquals(80.0, source.getDataSet(1).getYData(1));
    }

    @Test
    void defaultConvertersFallBackToRegisteredSuperclass() {
        // Object shares Double's converter, and the Integer converter rounds 2.6 to 3. BigDecimal
        // gets no converter until one is registered for its superclass Number.
        IlvDataConverter conv = IlvSwingTableDataSource.getDefaultConverter(Object.class);
        assertSame(IlvSwingTableDataSource.getDefaultConverter(Double.class), conv);
        assertEquals(3, IlvSwingTableDataSource.getDefaultConverter(Integer.class).toObject(2.6));
        assertNull(IlvSwingTableDataSource.getDefaultConverter(BigDecimal.class));
        IlvDataConverter numbers = new IlvNumberConverter(Double.class);
        IlvSwingTableDataSource.setDefaultConverter(Number.class, numbers);
        try {
            assertSame(numbers, IlvSwingTableDataSource.getDefaultConverter(BigDecimal.class));
        } finally {
            // The converter table is static, so the Number entry is cleared in finally to keep it
            // from leaking into other tests. Setting null removes the entry, and BigDecimal gets
            // no converter again.
            IlvSwingTableDataSource.setDefaultConverter(Number.class, null);
        }
        assertNull(IlvSwingTableDataSource.getDefaultConverter(BigDecimal.class));
    }

    @Test
    void numberLabelsAreGivenAsText() {
        DefaultTableModel columns = new DefaultTableModel(new Object[][] {
            {2020, 1.0}, {2021, 2.0}}, new Object[] {"year", "y"});
        // Label column 0 holds Integers, and the label at index 1 comes back as the text "2021".
        assertEquals("2021", new IlvSwingTableDataSource(columns, IlvSwingTableDataSource.COLUMN_SERIES, -1, 0)
                     .getDataSet(0).getDataLabel(1));
        DefaultTableModel rows = new DefaultTableModel(new Object[][] {
            {2020, 2021}, {1.0, 2.0}, {3.0, 4.0}}, new Object[] {"A", "B"});
        IlvSwingTableDataSource source = new IlvSwingTableDataSource(rows, IlvSwingTableDataSource.ROW_SERIES, -1, 0);
        assertEquals("2021", source.getDataSet(0).getDataLabel(1));
        // Moving the x series to row 1 leaves row 0 as the labels, still given as text.
        source.setXSeriesIndex(1);
        assertEquals("2021", source.getDataSet(0).getDataLabel(1));
    }
}
