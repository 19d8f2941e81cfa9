package ilog.views.gantt;

import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.VerticalExpansionListener;

/**
 * This interface must be implemented by objects that modify the vertical expansion of a
 * {@link IlvGanttChart gantt chart}.
 * 
 */
public interface IlvVerticalExpandable extends VerticalExpansionListener {

    /**
     * Sets the Gantt configuration.
     * 
     * @param ganttConfiguration The Gantt chart configuration.
     */
    public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration);

    /**
     * Called when the Gantt chart model changes.
     * 
     * @param e THe event that describes the model change.
     */
    public void ganttModelChanged(GanttModelChangedEvent e);

}
