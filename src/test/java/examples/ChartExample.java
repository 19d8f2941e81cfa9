/*
 * Console and Swing demo of the chart data layer. A Swing table model is wrapped in a table data
 * source that yields one data set per value column, and a composite renderer draws those sets.
 * Edits to the table show up in the data sets, and edits to a data set show up in the table; print
 * and the table read-back report both directions. Stacking changes only the displayed data sets.
 * The Swing part is built on the event thread and maps a double slider onto the x axis range.
 */
package examples;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.renderer.IlvCompositeChartRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.swing.IlvDoubleSlider;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Turns a table into chart data sets, edits the table, shows running sums and, when a display is
 * there, a chart with a double slider that sets its visible x range.
 */
public class ChartExample {

    /**
     * For each data set, looks up its child renderer and prints the set that renderer displays,
     * which after stacking differs from the stored values, labelled with the stored set's data
     * labels.
     */
    static void print(String title, IlvCompositeChartRenderer renderer) {
        System.out.println(title);
        IlvDataSet[] sets = renderer.getDataSource().getDataSets();
        for (int i = 0; i < sets.length; i++) {
            IlvDataSet shown = ((IlvSingleChartRenderer) renderer.getChild(sets[i])).getDisplayedDataSet(sets[i]);
            StringBuilder line = new StringBuilder("  set " + i + ":");
            for (int j = 0; j < shown.getDataCount(); j++) {
                line.append(" ").append(sets[i].getDataLabel(j)).append("=").append(shown.getYData(j));
            }
            System.out.println(line);
        }
    }

    public static void main(String[] args) throws Exception {
        DefaultTableModel table = new DefaultTableModel(new Object[][] {
            {"Jan", 2.0, 3.0, 5.0},
            {"Feb", 4.0, 1.0, 2.0},
            {"Mar", 6.0, 2.0, 1.0}}, new Object[] {"Month", "North", "South", "East"});
        // one data set per column, with the labels taken from column 0
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMN_SERIES, -1, 0);
        IlvCompositeChartRenderer renderer = new IlvCompositeChartRenderer(source);
        print("Data sets:", renderer);

        // Row 1, column 2 is the South value for Feb; column 0 holds labels, so this is point 1 of
        // set 1, which changes from 1 to 8.
        table.setValueAt(8.0, 1, 2);
        print("After setting South/Feb to 8 in the table:", renderer);

        source.getDataSet(0).setData(2, 2, 9.0);
        System.out.println("After setting point 2 of set 0 to 9: table North/Mar = " + table.getValueAt(2, 1));

        renderer.setStacked(true);
        print("Stacked (running sums):", renderer);

        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("No display: the double slider is not shown.");
            return;
        }
        SwingUtilities.invokeLater(() -> {
            IlvChart chart = new IlvChart();
            chart.addRenderer(renderer);
            chart.getXAxis().setVisibleRange(0, 2);
            chart.getYAxis(0).setVisibleRange(0, 20);
            IlvDoubleSlider slider = new IlvDoubleSlider(JSlider.HORIZONTAL, 0, 20, 0, 20);
            // Slider values 0 to 20 are tenths of an x unit: value 5 with extent 10 shows x 0.5 to
            // 1.5, and the full range 0..20 gives 0..2, the three months.
            slider.addChangeListener(e -> chart.getXAxis().setVisibleRange(
                slider.getValue() / 10.0, (slider.getValue() + slider.getExtent()) / 10.0));
            JFrame frame = new JFrame("Chart example");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(chart, BorderLayout.CENTER);
            frame.getContentPane().add(slider, BorderLayout.SOUTH);
            frame.setSize(500, 350);
            frame.setVisible(true);
        });
    }
}
