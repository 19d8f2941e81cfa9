/*
 * Reads and writes the name of a row cast to an activity, so any other row type fails with a
 * ClassCastException. isPropertyChangedEvent filters events, and changedRowsIterator yields the
 * event's activity as the single changed row; it casts without a check, so it expects an event
 * that the filter accepted.
 */
package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityNameEvent;

import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;

/**
 * The name of an activity, as a string property.
 */
public class IlvActivityNameProperty implements IlvStringProperty {

	public IlvActivityNameProperty() {
	}

	public String getValue(Object row) {
		return ((IlvActivity) row).getName();
	}

	public void setValue(Object row, String value) {
		((IlvActivity) row).setName(value);
	}

	public Class getEventClass() {
		return ActivityNameEvent.class;
	}

	/**
	 * Returns <code>true</code> for a name change already made.
	 */
	public boolean isPropertyChangedEvent(EventObject evt) {
		return evt instanceof ActivityNameEvent && ((ActivityNameEvent) evt).isChangedEvent();
	}

	public Iterator changedRowsIterator(EventObject evt) {
		return Collections.singletonList(((ActivityNameEvent) evt).getActivity()).iterator();
	}
}
