package ilog.views.gantt.property;

import java.text.ParseException;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Interface for a String property of data model entries.
 * 
 */
public interface IlvStringProperty {

	/**
	 * Returns the property as a String for a given row.
	 * 
	 * @param row
	 *            the row object from the Data Model.
	 */
	public String getValue(Object row);

	/**
	 * Sets the value of a property for a given row.
	 * 
	 * @param row
	 *            the row object from the Data Model.
	 * @param value
	 *            the property value.
	 */
	public void setValue(Object row, String value) throws ParseException;

	/**
	 * Returns the event class, which this property is responsible for.
	 * 
	 */
	public Class getEventClass();

	/**
	 * @return true if the property implements the event interface that
	 *         corresponds to a change in the associated property. Implementing
	 *         this interface is needed to know if a PropertyChangedEvent should
	 *         be broadcasted to the views.
	 */
	public boolean isPropertyChangedEvent(EventObject evt);

	/**
	 * @return an Iterator containing the rows impacted by the event.
	 * @param evt
	 *            The event changing this property.
	 */
	public Iterator changedRowsIterator(EventObject evt);

}
