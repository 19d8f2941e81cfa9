/*
 * Exposes a resource row's quantity as a formatted number property. Reads wrap the float quantity
 * in a Float, and writes store the float value of any Number. Both first pass the row to
 * checkResource. The change-event class is looked up by name once and kept in a static field.
 */
package ilog.views.gantt.property;

import ilog.views.gantt.IlvResource;

import java.text.NumberFormat;

/**
 * Property dealing with a resource quantity.
 * 
 */
public class IlvResourceQuantityProperty extends IlvFormattedNumberProperty {
	
	/**
	 * Constructor.
	 */
	public IlvResourceQuantityProperty() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param format
	 *            the number format.
	 */
	public IlvResourceQuantityProperty(NumberFormat format) {
		super(format);
	}

	/**
	 * Constructor.
	 * 
	 * @param pattern
	 *            the number format pattern.
	 */
	public IlvResourceQuantityProperty(String pattern) {
		super(pattern);
	}

	protected Object getValueImpl(Object row) {
		IlvResourcePropertyDebug.checkResource(row);
		return new Float(((IlvResource) row).getQuantity());
	}

	protected void setValueImpl(Object row, Object value) {
		IlvResourcePropertyDebug.checkResource(row);
		((IlvResource) row).setQuantity(((Number) value).floatValue());
	}

	static Class eventClass;

	public Class getEventClass() {
		if (eventClass == null)
			eventClass = classForName("ilog.views.gantt.event.ResourceQuantityEvent");
		return eventClass;
	}

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException exc) {
			// A missing event class becomes an Error, so getEventClass declares no checked
			// exception.
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
