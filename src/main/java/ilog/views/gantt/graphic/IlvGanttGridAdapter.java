/*
 * Presents the sheet as a grid context, so that grid renderers can read its transformer, time
 * converter and visible rows. Each method forwards directly to the sheet, so values reflect the
 * sheet's state at the time of each call.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;

/**
 * This adaptor adapts the <code>IlvGanttSheet</code> as an
 * <code>IlvGanttGridContext</code>.
 */
class IlvGanttGridAdapter implements IlvGanttGridContext {
    private IlvGanttSheet sheet;
    
    public IlvGanttGridAdapter(IlvGanttSheet sheet) {
        this.sheet = sheet;
    }

    public IlvTransformer getTransformer() {
        return sheet.getTransformer();
    }

    public IlvTimeConverter getTimeConverter() {
        return sheet.getTimeConverter();
    }

    public int getVisibleGanttRowCount() {
        return sheet.getVisibleGanttRowCount();
    }

    public IlvGanttRow getVisibleGanttRowAt(int i) {
        return sheet.getVisibleGanttRowAt(i);
    }
}
