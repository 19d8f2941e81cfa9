package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/**
 * Reservation graphic. This graphic represents a reservation.
 */
public class IlvReservationGraphic
    extends IlvActivityGraphic
{
    private IlvReservation reservation;

    /**
     * The activity comes from the reservation, so the reservation must not be null.
     */
    IlvReservationGraphic(IlvReservation reservation, IlvActivityRenderer renderer)
    {
        super(reservation.getActivity(), renderer);
        this.reservation = reservation;
    }

    /**
     * Returns the reservation represented by this graphic.
     * @return the reservation
     */
    public IlvReservation getReservation()
    {
        return reservation;
    }
    
    /**
     * Keeps the inherited activity in step with the new reservation, as the constructor does.
     */
    void setReservation(IlvReservation reservation){
        this.reservation = reservation;
        setActivity(reservation.getActivity());
    }
}
