/*
 * Adapts IlvPropertyEvent to a reservation's resource: the reservation is the source, and the old
 * and new resources are the property values.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Reports a change of the resource of a reservation, once before the change
 * (listeners may veto it) and once after.
 */
public class ReservedResourceEvent extends IlvPropertyEvent implements ReservationEvent
{
    /**
     * @param aboutToChange <code>true</code> before the change, <code>false</code> after.
     */
    public ReservedResourceEvent(IlvReservation reservation, IlvResource oldResource,
                                 IlvResource newResource, boolean aboutToChange)
    {
        // The same constructor serves both notices; only aboutToChange tells them apart.
        super(reservation, oldResource, newResource, aboutToChange);
    }

    public IlvReservation getReservation()
    {
        // The cast holds because the constructor passes an IlvReservation as the source.
        return (IlvReservation)getSource();
    }

    /** Returns the resource before the change. */
    public IlvResource getOldResource()
    {
        // On the pre-change notice this is the resource the reservation still holds.
        return (IlvResource)getOldValue();
    }

    /** Returns the new resource. */
    public IlvResource getNewResource()
    {
        // The cast holds because the constructor accepts only IlvResource values.
        return (IlvResource)getNewValue();
    }
}
