/*
 * Builds on the generic IlvPropertyEvent, which holds the values and the aboutToChange flag, and
 * fills the ReservationEvent role by casting the source in getReservation; the cast holds because
 * the only constructor takes a general reservation. The property name is fixed at construction, so
 * listeners tell user properties apart by it.
 */
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Reports a change of a user property of an {@link IlvGeneralReservation},
 * once before the change (listeners may veto it or replace the value) and
 * once after.
 */
public class ReservationUserPropertyEvent extends IlvPropertyEvent implements ReservationEvent
{
    private final String propertyName;

    public ReservationUserPropertyEvent(IlvGeneralReservation reservation, String propertyName,
                                        Object oldValue, Object newValue, boolean aboutToChange)
    {
        super(reservation, oldValue, newValue, aboutToChange);
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public IlvReservation getReservation()
    {
        return (IlvReservation)getSource();
    }
}
