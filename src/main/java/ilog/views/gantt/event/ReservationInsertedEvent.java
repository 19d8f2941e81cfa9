/*
 * Names the model as the source and keeps the added reservation as the subject of the event.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;

import java.util.EventObject;

/**
 * Reports a reservation added to a model. The source is the model.
 */
public class ReservationInsertedEvent extends EventObject implements ReservationEvent
{
    /**
     * Returned by getReservation, so listeners treat insertions like any other ReservationEvent.
     */
    private IlvReservation reservation;

    public ReservationInsertedEvent(IlvGanttModel model, IlvReservation reservation)
    {
        super(model);
        this.reservation = reservation;
    }

    public IlvReservation getReservation()
    {
        return reservation;
    }
}
