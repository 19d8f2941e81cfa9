/*
 * Renders an activity as a bar whose label comes either from a static string or from a string
 * property of the activity, with tool tips that depend on where the pointer is. The static label
 * is kept in its own field and is pushed to the bar graphic only while no property is set. When a
 * property is set, `draw` re-reads it from the activity every time before the superclass positions
 * and paints the shared graphic. Tool tips split the bar horizontally: near the left edge they
 * show the start date, near the right edge the end date, and elsewhere the activity name.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.swing.IlvToolTipManager;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;

/**
 * The <code>IlvActivityBar</code> class is a renderer for an activity
 * represented as a bar graphic. It extends <code>IlvBasicActivityBar</code>
 * by adding label management. You can use a label, specified by the
 * application, or a label set to any string property of the bound activity.
 */
public class IlvActivityBar extends IlvBasicActivityBar {
    /**
     * Static label, kept apart from the text the graphic actually shows. It reaches the graphic
     * only while `displayedProperty` is null.
     */
    private String label = null;
    /**
     * By default the activity name property is used, so the static label has no visible effect
     * until the property is set to null.
     */
    private IlvStringProperty displayedProperty =
            new IlvActivityNameProperty();
    /**
     * One format instance serves every activity this renderer draws tool tips for.
     */
    private DateFormat toolTipDateFormat =
            DateFormat.getDateTimeInstance();

    /**
     * Internal method that updates and recomputes the label value.
     *
     * @param s The new value for the label
     * for the renderer.
     */
    private void applyLabel(String s)
    {
        // Calls the superclass `setLabel` directly so the text lands on the graphic without
        // passing through this class's override, which would overwrite the static `label` field
        // with a property value.
        super.setLabel(s);
    }

    /**
     * Updates the static label. Note that the label is effective only when
     * the displayed property is <code>null</code>
     *
     * @param label The new static label.
     */
    public void setLabel(String label)
    {
        // The value is stored even while a property is active, so a later
        // `setDisplayedProperty(null)` brings it back on screen.
        this.label = label;
        // While a property is set, the shown text is driven by `draw`, so the static value is only
        // remembered here.
        if (getDisplayedProperty() == null)
            applyLabel(label);
    }

    /**
     * Returns the static label.
     *
     * @return The label value
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Sets the displayed property that is used as this renderer's label
     * content.
     *
     * @param displayedProperty the String property that is queried to
     *                          assign a label value.
     */
    public void setDisplayedProperty(IlvStringProperty displayedProperty)
    {
        this.displayedProperty = displayedProperty;
        // Clearing the property puts the static label back on the graphic at once. Setting a
        // non-null property changes nothing visible until the next `draw`.
        if (displayedProperty == null)
            applyLabel(label);
    }

    /**
     * Returns the displayed property that is queried when this renderer
     * draws itself.
     *
     * @return the displayed property registered for this renderer.
     */
    public IlvStringProperty getDisplayedProperty()
    {
        return displayedProperty;
    }

    /**
     * Returns the format used to create the tool tip start and end date
     * texts.
     *
     * @return The format used to create the tool tip start and end date
     *      texts.
     */
    public DateFormat getToolTipDateFormat()
    {
        return toolTipDateFormat;
    }

    /**
     * Sets the format used to create the tool tip start and end date texts.
     * This format is used when the mouse cursor is over the left or right
     * border of the activity bar.
     *
     * @param toolTipDateFormat The new date format.
     *
     */
    public void setToolTipDateFormat(DateFormat toolTipDateFormat)
    {
        this.toolTipDateFormat = toolTipDateFormat;
    }

    /**
     * Draws the renderer. If a property is used to provide the label value
     * to this renderer, the property is queried.
     *
     * @param g The graphics used for drawing the renderer.
     * @param ag The declaring activity graphic object.
     * @param transformer Transformer used by the Gantt.
     *
     */
    public void draw(Graphics g,
                      IlvActivityGraphic ag,
                      IlvTransformer transformer)
    {
        // The property is queried on every draw, so the label follows the activity without any
        // explicit `setLabel` call.
        IlvStringProperty dp = getDisplayedProperty();
        if (dp != null) {
            String v = dp.getValue(ag.getActivity());
            // The text must be written before `super.draw` because the superclass moves and paints
            // the same graphic object.
            applyLabel(v);
        }
        super.draw(g, ag, transformer);
    }

    /**
     * Determines the redraw needs of this renderer. The renderer
     * requires a refresh when <code>activityEvent</code> stores a change
     * (or array of change) for the property used as the value for the
     * renderer's label.
     *
     * @param activityEvent An event corresponding to a change in the bound
     *                      activity.
     *
     * @return <code>true</code> if the declaring activity graphic should
     * be redrawn.
     *
     */
    public boolean isRedrawNeeded(ActivityEvent activityEvent)
    {
        IlvStringProperty p = getDisplayedProperty();
        // A static label never changes because of an activity event, so no redraw is requested.
        if (p == null)
            return false;
        // The property itself decides whether the event (or array of changes) concerns its value,
        // so unrelated changes do not trigger a redraw.
        return p.isPropertyChangedEvent((EventObject) activityEvent);
    }

    /**
     * Returns the start time tool tip texts.
     *
     * @param ag Activity graphic object that declares this renderer.
     * @param p Mouse position in the view coordinate system.
     * @param transformer Transformer of the Gantt chart.
     *
     * @return The start time tool tip text.
     */
    protected String getToolTipStartText(IlvActivityGraphic ag,
                                 IlvPoint p,
                                 IlvTransformer transformer)
    {
        // The start time is formatted with `toolTipDateFormat`, which can be replaced through
        // `setToolTipDateFormat`.
        Date start = ag.getActivity().getStartTime();
        String startString = toolTipDateFormat.format(start);
        // With HTML tool tips the text has two lines, the centre text and the date. Because the
        // centre text goes through `getToolTipCenterText`, a subclass overriding it changes this
        // tip too. Without HTML support only the date is returned.
        if (IlvSwingUtil.isHTMLToolTipsSupported()) {
            String[] lines = {getToolTipCenterText(ag, p, transformer),
                                  startString};
            return IlvToolTipManager.createMultiLineToolTipText(lines, 2);
        }
        return startString;
    }

    /**
     * Returns the end time tool tip texts.
     *
     * @param ag Activity graphic object that declares this renderer.
     * @param p Mouse position in the view coordinate system.
     * @param transformer Transformer of the Gantt chart.
     *
     * @return The end time tool tip text.
     */
    protected String getToolTipEndText(IlvActivityGraphic ag,
                                       IlvPoint p,
                                       IlvTransformer transformer)
    {
        // Mirrors `getToolTipStartText`, using the activity's end time instead.
        Date end = ag.getActivity().getEndTime();
        String endString = toolTipDateFormat.format(end);
        if (IlvSwingUtil.isHTMLToolTipsSupported()) {
            String[] lines = {getToolTipCenterText(ag, p, transformer),
                                  endString};
            return IlvToolTipManager.createMultiLineToolTipText(lines, 2);
        }
        return endString;
    }

    /**
     * Returns the middle tool tip text.
     *
     * @param ag Activity graphic object that declares this renderer.
     * @param p Mouse position in the view coordinate system.
     * @param transformer Transformer of the Gantt chart.
     *
     * @return The middle tool tip text.
     */
    protected String getToolTipCenterText(IlvActivityGraphic ag,
                                          IlvPoint p,
                                          IlvTransformer transformer)
    {
        // Returns the activity name, which may be null. In that case `getToolTipText` falls back
        // to the superclass tip.
        return ag.getActivity().getName();
    }

    /**
     * Returns either the start time, the end time or the name of the bound
     * activity, depending on the pointer position.
     *
     * @param ag The graphic object for the bound activity.
     * @param p The tool tip position, in view coordinates.
     * @param transformer Transformer used by the Gantt.
     *
     * @return The start time, the end time or the name of the bound
     * activity, depending on the pointer position.
     *
     */
    public String getToolTipText(IlvActivityGraphic ag,
                                 IlvPoint p,
                                 IlvTransformer transformer)
    {
        String toolTipText = null;
        // The bar's bounds, as computed by the superclass, locate the left and right edges that
        // `p.x` is compared with.
        final Rectangle2D.Float bounds = getBounds(ag, transformer);
        // Edge tolerance in pixels. It stays 0 for bars 4 pixels wide or less, so only an exact
        // edge hit counts there.
        int tol = 0;
        if (bounds.width > 4) {
            // The tolerance is 20% of the width, clamped to [1, 40]. For example, width 100 gives
            // 20, width 300 gives 60 clamped to 40, and width 5 gives (int)1.0 = 1.
            tol = (int)(0.2*bounds.width);
            tol = Math.min(40, Math.max(1, tol));
        }
        // The left edge is tested first, so when both edge zones overlap on a short bar the start
        // date wins.
        if (Math.abs(p.x-bounds.x) <= tol)
            toolTipText = getToolTipStartText(ag, p, transformer);
        else if (Math.abs(p.x - (bounds.x + bounds.width)) <= tol)
            toolTipText = getToolTipEndText(ag, p, transformer);
        else
            toolTipText = getToolTipCenterText(ag, p, transformer);
        // Only a null result from the chosen branch falls back to the superclass: either its fixed
        // tool tip text or the graphic's own tip.
        if (toolTipText == null)
            toolTipText = super.getToolTipText(ag, p, transformer);
        return toolTipText;
    }
}
