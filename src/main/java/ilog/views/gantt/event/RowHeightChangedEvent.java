/*
 * Reports a change of a Gantt configuration's row height, keeping the old and new heights as plain
 * ints beside the configuration, which is the event source and is read back through a cast.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttConfiguration;

import java.util.EventObject;

public class RowHeightChangedEvent
    extends EventObject
{

    private int oldRowHeight;
    private int newRowHeight;
    
    public RowHeightChangedEvent(IlvGanttConfiguration configuration, int oldHeight, int newHeight)
    {
        super(configuration);
        oldRowHeight = oldHeight;
        newRowHeight = newHeight;
    }

    public IlvGanttConfiguration getGanttConfiguration()
    {
        return (IlvGanttConfiguration)getSource();
    }
    
    public int getOldRowHeight()
    {
        return oldRowHeight;
    }

    public int getNewRowHeight()
    {
        return newRowHeight;
    }

}
