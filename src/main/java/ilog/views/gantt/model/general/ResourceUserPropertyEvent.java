/*
 * Builds on IlvPropertyEvent, which keeps the resource as source with both values and the
 * aboutToChange flag. ResourceEvent's getResource is met by casting that source, which holds
 * because the only constructor takes a general resource, and the name stays the one given at
 * construction.
 */
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Reports a change of a user property of an {@link IlvGeneralResource},
 * once before the change (listeners may veto it or replace the value) and
 * once after.
 */
public class ResourceUserPropertyEvent extends IlvPropertyEvent implements ResourceEvent
{
    private final String propertyName;

    public ResourceUserPropertyEvent(IlvGeneralResource resource, String propertyName,
                                     Object oldValue, Object newValue, boolean aboutToChange)
    {
        super(resource, oldValue, newValue, aboutToChange);
        this.propertyName = propertyName;
    }

    /**
     * Returns the name of the user property that is changing or has changed.
     */
    public String getPropertyName()
    {
        return propertyName;
    }

    public IlvResource getResource()
    {
        // Returns the same object as getSource, typed as a resource.
        return (IlvResource)getSource();
    }
}
