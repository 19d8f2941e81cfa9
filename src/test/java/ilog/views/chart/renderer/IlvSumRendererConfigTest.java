package ilog.views.chart.renderer;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvSwingTableDataSource;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class IlvSumRendererConfigTest {

    private static double shown(IlvCompositeChartRenderer r, int set, int point) {
        IlvDataSet ds = r.getDataSource().getDataSet(set);
        return ((IlvSingleChartRenderer) r.getChild(ds)).getDisplayedDataSet(ds).getYData(point);
    }

    @Test
    void childrenShowRunningSums() {
        DefaultTableModel table = new DefaultTableModel(new Object[][] {{2.0, 3.0, 5.0}, {1.0, 1.0, 1.0}},
                                                        new Object[] {"a", "b", "c"}) {
            // columns are added with an insert event below
            public void fireTableStructureChanged() {
            }
        };
        IlvSwingTableDataSource source = new IlvSwingTableDataSource(table);
        IlvCompositeChartRenderer renderer = new IlvCompositeChartRenderer(source);
        renderer.setStacked(true);
        assertEquals(2.0, shown(renderer, 0, 0));
        assertEquals(5.0, shown(renderer, 1, 0));
        assertEquals(10.0, shown(renderer, 2, 0));
        table.setValueAt(4.0, 0, 0);
        assertEquals(12.0, shown(renderer, 2, 0));

        // a new column joins the chain
        table.addColumn("d", new Object[] {7.0, 1.0});
        table.fireTableChanged(new TableModelEvent(table, 0, 1, 3, TableModelEvent.INSERT));
        assertEquals(4, source.getDataSetCount());
        assertEquals(19.0, shown(renderer, 3, 0));

        renderer.setStacked(false);
        assertEquals(7.0, shown(renderer, 3, 0));
    }
}
