/*
 * Writes a reservation's base XML through the simple reservation writer and, for general
 * reservations, appends one child element for each user property that has a non-null value.
 * Exceptions raised while building those children are converted to unchecked ones, because the
 * method signature declares none.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.model.general.IlvGeneralReservation;

import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML reservation writer dedicated to write 
 * {@link ilog.views.gantt.model.general.IlvGeneralReservation} and
 * descendant to XML.
 */
public class IlvGeneralReservationWriter extends IlvSimpleReservationWriter {

    /**
     * Constructs an instance of this class
     */
    public IlvGeneralReservationWriter() {
        super();
    }

    public void writeReservation(Element node,
                                 IlvReservation reservation,
                                 IlvGanttDocumentWriter.Context ctx) {
        // The superclass output comes first; property elements are appended after it.
        super.writeReservation(node, reservation, ctx);
        if (reservation instanceof IlvGeneralReservation) {
            try {
                IlvGeneralReservation gr = (IlvGeneralReservation)reservation;
                Collection keys = gr.getPropertyNames();
                for (String name : (Collection<String>)keys) {
                    // Only user properties are written; any other property name is skipped.
                    if (!gr.isUserProperty(name))
                        continue;
                    Object value = gr.getProperty(name);
                    if (value == null)
                        continue;

                    Node child = IlvGeneralUtil.createPropertyNode(node, name, value);
                    // Properties for which the helper builds no node are silently omitted.
                    if (child != null) {
                        node.appendChild(child);
                    }
                }
            }
            catch (Exception e) {
                // The rethrown RuntimeException carries only the original exception's toString
                // text, not the exception itself.
                throw new RuntimeException(e.toString());
            }
        }
    }
}
