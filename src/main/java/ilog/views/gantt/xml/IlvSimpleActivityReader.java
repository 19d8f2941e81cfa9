package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.IlvSimpleActivity;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * An IlvActivityReader that loads Simple activities. A simple activity must have
 * a string id, a name, a start and an end as attributes.
 */
public class IlvSimpleActivityReader implements IlvActivityReader{
    /**
     * Creates a simple activity reader.
     */
   public IlvSimpleActivityReader() {}

   /**
    * Loads an IlvSimpleActivity from a DOM element.
    * This method is called by the reader.
    * @param element The DOM element representing the activity.
    * @param context The current reader context.
    * @return A new IlvSimpleActivity object.
    * @exception IlvGanttReaderException if the activity cannot be read.
    * @see #createActivity(String, String, Date, Date)
    */
   public IlvActivity readActivity(Element element,
                                   IlvGanttDocumentReader.Context context)
      throws IlvGanttReaderException {
      // The ID and name are taken as given; the start and end times are parsed by readTime and may
      // raise a reader exception.
      String id = element.getAttribute("id");
      if (!element.hasAttribute("id"))
         throw new IlvGanttReaderException(element, "Attribtue \"id\" not found");
      String name = element.getAttribute("name");
      if (!element.hasAttribute("name"))
         throw new IlvGanttReaderException(element, "Attribtue \"name\" not found");

      return createActivity(id, name, readTime(element, "start"), readTime(element, "end"));
   }

   /**
     * Creates an activity.
     * This method may be overriden to create other classes of activities.
     * @param id The activity ID.
     * @param name The activity name.
     * @param start The start time of this activity.
     * @param end The end time of this activity.
     * @return a new IlvSimpleActivity object.
     */
   protected IlvActivity createActivity(String id, String name, Date start, Date end){
      return new IlvSimpleActivity(id,name, start , end);
   }

   /**
    * Returns the reader for the start and end times.
    * @see #setTimeReader
    */
   public IlvTimeReader getTimeReader(){
      return timeReader;
   }

   /**
    * Sets the reader for the start and end times.
    * A <code>null</code> value is ignored.
    * @param timeReader An IlvTimeReader.
    * @see #getTimeReader
    */
   public void setTimeReader(IlvTimeReader timeReader){
      if (timeReader == null) return;
      this.timeReader = timeReader;
   }

   /**
    * Reads the start or end time of this activity.
    * @param activityElement The propertyElement for all the informations
    * about this activity.
    * @param attribute The start of end of the date to read.
     * @exception IlvGanttReaderException  If a problem occured.
    */
   public Date readTime(Element activityElement, String attribute) throws IlvGanttReaderException {
      String valueString = activityElement.getAttribute(attribute);
         Date date = null;
         try{
            date = getTimeReader().readTime(valueString);          
         }catch(Exception ex){
            throw new IlvGanttReaderException(activityElement, "Error during the attribute \"" + 
                                     attribute + "\".\nPlease check the date format.");
         }
         return date;
   }
   
   private IlvTimeReader timeReader;
}
