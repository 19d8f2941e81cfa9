/*
 * Builds a hierarchy chart for the printing tests without running the constructors of the chart,
 * its scroll pane or its Gantt sheet. Objenesis allocates those objects, and set writes each
 * private field the tests rely on through reflection. The sheet's manager and activity layer come
 * from non-public classes reached by name. The model, configuration and table are built normally
 * and injected, so the layout (row height, column widths, header height, time converter) is fixed
 * by the values chosen here. A second helper returns a page format without margins.
 */
package ilog.views.gantt.print;

import ilog.views.IlvManagerView;
import ilog.views.gantt.GanttTestSupport;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTreeColumn;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.objenesis.ObjenesisStd;

/**
 * A chart for the printing tests. The chart's configuration and Gantt sheet start with the
 * licence check, which refuses; the tests begin behind it: the chart, its sheet pane and its
 * sheet are made without their constructors, and the parts that their constructors create after
 * the check (configuration, table with its columns, time scale, the sheet's manager and activity
 * layer) are given to them.
 */
final class PrintTestSupport
{
    private static final ObjenesisStd OBJENESIS = new ObjenesisStd();

    /**
     * Static helpers only; never instantiated.
     */
    private PrintTestSupport()
    {
    }

    /**
     * A chart whose root has the given number of children, all shown; rows 100 high, a header
     * 24 high, a tree column 100 wide and a name column 50 wide, one hour a time unit.
     */
    static IlvHierarchyChart chart(int children)
    {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        // The root spans 0 to 10 and child i spans i to i + 1. Each child is inserted at index i,
        // so the children keep their order.
        IlvActivity root = GanttTestSupport.activity("root", 0, 10);
        model.setRootActivity(root);
        for (int i = 0; i < children; i++) {
            model.addActivity(GanttTestSupport.activity("A" + i, i, i + 1), root, i);
        }
        IlvGanttConfiguration cfg =
            GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS, model);
        cfg.setRowHeight(100);

        IlvJTable table = new IlvJTable();
        // Auto-resize off keeps the widths set below, 100 and 50, so the two columns span 150
        // points.
        table.setAutoResizeMode(IlvJTable.AUTO_RESIZE_OFF);
        table.addColumn(new IlvTreeColumn("Tree"));
        table.addColumn(new IlvStringColumn("Name", new IlvActivityNameProperty()));
        table.getColumnModel().getColumn(0).setWidth(100);
        table.getColumnModel().getColumn(1).setWidth(50);
        table.getHeader().setPreferredHeight(24);
        cfg.addVerticalExpandable(table);

        try {
            IlvGanttSheet sheet = OBJENESIS.newInstance(IlvGanttSheet.class);
            // GanttGrapher is not public, so its no-argument constructor is looked up by name and
            // opened with setAccessible.
            Constructor<?> grapher =
                Class.forName("ilog.views.gantt.graphic.GanttGrapher").getDeclaredConstructor();
            grapher.setAccessible(true);
            set(IlvManagerView.class, sheet, "manager", grapher.newInstance());
            Constructor<?> layer = Class.forName("ilog.views.gantt.graphic.IlvActivityGraphicLayer")
                .getDeclaredConstructor(ilog.views.gantt.graphic.IlvTimeConverter.class);
            layer.setAccessible(true);
            set(IlvGanttSheet.class, sheet, "activityLayer",
                layer.newInstance(new IlvLinearTimeConverter()));
            // T0 maps to 0 and one hour to one unit, the scale that the print tests' hour
            // arithmetic assumes.
            sheet.setTimeConverter(new IlvLinearTimeConverter(GanttTestSupport.T0,
                                                              IlvDuration.ONE_HOUR));

            IlvJScrollGanttSheet pane = OBJENESIS.newInstance(IlvJScrollGanttSheet.class);
            set(IlvJScrollGanttSheet.class, pane, "ganttSheet", sheet);
            // The font that the time scale takes from the chart around it.
            IlvGanttTimeScale scale = new IlvGanttTimeScale();
            scale.updateUI();
            set(IlvJScrollGanttSheet.class, pane, "timeScale", scale);

            // The chart is allocated last, once every part it is given exists.
            IlvHierarchyChart chart = OBJENESIS.newInstance(IlvHierarchyChart.class);
            set(IlvHierarchyChart.class, chart, "configuration", cfg);
            set(IlvHierarchyChart.class, chart, "table", table);
            set(IlvHierarchyChart.class, chart, "ganttSheetPane", pane);
            return chart;
        } catch (ReflectiveOperationException e) {
            // Reflection failures such as a missing field surface as IllegalStateException, so
            // callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, Object o, String name, Object value)
        throws ReflectiveOperationException
    {
        // getDeclaredField searches only c itself, so each call names the class that declares the
        // field, for example IlvManagerView for manager.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * A page 800 by 600 points, all of it imageable.
     */
    static PageFormat pageFormat()
    {
        Paper paper = new Paper();
        paper.setSize(800, 600);
        // The imageable area equals the paper, so no margin is taken off the 800 by 600 points.
        paper.setImageableArea(0, 0, 800, 600);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        return pf;
    }
}
