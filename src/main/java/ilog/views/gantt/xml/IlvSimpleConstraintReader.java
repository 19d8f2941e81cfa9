package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.IlvSimpleConstraint;

import org.w3c.dom.Element;

/**
 * An IlvConstraintReader that loads simple constraints.
 */
public class IlvSimpleConstraintReader implements IlvConstraintReader{
    /**
     * Creates a simple constraint reader.
     */
   public IlvSimpleConstraintReader() {}

   /**
    * Reads a constraint from an XML element.
    * This method is called by the reader.<br>
    * A simple constraint has three attributes:
    * <ul>
    * <li>"from" (String) : The from activity ID.</li>
    * <li>"to" (String) : The to activity ID.</li>
    * <li>"type" (String) : The continstraint type:(Start-End, Start-Start, End-End, End-Start)</li>
    * </ul>
    * @param element The DOM element that defines the constraint.
    * @param context The reader context used to get the activity with their ID.
    * @return A new IlvSimpleConstraint.
    * @exception IlvGanttReaderException if the DOM element cannot be read.
    */
   public IlvConstraint readConstraint(Element element , IlvGanttDocumentReader.Context context)
       throws IlvGanttReaderException {
      String from = element.getAttribute("from");
      if (!element.hasAttribute("from"))
         throw new IlvGanttReaderException(element, "Attribute \"from\" expected.");
      String to = element.getAttribute("to");
      if (!element.hasAttribute("to"))
         throw new IlvGanttReaderException(element, "Attribute \"to\" expected.");
      String type = element.getAttribute("type");
      if (!element.hasAttribute("type"))
         throw new IlvGanttReaderException(element, "Attribute \"type\" expected.");
      // Both IDs must resolve through the context, so the activities have to be registered there
      // before their constraints are read. The order of the checks decides which error a malformed
      // element reports first.
      IlvActivity fromActivity = context.getActivity(from);
      if (fromActivity == null)
         throw new IlvGanttReaderException(element, "Activity \"" + from + "\" not found.");
      IlvActivity toActivity = context.getActivity(to);
      if (toActivity == null)
         throw new IlvGanttReaderException(element, "Activity \"" + to + "\" not found.");
      IlvConstraintType typeConstraint = GetConstraintType(type);
      if (typeConstraint == null)
         throw new IlvGanttReaderException(element, "Incorrect constraint type.");
      return createConstraint(fromActivity,
                              toActivity,typeConstraint);
   }   


   /**
    * Returns a constraint type for a string.
    * Used by the readConstraint function.
    * @return The constraint type for the well formed string.
    */
   public static IlvConstraintType GetConstraintType(String type_constraint) { 

      if (type_constraint.equals("Start-Start")) 
         return IlvConstraintType.START_START;
      else if (type_constraint.equals("Start-End"))
         return IlvConstraintType.START_END;
      else if (type_constraint.equals("End-Start"))
         return IlvConstraintType.END_START;
      else if (type_constraint.equals("End-End"))
         return IlvConstraintType.END_END;
      else return null;
   }


   /**
    * Creates the concrete simple constraint object.
    * This method can be overrriden to create subclasses of IlvSimpleConstraint.
    * @param fromActivity The first activity of the constraint.
    * @param toActivity The second activity of the constraint.
    * @param constraintType The constraint type (START_START, START_END,
    * END_START, END_END).
    * @return a new IlvSimpleConstraint object.
    */
   protected IlvConstraint createConstraint(IlvActivity fromActivity,
                                          IlvActivity toActivity,
                                          IlvConstraintType constraintType){
     return new IlvSimpleConstraint(fromActivity,
                                   toActivity,constraintType);
   }
}
