/*
 * Holds an axis's visible range and tells AxisListeners about each change, once before it and once
 * after.
 */
package ilog.views.chart;

import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;

import javax.swing.event.EventListenerList;

/**
 * An axis of a chart, with the range of values it shows.
 */
public class IlvAxis {
    /**
     * A new axis shows the range 0 to 1.
     */
    private IlvDataInterval visibleRange = new IlvDataInterval(0, 1);
    private EventListenerList listeners = new EventListenerList();

    /**
     * Returns a copy of the visible range.
     */
    public IlvDataInterval getVisibleRange() {
        // A copy is returned, so changing it does not change the axis or notify its listeners.
        return new IlvDataInterval(visibleRange.min, visibleRange.max);
    }

    /**
     * Sets the visible range; listeners get an AxisRangeEvent before and after the change.
     */
    public void setVisibleRange(double min, double max) {
        // The first event is sent while the old range is still in place, and the second after the
        // new one is set. No check is made that min is below max.
        fire(new AxisRangeEvent(this, true, true));
        visibleRange = new IlvDataInterval(min, max);
        fire(new AxisRangeEvent(this, false, true));
    }

    public void addAxisListener(AxisListener l) {
        listeners.add(AxisListener.class, l);
    }

    private void fire(AxisRangeEvent e) {
        AxisListener[] ls = listeners.getListeners(AxisListener.class);
        for (int i = 0; i < ls.length; i++) {
            ls[i].axisRangeChanged(e);
        }
    }
}
