/*
 * Listener interface for range changes of an axis, both before and after.
 */
package ilog.views.chart.event;

import java.util.EventListener;

/**
 * Receives the changes of an axis.
 */
public interface AxisListener extends EventListener {
    void axisRangeChanged(AxisRangeEvent ev);
}
