/*
 * Supplies what a grid renderer reads while drawing: a transformer, time-to-x conversion, and
 * indexed access to the visible rows.
 */
package ilog.views.gantt.graphic.grid;

import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.gantt.graphic.IlvTimeConverter;

public interface IlvGanttGridContext {
    public IlvTransformer getTransformer();
    public IlvTimeConverter getTimeConverter();
    public int getVisibleGanttRowCount();
    public IlvGanttRow getVisibleGanttRowAt(int i);
}
