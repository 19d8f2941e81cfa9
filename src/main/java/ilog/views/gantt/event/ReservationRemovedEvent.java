/*
 * Keeps the removed reservation and an integer code for the cause of removal, which two boolean
 * queries decode.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;

import java.util.EventObject;

/**
 * Reports a reservation removed from a model: directly (code 0), with its
 * activity (1) or with its resource (2). The source is the model.
 */
public class ReservationRemovedEvent extends EventObject implements ReservationEvent
{
    private IlvReservation reservation;
    /**
     * Used only by the two queries below; a code of 0, or any value other than 1 or 2, makes both
     * return false.
     */
    private int code;

    public ReservationRemovedEvent(IlvGanttModel model, IlvReservation reservation, int code)
    {
        super(model);
        this.reservation = reservation;
        this.code = code;
    }

    public IlvReservation getReservation()
    {
        return reservation;
    }

    /** Returns <code>true</code> if the reservation goes with its activity. */
    public boolean isRemovingActivity()
    {
        // For example, a code of 1 gives true here and false from isRemovingResource.
        return code == 1;
    }

    /** Returns <code>true</code> if the reservation goes with its resource. */
    public boolean isRemovingResource()
    {
        // A code of 2 gives true here and false from isRemovingActivity, so at most one of the two
        // is ever true.
        return code == 2;
    }
}
