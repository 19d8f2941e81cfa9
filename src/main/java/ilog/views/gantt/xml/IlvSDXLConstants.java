package ilog.views.gantt.xml;

/**
 * This interface contains SDXL names.
 */
public interface IlvSDXLConstants {
   /** XML element name for schedules */
   public static final String SCHEDULE_ELEMENT = "schedule";
   /** XML element name for activity sets. */
   public static final String ACTIVITIES_ELEMENT = "activities";
   /** XML element name for activities. */
   public static final String ACTIVITY_ELEMENT = "activity";
   /** XML element name for resource sets. */
   public static final String RESOURCES_ELEMENT = "resources";
   /** XML element name for resources. */
   public static final String RESOURCE_ELEMENT = "resource";
   /** XML element name for constraint sets. */
   public static final String CONSTRAINTS_ELEMENT = "constraints";
   /** XML element name for constraints. */
   public static final String CONSTRAINT_ELEMENT = "constraint";
   /** XML element name for reservation sets. */
   public static final String RESERVATIONS_ELEMENT = "reservations";
   /** XML element name for reservations. */
   public static final String RESERVATION_ELEMENT = "reservation";
   /** The dateFormat attribute used to read or write an activity. */
   public static final String DATE_FORMAT_ATTRIBUTE = "dateFormat";
}
