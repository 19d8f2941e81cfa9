/*
 * Stores points in two arrays sized exactly to the point count, so a read at or past the count
 * fails on the array bound. Each setData call replaces both arrays and notifies listeners.
 */
package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

/**
 * A data set that holds its points in arrays.
 */
public class IlvDefaultDataSet extends IlvAbstractDataSet {
    private String name;
    private double[] xValues = new double[0];
    private double[] yValues = new double[0];
    private int count;

    /**
     * Creates an empty data set.
     */
    public IlvDefaultDataSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces all points with the first <code>count</code> values of the arrays, which are copied.
     */
    public void setData(double[] xValues, double[] yValues, int count) {
        // A negative count fails here, and a count larger than either given array makes
        // System.arraycopy throw.
        this.xValues = new double[count];
        this.yValues = new double[count];
        System.arraycopy(xValues, 0, this.xValues, 0, count);
        System.arraycopy(yValues, 0, this.yValues, 0, count);
        this.count = count;
        // A full update is sent because the number of points may have changed.
        fireDataSetContentsEvent(new DataSetContentsEvent(this, DataSetContentsEvent.FULL_UPDATE, 0));
    }

    public int getDataCount() {
        return count;
    }

    public double getXData(int idx) {
        return xValues[idx];
    }

    public double getYData(int idx) {
        return yValues[idx];
    }
}
