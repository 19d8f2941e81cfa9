/*
 * Keeps a list of child renderers parallel to the data sets of the source, each built with a color
 * chosen by its position, and hands drawing to a config object that decides which children are
 * drawn and how. The list events of the source keep the children in step: additions insert new
 * children, removals drop children whose data set has left the source, and any other change
 * rebuilds everything. Switching stacked mode replaces the config, which is told of every change
 * to the children.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Draws each data set of a data source with a child IlvSingleChartRenderer, and follows the data
 * sets added to and removed from the source. In stacked mode, child i shows the sum of data sets 0
 * to i.
 */
public class IlvCompositeChartRenderer extends IlvChartRenderer {
    private static final Color[] COLORS = {Color.blue, Color.red, Color.green.darker(),
                                           Color.orange, Color.magenta, Color.cyan.darker()};

    private IlvAbstractDataSource dataSource;
    private ArrayList children = new ArrayList();
    private IlvCompositeRendererConfig config = new IlvCompositeRendererConfig(this);

    public IlvCompositeChartRenderer(IlvAbstractDataSource dataSource) {
        this.dataSource = dataSource;
        rebuildChildren();
        dataSource.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                // Inserting at i keeps child positions aligned with data set indices; a child's
                // color is fixed when it is created and is not updated when the child shifts.
                for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                    IlvDataSet ds = IlvCompositeChartRenderer.this.dataSource.getDataSet(i);
                    children.add(i, createChild(ds, i));
                    config.onDataSetAdded(ds);
                }
            }

            public void intervalRemoved(ListDataEvent e) {
                // Iterates over a copy because children are removed in the loop; the event's
                // indices are not used, and each child is checked against the source instead.
                Iterator it = new ArrayList(children).iterator();
                while (it.hasNext()) {
                    IlvSingleChartRenderer child = (IlvSingleChartRenderer) it.next();
                    if (getDataSetIndex(child.getDataSet()) == -1) {
                        children.remove(child);
                        config.onDataSetRemoved(child.getDataSet());
                    }
                }
            }

            public void contentsChanged(ListDataEvent e) {
                rebuildChildren();
            }
        });
    }

    private void rebuildChildren() {
        // Children, and with them their colors, are rebuilt from scratch, then the config
        // recomputes its state.
        children.clear();
        for (int i = 0; i < dataSource.getDataSetCount(); i++) {
            children.add(createChild(dataSource.getDataSet(i), i));
        }
        config.refresh();
    }

    private IlvSingleChartRenderer createChild(IlvDataSet ds, int i) {
        // Colors cycle by data set index: with six colors, data set 6 gets blue again.
        return new IlvSingleChartRenderer(ds, COLORS[i % COLORS.length]);
    }

    /**
     * Sets whether child i shows the running sum of data sets 0 to i.
     */
    public void setStacked(boolean stacked) {
        // Asking for the current mode does nothing, so the config is kept.
        if (stacked != isStacked()) {
            // The old stacking config clears its summed data sets before it is replaced.
            if (config instanceof IlvSumRendererConfig) {
                ((IlvSumRendererConfig) config).clearSumDataSets();
            }
            config = stacked ? new IlvSumRendererConfig(this) : new IlvCompositeRendererConfig(this);
            config.refresh();
        }
    }

    public boolean isStacked() {
        return config instanceof IlvSumRendererConfig;
    }

    public IlvAbstractDataSource getDataSource() {
        return dataSource;
    }

    public int getDataSetIndex(IlvDataSet dataSet) {
        return dataSource.getDataSetIndex(dataSet);
    }

    /**
     * Returns the child that draws the data set, or <code>null</code>.
     */
    public IlvChartRenderer getChild(IlvDataSet dataSet) {
        Iterator it = children.iterator();
        while (it.hasNext()) {
            IlvSingleChartRenderer child = (IlvSingleChartRenderer) it.next();
            // Matches by identity, not by equals.
            if (child.getDataSet() == dataSet) {
                return child;
            }
        }
        return null;
    }

    public ListIterator getChildIterator() {
        return children.listIterator();
    }

    public boolean isDisplayingDataSet(IlvDataSet dataSet) {
        Iterator it = children.iterator();
        while (it.hasNext()) {
            if (((IlvChartRenderer) it.next()).isDisplayingDataSet(dataSet)) {
                return true;
            }
        }
        return false;
    }

    public void draw(Graphics2D g, IlvChart.Area area) {
        // Drawing uses the config's iterator rather than the children list, so what gets drawn is
        // the config's choice.
        ListIterator it = config.childIterator();
        while (it.hasNext()) {
            ((IlvChartRenderer) it.next()).draw(g, area);
        }
    }
}
