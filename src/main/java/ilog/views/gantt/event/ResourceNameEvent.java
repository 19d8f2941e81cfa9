/*
 * Makes the resource the source of an IlvPropertyEvent and stores the old and new names as its
 * values, so it can be delivered as a ResourceEvent.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Reports a change of the name of a resource, once before the change
 * (listeners may veto it) and once after.
 */
public class ResourceNameEvent extends IlvPropertyEvent implements ResourceEvent
{
    /**
     * @param aboutToChange <code>true</code> before the change, <code>false</code> after.
     */
    public ResourceNameEvent(IlvResource resource, String oldName, String newName, boolean aboutToChange)
    {
        super(resource, oldName, newName, aboutToChange);
    }

    public IlvResource getResource()
    {
        // The cast holds because the constructor passes an IlvResource as the source.
        return (IlvResource)getSource();
    }

    /** Returns the new name. */
    public String getNewName()
    {
        // The cast holds because the constructor accepts only String names.
        return (String)getNewValue();
    }
}
