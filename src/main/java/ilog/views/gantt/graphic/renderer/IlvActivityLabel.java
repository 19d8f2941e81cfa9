/*
 * Renders an activity as a label whose text is either a static string or a string property of the
 * activity. The same static-label and property rules as the bar renderer apply. Here, though, the
 * property is re-read in `getBounds`, so the text is current whenever bounds are asked for.
 * Redraws are requested for any event of the property's event class.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.property.IlvStringProperty;

/**
 * The <code>IlvActivityLabel</code> class is a renderer
 * for an activity represented as a label.
 * The label text is either a static label or the value of a string
 * property of the activity.
 *
 * @see ilog.views.gantt.graphic.IlvActivityGraphic
 *
 */
public class IlvActivityLabel
    extends IlvBasicActivityLabel
{
    /**
     * Static label. It reaches the superclass only while `displayedProperty` is null.
     */
    private String label = null;
    /**
     * Defaults to the activity name property, so the static label stays hidden until the property
     * is cleared.
     */
    private IlvStringProperty displayedProperty =
            new IlvActivityNameProperty();

    public IlvActivityLabel()
    {
        // Delegates with no `defaultLabelBinding` renderer.
        this(null);
    }

    public IlvActivityLabel(IlvActivityRenderer defaultLabelBinding)
    {
        super(defaultLabelBinding);
    }

    /**
     * Internal method that updates and recomputes the label value.
     *
     * @param s The new value for the label
     * for the renderer.
     *
     */
    private void applyLabel(String s)
    {
        // Uses the superclass `setLabel` so that the override below, which stores the static
        // label, is bypassed.
        super.setLabel(s);
    }

    /**
     * Updates the static label. Note that the label is effective only when
     * the displayed property is <code>null</code>.
     *
     * @param label The new static label.
     */
    public void setLabel(String label)
    {
        // Stored even while a property is active, so clearing the property later restores it.
        this.label = label;
        if (getDisplayedProperty() == null)
            applyLabel(label);
    }

    /**
     * Returns the static label.
     *
     * @return The label
     *
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the displayed property that is queried when this renderer
     * draws itself.
     *
     * @return The displayed property registered for this renderer.
     */
    public IlvStringProperty getDisplayedProperty()
    {
        return displayedProperty;
    }

    /**
     * Sets the displayed property that is used as this renderer's label
     * content.
     *
     * @param displayedProperty The String property that is queried to
     * assign a label value.
     *
     */
    public void setDisplayedProperty(IlvStringProperty displayedProperty)
    {
        this.displayedProperty = displayedProperty;
        // Only clearing the property applies a label at once. A new non-null property takes effect
        // at the next `getBounds` call.
        if (displayedProperty == null)
            applyLabel(label);
    }

    /**
     * Returns the bounding box of the activity graphic contained in the
     * renderer. The <code>transformer</code> is used to compute a
     * rectangle in the view's coordinate system, starting from the diagram's
     * coordinate system.
     *
     * @param ag The graphic object for the activity.
     * @param transformer Transformer of the Gantt.
     *
     * @return The bounding box of the activity graphic.
     *
     */
    public IlvRect getBounds(IlvActivityGraphic ag,
                              IlvTransformer transformer)
    {
        // The property is read before the superclass computes the bounds, so those bounds reflect
        // the current activity text.
        IlvStringProperty dp = getDisplayedProperty();
        if (dp != null) {
            String v = dp.getValue(ag.getActivity());
            applyLabel(v);
        }
        return super.getBounds(ag, transformer);
    }

    /**
     * Determines the redraw needs of this renderer. The renderer
     * requires a refresh when <code>activityEvent</code> is of the event
     * class of the property used as the value for the renderer's label.
     *
     * @param activityEvent An event corresponding to a change in the bound
     * activity.
     *
     * @return <code>true</code> if the declaring activity graphic needs
     * to be redrawn.
     *
     */
    public boolean isRedrawNeeded(ActivityEvent activityEvent)
    {
        IlvStringProperty p = getDisplayedProperty();
        if (p == null)
            return false;
        // True when the event's class is the property's event class or a subclass of it. Any such
        // event triggers a redraw, even if the value shown did not change.
        return p.getEventClass().isAssignableFrom(activityEvent.getClass());
    }
}
