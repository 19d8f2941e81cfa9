/*
 * A JSlider whose model value and extent mark the two ends of an interval, drawn and handled by
 * IlvDoubleSliderUI. That UI reads the size fields held here, which is why the constructor
 * installs it again once those fields are set. Setting the thumb size or the track size fires a
 * property change; the tooltip flag only stores a value.
 */
package ilog.views.chart.swing;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JSlider;

/**
 * A slider with two thumbs: the first shows the value and the second the value plus the extent.
 * Both can be dragged, as can the interval between them.
 */
public class IlvDoubleSlider extends JSlider {
    private int tickSize = 6;
    private int thumbSize = 11;
    private int trackSize = 14;
    private boolean showToolTip = true;

    /**
     * Creates a horizontal slider from 0 to 100 with the interval 25 to 75.
     */
    public IlvDoubleSlider() {
        // A value of 25 with an extent of 50 puts the second thumb at 75.
        this(HORIZONTAL, 0, 100, 25, 50);
    }

    /**
     * Creates a slider whose thumbs are at <code>value</code> and <code>value + extent</code>.
     */
    public IlvDoubleSlider(int orientation, int min, int max, int value, int extent) {
        // DefaultBoundedRangeModel takes value, extent, min and max in that order. It throws
        // IllegalArgumentException unless min <= value <= value + extent <= max.
        super(new DefaultBoundedRangeModel(value, extent, min, max));
        setOrientation(orientation);
        // JSlider installed the UI before the sizes above were set.
        updateUI();
    }

    public void updateUI() {
        // Each call builds a new double-thumb UI, so a look-and-feel change does not replace it
        // with a standard slider UI.
        setUI(new IlvDoubleSliderUI(this));
    }

    public int getTickSize() {
        return tickSize;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    /**
     * Sets the length of a thumb along the track.
     */
    public void setThumbSize(int thumbSize) {
        int old = this.thumbSize;
        this.thumbSize = thumbSize;
        // No event reaches listeners when the old and new sizes are equal, because
        // firePropertyChange skips equal values.
        firePropertyChange("thumbSize", old, thumbSize);
    }

    public int getTrackSize() {
        return trackSize;
    }

    /**
     * Sets the thickness of the track, which is also that of the thumbs.
     */
    public void setTrackSize(int trackSize) {
        int old = this.trackSize;
        this.trackSize = trackSize;
        firePropertyChange("trackSize", old, trackSize);
    }

    /**
     * Returns whether the values are shown in a tooltip while dragging.
     */
    public boolean getShowToolTip() {
        return showToolTip;
    }

    public void setShowToolTip(boolean showToolTip) {
        // No property change is fired for this flag.
        this.showToolTip = showToolTip;
    }
}
