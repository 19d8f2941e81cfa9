/*
 * Each call pairs the given resource and activity in a new IlvSimpleReservation; nothing is
 * checked or shared between calls, so two calls with the same pair give two distinct reservations.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;

/**
 * A trivial factory that creates instances of <code>IlvSimpleReservation</code>.
 *
 * @see IlvSimpleReservation
 */
public class IlvSimpleReservationFactory
    implements IlvReservationFactory {

    /**
     * Creates an instance of <code>IlvSimpleReservation</code>.
     */
    public IlvReservation createReservation(IlvResource resource, IlvActivity activity) {
        return new IlvSimpleReservation(resource, activity);
    }
}
