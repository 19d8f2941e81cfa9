package ilog.views.gantt;

/**
 * Creates the reservations that interactive tools add to a model.
 */
public interface IlvReservationFactory
{
    /**
     * Creates a reservation of a resource by an activity.
     */
    IlvReservation createReservation(IlvResource resource, IlvActivity activity);
}
