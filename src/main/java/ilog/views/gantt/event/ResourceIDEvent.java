/*
 * Makes the resource the source of an IlvPropertyEvent and stores the old and new IDs as its
 * values, so it can be delivered as a ResourceEvent.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Reports a change of the ID of a resource, once before the change
 * (listeners may veto it) and once after.
 */
public class ResourceIDEvent extends IlvPropertyEvent implements ResourceEvent
{
    /**
     * @param aboutToChange <code>true</code> before the change, <code>false</code> after.
     */
    public ResourceIDEvent(IlvResource resource, String oldID, String newID, boolean aboutToChange)
    {
        super(resource, oldID, newID, aboutToChange);
    }

    public IlvResource getResource()
    {
        // The cast holds because the constructor passes an IlvResource as the source.
        return (IlvResource)getSource();
    }

    /** Returns the new ID. */
    public String getNewID()
    {
        // The cast holds because the constructor accepts only String IDs.
        return (String)getNewValue();
    }
}
