package ilog.views.chart.data;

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

    Object getProperty(Object key);

    /**
     * Stores a property.
     */
    void putProperty(Object key, Object value, boolean notify);

    void addDataSetListener(DataSetListener l);
}
