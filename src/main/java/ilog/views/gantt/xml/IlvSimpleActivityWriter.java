package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

/**
 * This class represents a writer for IlvSimpleActivity.
 * @see ilog.views.gantt.IlvActivity
 */
public class IlvSimpleActivityWriter 
        implements IlvActivityWriter {

    /**
     * Creates an activity writer.
     */
    public IlvSimpleActivityWriter() {}

    /**
     * Writes the activity properties into the document.  
     * Subclasses should call super.writeActivity() before writing
     * their own data.
     * @param activityElement The current activity DOM element.
     * @param activity The activity to store.
     * @param context The current writer context.
     * @exception Exception if the document cannot be written.
     */
    public void writeActivity(Element activityElement,
                              IlvActivity activity,
                              IlvGanttDocumentWriter.Context context )
            throws Exception
    {
        // The start and end times use the current pattern, so the reading side must parse the same
        // pattern.
        activityElement.setAttribute("id", activity.getID());
        activityElement.setAttribute("name", activity.getName());
        activityElement.setAttribute("start", 
                                     dateFormatter.format(activity.getStartTime()));        
        activityElement.setAttribute("end", 
                                     dateFormatter.format(activity.getEndTime()));        
    }


    /**
     * Gets the format to use to format dates.
     * The default values is "d-M-yyyy H:m:s"
     * @return A Java string specifying the format to use to format dates.
     * @see #setDateFormat
     */
    public String getDateFormat() {
      return dateFormat;
    }

    /**
     * Sets the date format.
     * @param dateFormat A Java string specifying the new format to use to format dates.
     * @see #getDateFormat
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        this.dateFormatter = new SimpleDateFormat(this.dateFormat);
    }

    /**
     * The formatter is transient, so it is rebuilt from the restored pattern after default
     * deserialization.
     */
    private void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException {
         s.defaultReadObject();
         dateFormatter = new SimpleDateFormat(dateFormat);
   }
    /**
     * Must stay declared before dateFormatter: field initializers run in textual order, and the
     * formatter is built from this value. The pattern has no zero padding, so single-digit fields
     * are written with one digit.
     */
    private String dateFormat = "d-M-yyyy H:m:s";
    private transient DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
}
