/*
 * Gives data sets a property map, listener handling, an optional undefined-value marker and a
 * window query. The query getDataInside reads the points only through getDataCount, getXData and
 * getYData, and the subclasses supply those methods. Changes reach listeners through dataChanged,
 * which builds a DataSetContentsEvent and hands it to fireDataSetContentsEvent.
 */
package ilog.views.chart.data;

import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;

import java.util.HashMap;

import javax.swing.event.EventListenerList;

/**
 * Base of the data sets: properties, listeners and the undefined value.
 */
public abstract class IlvAbstractDataSet implements IlvDataSet {
    private HashMap properties = new HashMap();
    private EventListenerList listeners = new EventListenerList();
    private Double undefValue;

    public String getDataLabel(int idx) {
        return "";
    }

    /**
     * Throws UnsupportedOperationException; editable data sets override it.
     */
    public void setData(int idx, double x, double y) {
        // Data sets are read-only unless a subclass overrides this method.
        throw new UnsupportedOperationException("Data set is not editable");
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    public void putProperty(Object key, Object value, boolean notify) {
        properties.put(key, value);
    }

    /**
     * Sets the y value that marks a point as undefined, or <code>null</code> for none.
     */
    public void setUndefValue(Double undefValue) {
        this.undefValue = undefValue;
    }

    public Double getUndefValue() {
        return undefValue;
    }

    public void addDataSetListener(DataSetListener l) {
        listeners.add(DataSetListener.class, l);
    }

    /**
     * Sends the event to every listener.
     */
    protected void fireDataSetContentsEvent(DataSetContentsEvent event) {
        // The listeners are taken as an array first, so a listener added during delivery does not
        // receive this event.
        DataSetListener[] ls = listeners.getListeners(DataSetListener.class);
        for (int i = 0; i < ls.length; i++) {
            ls[i].dataSetContentsChanged(event);
        }
    }

    /**
     * Tells the listeners that the points <code>firstIdx</code> to <code>lastIdx</code> changed.
     * @param type one of the DataSetContentsEvent types.
     */
    protected void dataChanged(int firstIdx, int lastIdx, int type) {
        fireDataSetContentsEvent(new DataSetContentsEvent(this, type, firstIdx, lastIdx));
    }

    /**
     * Returns the points inside the window, or <code>null</code> if there are none.
     * @param window the window.
     * @param extra the number of neighbouring points also returned before and after each point
     *        inside, so that lines leaving the window can be drawn. When it is not 0, the two
     *        ends of a line that crosses the whole x range are also returned.
     * @param xOnly if <code>true</code>, only the x range of the window is tested.
     */
    public IlvDataPoints getDataInside(IlvDataWindow window, int extra, boolean xOnly) {
        // The points are read in two passes: the first marks which indices to keep, and the second
        // copies the kept ones in index order.
        int count = getDataCount();
        boolean[] kept = new boolean[count];
        for (int i = 0; i < count; i++) {
            double x = getXData(i);
            // With xOnly, y values outside the window still count as inside, which suits drawing
            // vertical bands.
            if (xOnly ? window.xRange.isInside(x) : window.isInside(x, getYData(i))) {
                // Neighbours are marked around each inside point, clamped to valid indices: with
                // extra 1 and count 5, an inside point 2 marks 1, 2 and 3.
                for (int j = Math.max(0, i - extra); j <= Math.min(count - 1, i + extra); j++) {
                    kept[j] = true;
                }
            } else if (extra > 0 && i + 1 < count) {
                double next = getXData(i + 1);
                if (Math.min(x, next) < window.xRange.min
                    && Math.max(x, next) > window.xRange.max) {
                    kept[i] = kept[i + 1] = true;
                }
            }
        }
        int size = 0;
        // The buffers are sized for the worst case, where every point is kept; only the first size
        // entries are filled.
        double[] xs = new double[count];
        double[] ys = new double[count];
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            if (kept[i]) {
                xs[size] = getXData(i);
                ys[size] = getYData(i);
                // Each kept point records its index in the data set, so results can be traced
                // back.
                indices[size++] = i;
            }
        }
        // When no point is kept, null is returned rather than an empty result.
        return (size == 0) ? null : new IlvDataPoints(xs, ys, indices, size);
    }
}
