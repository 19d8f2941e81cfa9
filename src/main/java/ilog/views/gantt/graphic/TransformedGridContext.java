/*
 * Decorates another grid context so that a grid renderer sees the transformer given to the
 * constructor in place of the wrapped one. Time conversion and visible rows are still forwarded
 * unchanged to the wrapped context.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;

class TransformedGridContext implements IlvGanttGridContext {
    
    private IlvGanttGridContext context;
    private IlvTransformer transformer;
    
    public TransformedGridContext(IlvGanttGridContext context,
                                  IlvTransformer transformer) {
        this.context = context;
        this.transformer = transformer;
    }
    
    /**
     * Returns the substituted transformer, never the wrapped context's.
     */
    public IlvTransformer getTransformer() {
        return transformer;
    }

    public IlvTimeConverter getTimeConverter() {
        return context.getTimeConverter();
    }

    public int getVisibleGanttRowCount() {
        return context.getVisibleGanttRowCount();
    }

    public IlvGanttRow getVisibleGanttRowAt(int i) {
        return context.getVisibleGanttRowAt(i);
    }

}
