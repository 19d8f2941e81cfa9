/*
 * Adds two flags to an axis event: whether it comes before the change, and whether the visible
 * range is the one concerned.
 */
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

/**
 * A change of the range of an axis, sent once before the change and once after it.
 */
public class AxisRangeEvent extends AxisChangeEvent {
    private boolean aboutToChange;
    private boolean visibleRange;

    /**
     * @param aboutToChange <code>true</code> for the event sent before the change.
     * @param visibleRange <code>true</code> if the visible range changes.
     */
    public AxisRangeEvent(IlvAxis axis, boolean aboutToChange, boolean visibleRange) {
        // A listener that reads new values needs the event where aboutToChange is false, since the
        // range has not changed yet otherwise.
        super(axis);
        this.aboutToChange = aboutToChange;
        this.visibleRange = visibleRange;
    }

    public final boolean isAboutToChangeEvent() {
        return aboutToChange;
    }

    public final boolean isVisibleRangeEvent() {
        return visibleRange;
    }
}
