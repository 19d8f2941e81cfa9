package ilog.views.gantt.event;

import ilog.views.gantt.IlvReservation;

/**
 * Common interface of the events fired through {@link ilog.views.gantt.IlvGanttModel#fireReservationEvent}.
 */
public interface ReservationEvent
{
    /**
     * Returns the reservation the event is about.
     */
    IlvReservation getReservation();
}
