package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralReservation;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * XML reservation reader dedicated to build 
 * {@link ilog.views.gantt.model.general.IlvGeneralReservation} and
 * descendant from XML.
 */
public class IlvGeneralReservationReader extends IlvSimpleReservationReader {

    /**
     * Constructs an instance of this class
     */
    public IlvGeneralReservationReader() {
        super();
    }

    /**
     * Creates a reservation of the type expected by this reader
     * @param res resource associated to this reservation
     * @param activity activity associated to this reservation
     * @return a reservation
     */
    protected IlvReservation createReservation(IlvResource res,
                                               IlvActivity activity) {
        // Factory override that lets this reader build IlvGeneralReservation instances, which the
        // property step in readReservation needs.
        return new IlvGeneralReservation(res, activity);
    }

    public IlvReservation readReservation(Element node,
                                          IlvGanttDocumentReader.Context ctx) throws IlvGanttReaderException {
        IlvReservation reservation = super.readReservation(node, ctx);
        // Other reservation types skip the property step, and any properties in the element are
        // ignored.
        if (reservation instanceof IlvGeneralReservation) {
            HashMap props = IlvGeneralUtil.readProperties(node, ctx);
            Iterator iter = props.keySet().iterator();
            // Each key is visited once: the bound is the key count and the iterator advances once
            // per pass.
            for (int i = 0; i < props.keySet().size(); i++) {
                String name = (String)iter.next();
                Object value = props.get(name);
                ((IlvGeneralReservation)reservation).setProperty(name, value);
            }
        }
        return reservation;
    }
}
