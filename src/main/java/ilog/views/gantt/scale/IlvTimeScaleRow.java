package ilog.views.gantt.scale;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Date;

/**
 * Defines a basic timescale row.
 * Subclasses must implement the following methods:
 * <ul>
 * <li> {@link #nextUnitTime(Date) nextUnitTime}</li>
 * <li> {@link #previousUnitTime(Date) previousUnitTime}</li>
 * <li> {@link #paintRow(Graphics, Rectangle) paintRow}</li>
 * </ul>
 * @see IlvTimeScale
 */
public abstract class IlvTimeScaleRow
        implements Serializable {
    private boolean visible = true;

    /**
     * Set by IlvTimeScale on add and remove. It is null while the row belongs to no scale.
     */
    IlvTimeScale timeScale = null;

    //
    // PUBLIC METHODS
    //

    /**
     * Sets the visibility state of this timescale row.
     * 
     * @param visible
     *            The visibility state.
     */
    public void setVisible(boolean visible) {
        // IlvTimeScale also sets this flag: adding a row shows it, and removing it hides it.
        this.visible = visible;
    }

    /**
     * Returns whether this timescale row is currently visible.
     * 
     * @return a boolean indicating when this row is visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * The scale sums this value over visible rows for its preferred height and gives each row an
     * equal share of any extra height.
     */
    public abstract int getPreferredHeight();

    //
    // PACKAGE INTERFACE
    //

    void setTimeScale(IlvTimeScale timeScale) {
        // Called with null when the row is detached from its scale.
        this.timeScale = timeScale;
    }

    //
    // PROTECTED INTERFACE
    //

    /**
     * Retrieves the timescale object which this timescale row is embedded in.
     * If this timescale row is not embedded in a timescale, it will return
     * <code>null</code>.
     * 
     * @return The timescale object the timescale belongs to, or
     *         <code>null</code>.
     */
    protected IlvTimeScale getTimeScale() {
        return timeScale;
    }

    /**
     * Finds and returns a date which marks the next unit time relative to a
     * specified date.
     * 
     * @param time
     *            The base date which the next unit time will be computed
     *            for.
     * @return The next unit time.
     */
    public abstract java.util.Date nextUnitTime(java.util.Date time);

    /**
     * Finds and returns a date which marks the previous unit time relative to a
     * specified date.
     * 
     * @param time
     *            The base date which the previous unit time will be computed for.
     * @return The previous unit time.
     */
    public abstract java.util.Date previousUnitTime(java.util.Date time);

    /**
     * Paints the row mark in the specified clip area.
     * 
     * @param g
     *            The graphics.
     * @param clip
     *            The clip area.
     */
    protected abstract void paintRow(Graphics g, Rectangle clip);

    /**
     * Paints the row in the specified clip area.
     * 
     * @param g
     *            The graphics.
     * @param bounds
     *            The clip area.
     * @param context
     *            The paint context.
     */
    protected abstract void paint(Graphics g, Rectangle bounds, IlvTimeScale.PaintContext context);

}
