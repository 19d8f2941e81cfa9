/*
 * The base of the chart renderers: subclasses decide which data sets they draw and paint them into
 * an IlvChart.Area.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Graphics2D;

/**
 * Draws data sets in the area of a chart.
 */
public abstract class IlvChartRenderer {
    /**
     * New renderers are viewable; the chart area skips drawing one whose flag is false.
     */
    private boolean viewable = true;

    public boolean isViewable() {
        return viewable;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    /**
     * Returns whether this renderer draws the data set.
     */
    public abstract boolean isDisplayingDataSet(IlvDataSet dataSet);

    /**
     * Draws the data sets in the chart area.
     */
    public abstract void draw(Graphics2D g, IlvChart.Area area);
}
