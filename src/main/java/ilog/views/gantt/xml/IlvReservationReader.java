package ilog.views.gantt.xml;

import ilog.views.gantt.IlvReservation;

import org.w3c.dom.Element;

/**
 * Reads a reservation from a <code>&lt;reservation&gt;</code> element.
 */
public interface IlvReservationReader
{
    /**
     * Creates the reservation that the element describes.
     */
    IlvReservation readReservation(Element element, IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException;
}
