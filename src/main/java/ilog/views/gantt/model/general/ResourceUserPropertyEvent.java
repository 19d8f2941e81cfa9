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
    private String propertyName;

    public ResourceUserPropertyEvent(IlvGeneralResource resource, String propertyName,
                                     Object oldValue, Object newValue, boolean aboutToChange)
    {
        super(resource, oldValue, newValue, aboutToChange);
        this.propertyName = propertyName;
    }

    public IlvResource getResource()
    {
        return (IlvResource)getSource();
    }

    /** Returns the name of the property. */
    public String getPropertyName()
    {
        return propertyName;
    }
}
