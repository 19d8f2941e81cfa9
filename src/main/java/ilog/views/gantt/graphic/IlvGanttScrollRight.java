/*
 * Binds the Right arrow key, or a given key stroke, on any manager view. It scrolls a quarter of
 * the view width toward later times.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class IlvGanttScrollRight
    extends IlvAccelerator
{

    public IlvGanttScrollRight()
    {
        super(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT, 0);
    }

    public IlvGanttScrollRight(KeyStroke keyStroke)
    {
        super(KeyEvent.KEY_PRESSED, keyStroke.getKeyCode(), keyStroke.getModifiers());
    }

    protected boolean handleEvent(IlvManagerView t)
    {
        int dx = t.getSize().width >> 2;

        // There is no bound or view-type check in this direction. The final true argument asks
        // translate to redraw the view.
        t.translate(-dx, 0.0f, true);
        return true;
    }
}
