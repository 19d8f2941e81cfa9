/*
 * Converts between a row's number and text through one NumberFormat: getValue formats what
 * getValueImpl returns, and setValue parses the text and hands the resulting Number to
 * setValueImpl. A parse failure throws before setValueImpl is reached, so the row keeps its value.
 */
package ilog.views.gantt.property;

import ilog.views.gantt.util.event.IlvPropertyEvent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Base class of the number properties shown as formatted text. Subclasses
 * read and write the number of a row in <code>getValueImpl</code> and
 * <code>setValueImpl</code> and name the event class that reports its changes.
 */
public abstract class IlvFormattedNumberProperty implements IlvStringProperty {

	private NumberFormat format;

	/**
	 * Uses the number format of the default locale.
	 */
	public IlvFormattedNumberProperty() {
		this(NumberFormat.getInstance());
	}

	public IlvFormattedNumberProperty(NumberFormat format) {
		this.format = format;
	}

	/**
	 * @param pattern a <code>DecimalFormat</code> pattern.
	 */
	public IlvFormattedNumberProperty(String pattern) {
		this(new DecimalFormat(pattern));
	}

	public String getValue(Object row) {
		return format.format(getValueImpl(row));
	}

	public void setValue(Object row, String value) throws ParseException {
		// NumberFormat.parse reads from the start and may stop early, so text such as 12abc sets
		// 12 rather than failing.
		setValueImpl(row, format.parse(value));
	}

	/**
	 * Returns <code>true</code> for an event of the event class that reports
	 * a change already made.
	 */
	public boolean isPropertyChangedEvent(EventObject evt) {
		// Events that are not IlvPropertyEvents carry no before or after phase, so any instance of
		// the event class counts.
		return getEventClass().isInstance(evt)
			&& (!(evt instanceof IlvPropertyEvent) || ((IlvPropertyEvent) evt).isChangedEvent());
	}

	/**
	 * The changed row is the source of the event.
	 */
	public Iterator changedRowsIterator(EventObject evt) {
		return Collections.singletonList(evt.getSource()).iterator();
	}

	/** Returns the number of the row. */
	protected abstract Object getValueImpl(Object row);

	/** Sets the number of the row. */
	protected abstract void setValueImpl(Object row, Object value);
}
