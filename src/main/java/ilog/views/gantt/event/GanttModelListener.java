/*
 * Callback for code that must rebind itself when a configuration is given a different Gantt model.
 */
package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the replacement of a configuration's Gantt model.
 */
public interface GanttModelListener extends EventListener
{
    public void ganttModelChanged(GanttModelChangedEvent event);
}
