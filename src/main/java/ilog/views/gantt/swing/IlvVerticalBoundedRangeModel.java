/*
 * Acts at once as a Swing bounded range model and a vertical scrollable, so a scroll bar and
 * vertical scroll listeners share one position, extent and maximum. The bounded-range setters
 * forward to the vertical setters. Each vertical setter ignores an unchanged value; otherwise it
 * fires a Swing change event followed by a vertical scroll event of the matching kind. Only
 * setValue clamps its input; setVerticalPosition stores whatever it is given.
 */
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvVerticalScrollable;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.event.IlvEventListenerCollection;

import java.util.Iterator;

/**
 * The model of a vertical scroll bar that is also a vertical scrollable: the minimum is 0, the
 * maximum is the maximum vertical position, the value is the vertical position and the extent the
 * vertical extent. Each change fires a <code>ChangeEvent</code> and a
 * {@link VerticalScrollEvent}.
 */
public class IlvVerticalBoundedRangeModel
    extends IlvAbstractBoundedRangeModel
    implements IlvVerticalScrollable {

    /**
     * Kinds passed to fireVerticalScrollEvent to choose which listener method is called.
     */
    private static final int POSITION = 0, EXTENT = 1, MAX = 2;

    private int position;
    private int extent;
    private int max;
    private boolean adjusting;
    private IlvEventListenerCollection scrollListeners = new IlvEventListenerList();

    public IlvVerticalBoundedRangeModel() {
    }

    public int getValue() {
        return position;
    }

    public int getExtent() {
        return extent;
    }

    public int getMinimum() {
        return 0;
    }

    public int getMaximum() {
        return max;
    }

    public boolean getValueIsAdjusting() {
        return adjusting;
    }

    /**
     * Sets the value, kept within 0 and the maximum less the extent.
     */
    public void setValue(int value) {
        // Example: with maximum 100 and extent 30, 120 is clamped to 70 and -5 to 0. If the extent
        // exceeds the maximum, the result is 0.
        setVerticalPosition(Math.max(0, Math.min(value, max - extent)));
    }

    public void setExtent(int extent) {
        setVerticalExtent(extent);
    }

    /**
     * The minimum stays 0.
     */
    public void setMinimum(int minimum) {
    }

    public void setMaximum(int maximum) {
        setMaxVerticalPosition(maximum);
    }

    /**
     * Only a real change fires an event, so repeated calls during a drag stay silent.
     */
    public void setValueIsAdjusting(boolean adjusting) {
        if (this.adjusting != adjusting) {
            this.adjusting = adjusting;
            fireStateChanged();
        }
    }

    /**
     * The maximum is set first and the value last, so the extent is checked against the new
     * maximum and the value is clamped with both new numbers. The min argument is ignored, and
     * each step may fire its own events.
     */
    public void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
        setMaxVerticalPosition(max);
        setVerticalExtent(extent);
        setValue(value);
        setValueIsAdjusting(adjusting);
    }

    public int getMaxVerticalPosition() {
        return max;
    }

    public void setMaxVerticalPosition(int max) {
        if (this.max == max)
            return;
        this.max = max;
        // A lower maximum pulls the position in, then the extent, as the controller does.
        int oldPosition = position, oldExtent = extent;
        // Example: with position 80 and extent 30, a new maximum of 90 gives position 80 and
        // extent 10, while a new maximum of 50 gives position 50 and extent 0.
        position = Math.min(position, max);
        extent = Math.min(extent, max - position);
        // Listeners receive one change event, then the extent event, then the position event, and
        // finally the maximum event. The maximum event is always sent here, because the early
        // return has already excluded an unchanged maximum.
        fireStateChanged();
        if (extent != oldExtent)
            fireVerticalScrollEvent(EXTENT, extent);
        if (position != oldPosition)
            fireVerticalScrollEvent(POSITION, position);
        fireVerticalScrollEvent(MAX, max);
    }

    public int getVerticalPosition() {
        return position;
    }

    public void setVerticalPosition(int position) {
        if (this.position == position)
            return;
        this.position = position;
        fireStateChanged();
        fireVerticalScrollEvent(POSITION, position);
    }

    public int getVerticalExtent() {
        return extent;
    }

    public void setVerticalExtent(int extent) {
        if (this.extent == extent)
            return;
        this.extent = extent;
        fireStateChanged();
        fireVerticalScrollEvent(EXTENT, extent);
    }

    private void fireVerticalScrollEvent(int kind, int value) {
        VerticalScrollEvent e = new VerticalScrollEvent(this, value);
        for (Iterator i = scrollListeners.getListeners(); i.hasNext();) {
            VerticalScrollListener l = (VerticalScrollListener) i.next();
            if (kind == POSITION)
                l.verticalPositionChanged(e);
            else if (kind == EXTENT)
                l.verticalExtentChanged(e);
            else
                l.maxVerticalPositionChanged(e);
        }
    }

    public void addVerticalScrollListener(VerticalScrollListener listener) {
        scrollListeners.addListener(listener);
    }

    public void removeVerticalScrollListener(VerticalScrollListener listener) {
        scrollListeners.removeListener(listener);
    }
}
