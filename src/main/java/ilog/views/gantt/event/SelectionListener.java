/*
 * A single callback, selectionChanged, receives every selection change as one SelectionEvent.
 */
package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the selection of activities, reservations and constraints.
 */
public interface SelectionListener extends EventListener
{
    public void selectionChanged(SelectionEvent event);
}
