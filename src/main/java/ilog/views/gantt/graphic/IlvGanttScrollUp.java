/*
 * Binds the Up arrow key, or a given key stroke, on any manager view. Each press moves the content
 * down by a quarter of the view height, but never past the top of the layer.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class IlvGanttScrollUp
    extends IlvAccelerator
{

    public IlvGanttScrollUp()
    {
        super(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, 0);
    }

    public IlvGanttScrollUp(KeyStroke keyStroke)
    {
        super(KeyEvent.KEY_PRESSED, keyStroke.getKeyCode(), keyStroke.getModifiers());
    }

    protected boolean handleEvent(IlvManagerView t)
    {
        int dy = t.getSize().height >> 2;
        IlvTransformer transformer = new IlvTransformer(t.getTransformer());
        // y0 is capped at 0. For example, with a view height of 400, dy is 100, and a y0 of -50
        // becomes 0 rather than 50.
        if (transformer.gety0() + dy > 0)
        {
            transformer.setValues(transformer.getx0(), 0);
        }
        else
        {
            transformer.setValues(transformer.getx0(), transformer.gety0() + dy);
        }
        t.setTransformer(transformer);
        t.repaint();
        return true;
    }
}
