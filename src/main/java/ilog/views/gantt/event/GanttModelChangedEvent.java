/*
 * Carries a Gantt configuration's switch from one Gantt model to another as a property event, with
 * typed accessors that cast the inherited source, old value and new value back to their Gantt
 * types.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.util.event.IlvPropertyEvent;

public class GanttModelChangedEvent
    extends IlvPropertyEvent
{

    public GanttModelChangedEvent(IlvGanttConfiguration configuration, IlvGanttModel oldModel, IlvGanttModel newModel,
        boolean isAdjusting)
    {
        super(configuration, oldModel, newModel, isAdjusting);
    }

    public IlvGanttConfiguration getGanttConfiguration()
    {
        return (IlvGanttConfiguration)getSource();
    }

    public IlvGanttModel getOldGanttModel()
    {
        return (IlvGanttModel)getOldValue();
    }

    public IlvGanttModel getNewGanttModel()
    {
        return (IlvGanttModel)getNewValue();
    }

    /**
     * Replaces the new value held by the event, so later calls to getNewGanttModel return the
     * given model instead of the one passed at construction.
     */
    public void setNewGanttModel(IlvGanttModel ganttModel)
    {
        setNewValue(ganttModel);
    }
}
