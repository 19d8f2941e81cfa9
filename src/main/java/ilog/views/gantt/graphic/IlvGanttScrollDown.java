/*
 * Binds the Down arrow key on a Gantt sheet. Each press moves the rows up by a quarter of the view
 * height. The scroll stops once the last visible row reaches the top of the view. Views that are
 * not Gantt sheets return false and are left unchanged.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;

import java.awt.event.KeyEvent;

class IlvGanttScrollDown
        extends IlvAccelerator
{

    public IlvGanttScrollDown()
    {
        super(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, 0);
    }

    protected boolean handleEvent(IlvManagerView t)
    {
        if (!(t instanceof IlvGanttSheet))
        {
            return false;
        }
        IlvActivityGraphicLayer layer = ((IlvGanttSheet) t).getActivityLayer();
        IlvTransformer transformer = t.getTransformer();

        float lastElemHeight = 0f;
        // With no visible rows the lower limit is simply minus the layer height, because the last
        // row height stays 0.
        int lastElem = layer.getVisibleGanttRowCount();
        if (lastElem > 0)
        {
            lastElemHeight = layer.getVisibleGanttRowAt(lastElem - 1).getHeight();
        }
        // One step is a quarter of the view height. Lowering y0 moves the content up.
        int dy = t.getSize().height >> 2;
        // Clamps y0 so it never goes below minus the layer height plus the last row height. For
        // example, with a layer height of 1000 and a last row height of 20, y0 stops at -980.
        if (transformer.gety0() - dy < -layer.getHeight() + lastElemHeight)
        {
            transformer.setValues(transformer.getx0(), -layer.getHeight() + lastElemHeight);
        }
        else
        {
            transformer.setValues(transformer.getx0(), transformer.gety0() - dy);
        }
        t.setTransformer(transformer);
        t.repaint();
        return true;
    }
}
