package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvSimpleReservation;

import org.w3c.dom.Element;

/**
 * An IlvReservationReader that loads simple reservations from
 * XML documents.
 * The reservation itself is a pair of activity ID and resource ID so these properties
 * are stored as the reservation attributes.
 * "activity" : the activity ID of the reservation.
 * "resource" : the resource ID of the reservation.
 */
public class IlvSimpleReservationReader implements IlvReservationReader {

   /**
    * Creates a reservation reader.
    */
   public IlvSimpleReservationReader(){}

   /**
    * Reads a reservation from an XML document.
    * This method is called by the reader.
    * @param element The configuration element from the current document.
    * @param context The current reader context.
    * @return a new IlvSimpleReservation.
    */
   public IlvReservation readReservation(Element element,
                           IlvGanttDocumentReader.Context context)
      throws IlvGanttReaderException {
      String resourceName = element.getAttribute("resource");
      if (!element.hasAttribute("resource"))
         throw new IlvGanttReaderException(element,
                                           "Attribute \"resource\" expected.");
      String activityName = element.getAttribute("activity");
      if (!element.hasAttribute("activity"))
         throw new IlvGanttReaderException(element,
                                           "Attribute \"activity\" expected.");
      // The activity is resolved before the resource, so an element naming two unknown IDs reports
      // the missing activity. Both must already be known to the context when reservations are
      // read.
      IlvActivity activity = context.getActivity(activityName);
      if (activity == null)
         throw new IlvGanttReaderException(element,
                                           "Activity \"" + activityName + "\" not found.");
      IlvResource resource = context.getResource(resourceName);
      if (resource == null)
         throw new IlvGanttReaderException(element,
                                           "Resource \"" + resourceName + "\" not found.");
      return createReservation(resource, activity);
   }

   /**
    * Creates a concrete reservation object.
    * This method can be overriden to create subclasses of IlvReservation.
    * @param resource The reservation resource.
    * @param activity The reservation activity.
    */
   protected IlvReservation createReservation(IlvResource resource,
                                              IlvActivity activity) {
      return new IlvSimpleReservation(resource, activity);
   }
}
