package ilog.views.gantt.property;

import java.util.Date;
import java.util.EventObject;

/**
 * Interface for a Time property of a data model row.
 * <p><b>Note:</b> Property objects support programmatic and user
 * interactive changes of a property or a collection of properties for a given
 * row or a collection of rows in the data model.
 * For additional information on using property objects
 * see {@link IlvStringProperty}.
 * @see IlvStringProperty
 */
public interface IlvTimeProperty {

    /**
     * Returns the property as a Date for a given row.
     * @param row the row object from the data model.
     * @return the property value as a Date.
     */
    public Date getValue(Object row);
    
    /**
     * Sets the value of a property for a given row.
     * @param row the row object from the data model.
     * @param value the property value.
     */
    public void setValue(Object row, Object value);
  
    /**
     * Returns the event class, which this property is responsible for.
     */
    public Class getEventClass();
    
    /**
     * Implementing this interface is needed to know if a 
     * PropertyChangedEvent should be broadcasted to the views.
     * @return true if the property implements the event interface 
     * that corresponds to a change in the associated property. 
     * @param evt The event changing this property.
     */
    public boolean isPropertyChangedEvent(EventObject evt);
   
}
