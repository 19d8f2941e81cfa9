/*
 * Declares the read, write, property and listener calls of a data set, where one index addresses a
 * point across getXData, getYData and getDataLabel.
 */
package ilog.views.chart.data;

import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.event.DataSetListener;

/**
 * A series of points, each with an x value, a y value and a label.
 */
public interface IlvDataSet {
    int getDataCount();

    double getXData(int idx);

    double getYData(int idx);

    String getDataLabel(int idx);

    /**
     * Replaces the point at <code>idx</code>.
     */
    void setData(int idx, double x, double y);

    /**
     * Stores a property.
     */
    void putProperty(Object key, Object value, boolean notify);

    void addDataSetListener(DataSetListener l);

    /**
     * Returns the points inside the window, with their indices, or <code>null</code> if there are
     * none.
     */
    IlvDataPoints getDataInside(IlvDataWindow window, int extra, boolean xOnly);
}
