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
    public ResourceUserPropertyEvent(IlvGeneralResource resource, String propertyName,
                                     Object oldValue, Object newValue, boolean aboutToChange)
    {
        super(resource, oldValue, newValue, aboutToChange);
    }

    public IlvResource getResource()
    {
        return (IlvResource)getSource();
    }
}
