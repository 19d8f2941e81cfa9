/*
 * Event whose source is the changed axis; getAxis returns that source cast back.
 */
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

import java.util.EventObject;

/**
 * A change of an axis.
 */
public class AxisChangeEvent extends EventObject {
    public AxisChangeEvent(IlvAxis axis) {
        super(axis);
    }

    public final IlvAxis getAxis() {
        return (IlvAxis) getSource();
    }
}
