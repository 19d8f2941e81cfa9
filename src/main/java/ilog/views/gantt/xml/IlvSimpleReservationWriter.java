/*
 * Writes a reservation as two attributes holding the IDs of its resource and its activity. The
 * reader resolves these IDs against the trees, which the document writer places earlier.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvReservation;

import org.w3c.dom.Element;

/**
 * Writes the <code>resource</code> and <code>activity</code> IDs of a
 * reservation, as {@link IlvSimpleReservationReader} reads them.
 */
public class IlvSimpleReservationWriter {

    public IlvSimpleReservationWriter() {}

    public void writeReservation(Element reservationElement,
                                 IlvReservation reservation,
                                 IlvGanttDocumentWriter.Context context) {
        // Both the resource and the activity must be set, since each is dereferenced.
        reservationElement.setAttribute("resource", reservation.getResource().getID());
        reservationElement.setAttribute("activity", reservation.getActivity().getID());
    }
}
