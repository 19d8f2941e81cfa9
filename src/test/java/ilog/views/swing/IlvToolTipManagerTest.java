/*
 * Tests that a view registered with the tooltip manager takes its tip from the graphic object
 * under the mouse, and that unregistering stops this. Also tests the multi-line HTML builder. move
 * sends a synthetic mouse-moved event at view coordinates straight to the view.
 */
package ilog.views.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvRectangle;

import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

class IlvToolTipManagerTest {

    private static void move(IlvManagerView view, int x, int y) {
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0L, 0, x, y, 0, false));
    }

    @Test
    void registeredViewShowsTheTipOfTheObjectUnderTheMouse() {
        IlvManager manager = new IlvManager();
        // a 10 by 10 square at the origin whose tooltip tells where the pointer is
        manager.addObject(new IlvRectangle(new IlvRect(0, 0, 10, 10)) {
            @Override
            public String getToolTipText(IlvPoint p, IlvTransformer t) {
                // Reports the truncated x of the point it is given.
                return "at " + (int) p.x;
            }
        }, 0, false);
        IlvManagerView view = new IlvManagerView(manager);
        view.setSize(100, 100);
        // A zoom of 2 makes the 10 by 10 square cover view pixels 0 to 20.
        view.setTransformer(new IlvTransformer(2, 0, 0, 2, 0, 0));

        IlvToolTipManager.registerView(view);
        move(view, 15, 15);
        // View point (15, 15) is manager (7.5, 7.5) on the square. The text says 15, so the point
        // handed to getToolTipText is in view coordinates.
        assertEquals("at 15", view.getToolTipText());
        move(view, 50, 50);
        // View point (50, 50) is manager (25, 25), off the square, so there is no text.
        assertNull(view.getToolTipText());

        IlvToolTipManager.unregisterView(view);
        move(view, 15, 15);
        // After unregistering, moving over the square no longer sets a tip.
        assertNull(view.getToolTipText());
    }

    @Test
    void multiLineTextIsEscapedHtml() {
        // Each line is escaped, the lines are joined with <br>, and the whole is wrapped in html
        // and a left-aligned div.
        assertEquals("<html><div align=\"left\">a &lt;b&gt;<br>c &amp; d</div></html>",
                     IlvToolTipManager.createMultiLineToolTipText(new String[] {"a <b>", "c & d"},
                                                                  SwingConstants.LEFT));
    }
}
