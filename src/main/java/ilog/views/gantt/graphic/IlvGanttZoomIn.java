package ilog.views.gantt.graphic;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class IlvGanttZoomIn
    extends IlvAccelerator
{
    /**
     * This is about 1.414. Multiplied by the zoom-out factor of sqrt(2)/2, it gives 1, so one zoom
     * in and one zoom out cancel.
     */
    double zoomFactor = 1 * (Math.sqrt(2f));

    public IlvGanttZoomIn()
    {
        super(KeyEvent.KEY_PRESSED, KeyEvent.VK_Z, 0);
    }

    public IlvGanttZoomIn(KeyStroke keyStroke)
    {
        super(KeyEvent.KEY_PRESSED, keyStroke.getKeyCode(), keyStroke.getModifiers());
    }

    protected boolean handleEvent(IlvManagerView t)
    {
        Dimension size = t.getSize();
        // Zooms about the view center, scaling x by the factor and y by 1, so only the time axis
        // stretches. The center is computed in whole pixels by integer division.
        t.zoom(new IlvPoint((float) Math.floor(size.width / 2), (float) Math.floor(size.height / 2)), zoomFactor, 1, true);
        return true;
    }
}
