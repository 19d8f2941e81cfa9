/*
 * Drives interactors with synthetic mouse events sent to a manager view that is 300 by 300 pixels
 * and zoomed by 2, so each view pixel is half a unit in the manager. setUp has to run first in
 * each test: it creates the view that mouse and drag send to, and adds two 20 by 20 filled boxes
 * at (10,10) and (80,80), which cover 20 to 60 and 160 to 200 in view pixels. drag sends a press,
 * two drags and a release, and the tests then check selection, boxes and links through the
 * manager.
 */
package ilog.views.interactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvFilledRectangle;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class IlvInteractorsTest
{
    /**
     * Set only by setUp; mouse and drag read it, so calling them before setUp fails on a null
     * view.
     */
    private IlvManagerView view;

    /** A view of the manager, zoomed by 2. */
    private IlvFilledRectangle[] setUp(IlvManager manager)
    {
        view = new IlvManagerView(manager);
        view.setSize(300, 300);
        view.setTransformer(new IlvTransformer(2, 0, 0, 2, 0, 0));
        IlvFilledRectangle[] boxes = {
            new IlvFilledRectangle(new IlvRect(10, 10, 20, 20)),
            new IlvFilledRectangle(new IlvRect(80, 80, 20, 20)) };
        for (IlvFilledRectangle b : boxes)
            manager.addObject(b, 0, false);
        return boxes;
    }

    private void mouse(int id, int x, int y, int modifiers)
    {
        // Component.dispatchEvent handles the event before returning, which is why the assertions
        // can follow each call at once; the event always has click count 1 and button 1.
        view.dispatchEvent(new MouseEvent(view, id, 0L, modifiers, x, y, 1, false,
                                          MouseEvent.BUTTON1));
    }

    private void drag(int x1, int y1, int x2, int y2, int modifiers)
    {
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1, modifiers);
        // The midpoint uses integer division, and it makes the interactor see the motion in two
        // steps before the release.
        mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, modifiers);
        mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
    }

    private static void assertBox(float x, float y, float w, float h, IlvGraphic g)
    {
        IlvRect r = g.boundingBox(null);
        assertEquals(x, r.x, 0.01);
        assertEquals(y, r.y, 0.01);
        assertEquals(w, r.width, 0.01);
        assertEquals(h, r.height, 0.01);
    }

    @Test
    void selectInteractorSelectsAndMovesTheSelection()
    {
        IlvManager manager = new IlvManager();
        IlvFilledRectangle[] boxes = setUp(manager);
        IlvSelectInteractor select = new IlvSelectInteractor();
        view.pushInteractor(select);

        // 20 by 40 pixels of drag are 10 by 20 in the manager
        drag(40, 40, 60, 80, 0);
        // The press at (40,40) is manager (20,20), inside the first box, and the drag of (20,40)
        // pixels moves that box from (10,10) to (20,30).
        assertTrue(manager.isSelected(boxes[0]));
        assertBox(20, 30, 20, 20, boxes[0]);
        assertBox(80, 80, 20, 20, boxes[1]);

        // shift adds to the selection; both move, live when the move is opaque
        select.setOpaqueMove(true);
        // (180,180) is manager (90,90), inside the second box.
        mouse(MouseEvent.MOUSE_PRESSED, 180, 180, InputEvent.SHIFT_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, 180, 180, InputEvent.SHIFT_DOWN_MASK);
        assertTrue(manager.isSelected(boxes[0]));
        assertTrue(manager.isSelected(boxes[1]));
        mouse(MouseEvent.MOUSE_PRESSED, 180, 180, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 170, 180, 0);
        // The 10 pixel drag to the left is -5 in the manager; with an opaque move the box is
        // already at x 75 before the release.
        assertBox(75, 80, 20, 20, boxes[1]);
        mouse(MouseEvent.MOUSE_RELEASED, 170, 180, 0);
        // The first box moved along with it, from x 20 to 15, because both boxes were selected.
        assertBox(15, 30, 20, 20, boxes[0]);

        // a graphic that is not movable stays where it is
        manager.setMovable(boxes[0], false);
        // The drag of +5 in the manager brings the second box from 75 back to 80, while the box
        // that is not movable stays at x 15.
        drag(180, 180, 190, 180, 0);
        assertBox(15, 30, 20, 20, boxes[0]);
        assertBox(80, 80, 20, 20, boxes[1]);

        // a click on an empty place clears the selection
        mouse(MouseEvent.MOUSE_PRESSED, 290, 10, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 290, 10, 0);
        assertFalse(manager.isSelected(boxes[0]));
        assertFalse(manager.isSelected(boxes[1]));
    }

    @Test
    void selectInteractorSelectsByRectangleAndResizesByHandle()
    {
        IlvManager manager = new IlvManager();
        IlvFilledRectangle[] boxes = setUp(manager);
        view.pushInteractor(new IlvSelectInteractor());

        // the dragged rectangle holds only the first box
        drag(5, 5, 100, 100, 0);
        assertTrue(manager.isSelected(boxes[0]));
        assertFalse(manager.isSelected(boxes[1]));

        // dragging the lower right handle resizes about the upper left corner
        drag(60, 60, 80, 100, 0);
        assertBox(10, 10, 30, 40, boxes[0]);

        // a graphic that is not editable is moved instead
        manager.setEditable(boxes[0], false);
        // The press lands on the same handle, but the drag of +5 in x moves the box to 15,10
        // instead of resizing it.
        drag(80, 100, 90, 100, 0);
        assertBox(15, 10, 30, 40, boxes[0]);
    }

    @Test
    void makeLinkInteractorLinksTwoGraphicsThroughItsFactory()
    {
        IlvGrapher grapher = new IlvGrapher();
        IlvFilledRectangle[] boxes = setUp(grapher);
        IlvMakeLinkInteractor make = new IlvMakeLinkInteractor();
        make.setOriented(true);
        IlvPoint[][] knots = new IlvPoint[1][];
        // The factory records the points it receives and makes no link when a graphic is linked to
        // itself.
        make.setLinkFactory((from, to, points, oriented) -> {
            knots[0] = points;
            return from == to ? null : new IlvLinkImage(from, to, oriented);
        });
        view.pushInteractor(make);

        mouse(MouseEvent.MOUSE_PRESSED, 40, 40, 0);
        assertEquals(2, make.count());
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 100, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 180, 170, 0);
        assertEquals(0, make.count());
        // The knots are in manager coordinates: the press x 40 becomes 20 and the release y 170
        // becomes 85; index 1 is the release point, not the drag at (100,100).
        assertEquals(20, knots[0][0].x, 0.01);
        assertEquals(85, knots[0][1].y, 0.01);
        IlvGraphic link = grapher.getObject(new IlvPoint(120, 120), view);
        assertTrue(link instanceof IlvLinkImage);
        assertSame(boxes[0], ((IlvLinkImage) link).getFrom());
        assertSame(boxes[1], ((IlvLinkImage) link).getTo());
        assertTrue(((IlvLinkImage) link).isOriented());

        // no link for a release on an empty place, or when the factory makes none
        knots[0] = null;
        // A release on an empty place never calls the factory, so knots stays null.
        drag(40, 40, 290, 10, 0);
        assertNull(knots[0]);
        // A release inside the same box calls the factory with two points, it returns null, and
        // the layer still holds only the two boxes and the first link.
        drag(40, 40, 50, 50, 0);
        assertEquals(2, knots[0].length);
        assertEquals(3, grapher.getManagerLayer(boxes[0]).getCardinal());
    }
}
