package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the reservations of a Gantt model: insertions, removals and changes.
 */
public interface ReservationListener extends EventListener
{
    /**
     * Called for every event of the model.
     */
    void reservationChanged(ReservationEvent event);
}
