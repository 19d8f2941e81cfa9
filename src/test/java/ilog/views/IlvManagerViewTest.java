/*
 * Exercises IlvManagerView against an IlvManager holding two overlapping boxes on two layers.
 * setUp rebuilds this fixture before every test, render paints the view into a 60 by 60 image, and
 * at reads back the color of one pixel. The tests cover drawing order, layer visibility and zoom
 * filters, hit tests and region queries through the view transformer, zooming about a point, and
 * the order of verifying and announcing a transformer. They also cover interactor and accelerator
 * event dispatch, selections, and a link in a grapher following its nodes.
 */
package ilog.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerLayerVisibilityEvent;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.graphic.IlvFilledRectangle;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IlvManagerViewTest {

    /** A rectangle filled with a color. */
    private static IlvGraphic box(float x, float y, float w, float h, Color color) {
        IlvFilledRectangle box = new IlvFilledRectangle(new IlvRect(x, y, w, h));
        box.setForeground(color);
        return box;
    }

    /**
     * Fixture state is rebuilt by setUp for each test, so a test may replace view or change its
     * transformer without affecting the others.
     */
    private IlvManager manager;
    private IlvManagerView view;
    private IlvGraphic below;
    private IlvGraphic above;

    @BeforeEach
    void setUp() {
        manager = new IlvManager();
        manager.addLayer(new IlvManagerLayer(), 0);
        manager.addLayer(new IlvManagerLayer(), 1);
        // below covers 0..20 and above covers 10..30 on both axes. They overlap only in the square
        // 10..20, so the pixel or hit at (15, 15) shows which layer won.
        below = box(0, 0, 20, 20, Color.red);
        above = box(10, 10, 20, 20, Color.blue);
        // added upper layer first: the layer, not the order of addition, decides
        manager.addObject(above, 1, false);
        manager.addObject(below, 0, false);
        view = new IlvManagerView(manager);
        view.setDoubleBuffering(false);
        view.setBackground(Color.white);
        // The view's size matches the 60 by 60 image that render paints into, so a pixel's
        // coordinates are view coordinates.
        view.setSize(60, 60);
    }

    /**
     * Paints into a fresh RGB image. Pixels that no object covers keep the view's white
     * background.
     */
    private BufferedImage render() {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    private static Color at(BufferedImage image, int x, int y) {
        return new Color(image.getRGB(x, y));
    }

    @Test
    void layersDrawInOrder() {
        BufferedImage image = render();
        // (5, 5) lies only in the red box, (15, 15) lies in the overlap where layer 1 is drawn
        // over layer 0, and (45, 45) lies outside both boxes.
        assertEquals(Color.red, at(image, 5, 5));
        assertEquals(Color.blue, at(image, 15, 15));
        assertEquals(Color.white, at(image, 45, 45));
    }

    @Test
    void hiddenLayerIsNeitherDrawnNorHit() {
        List<ManagerLayerEvent> events = new ArrayList<ManagerLayerEvent>();
        // The listener records both inserted and changed events, so any extra or wrongly typed
        // notification from hiding a layer would show up in the count below.
        manager.addManagerLayerListener(new ManagerLayerListener() {
            public void layerInserted(ManagerLayerInsertedEvent e) {
                events.add(e);
            }

            public void layerRemoved(ManagerLayerRemovedEvent e) {
            }

            public void layerMoved(ManagerLayerMovedEvent e) {
            }

            public void layerChanged(ManagerLayerEvent e) {
                events.add(e);
            }
        });
        manager.setVisible(1, false, true);

        // With layer 1 hidden, the overlap pixel shows red and the hit test falls through to
        // below, which lies on the still-visible layer 0.
        assertEquals(Color.red, at(render(), 15, 15));
        assertSame(below, manager.getObject(new IlvPoint(15, 15), view));
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof ManagerLayerVisibilityEvent);
        assertSame(manager.getManagerLayer(above), events.get(0).getLayer());
    }

    @Test
    void zoomFilterHidesLayerOutsideItsRange() {
        // The filter with minimum zoom 2 hides the upper layer at the default unit zoom, so the
        // overlap shows red.
        manager.getManagerLayer(above).addVisibilityFilter(new IlvZoomFactorVisibilityFilter(2, -1));
        assertEquals(Color.red, at(render(), 15, 15));

        // A scale of 2 doubles every coordinate. above now spans view 20..60, so (30, 30) is blue,
        // while view (10, 10) maps back to manager (5, 5), which lies only in below.
        view.setTransformer(new IlvTransformer(2, 0, 0, 2, 0, 0));
        BufferedImage image = render();
        assertEquals(Color.blue, at(image, 30, 30));
        assertEquals(Color.red, at(image, 10, 10));
    }

    @Test
    void hitTestFindsTopmostObjectThroughTransformer() {
        // Points here are view coordinates. Under the identity the overlap point returns the
        // object on the upper layer.
        assertSame(above, manager.getObject(new IlvPoint(15, 15), view));
        assertSame(below, manager.getObject(new IlvPoint(5, 5), view));
        assertNull(manager.getObject(new IlvPoint(45, 45), view));

        // A shift of 100 in x moves manager (15, 15) to view (115, 15). View (15, 15) now maps to
        // manager (-85, 15), which is empty.
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, 100, 0));
        assertSame(above, manager.getObject(new IlvPoint(115, 15), view));
        assertNull(manager.getObject(new IlvPoint(15, 15), view));
    }

    @Test
    void boundingBoxesUnderZoomedTransformer() {
        view.setTransformer(new IlvTransformer(2, 0, 0, 2, 5, 5));
        // The two boxes together span 0..30 in manager space. Scaling by 2 and shifting by 5 gives
        // 5..65, a rectangle at (5, 5) that is 60 wide and 60 high.
        assertEquals(new IlvRect(5, 5, 60, 60), view.computeBBox(view.getTransformer()));
    }

    @Test
    void zoomKeepsItsCenterInPlace() {
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, 10, 0));
        // The arguments zoom about view point (30, 30) by 2 in x and 1 in y.
        view.zoom(new IlvPoint(30, 30), 2, 1, false);
        // the manager point under (30, 30) was (20, 30); it stays there, x scaled only
        IlvPoint p = new IlvPoint(20, 30);
        view.getTransformer().apply(p);
        assertEquals(new IlvPoint(30, 30), p);
        // above spans x 20..40 in the view before the zoom. Doubling about x = 30 gives 10..50,
        // and y stays 10..30, which makes the rectangle (10, 10, 40, 20).
        assertEquals(new IlvRect(10, 10, 40, 20), above.boundingBox(view.getTransformer()));
    }

    @Test
    void regionQueriesTakeViewCoordinates() {
        view.setTransformer(new IlvTransformer(2, 0, 0, 2, 0, 0));
        List<IlvGraphic> inside = new ArrayList<IlvGraphic>();
        List<IlvGraphic> meeting = new ArrayList<IlvGraphic>();
        IlvApplyObject collect = new IlvApplyObject() {
            @SuppressWarnings("unchecked")
            public void apply(IlvGraphic obj, Object arg) {
                ((List<IlvGraphic>) arg).add(obj);
            }
        };
        // In view coordinates under scale 2, this rectangle is manager (0, 0, 22.5, 22.5). below
        // (0..20) lies wholly inside it, while above (10..30) only crosses it, so above is listed
        // in meeting alone.
        IlvRect rect = new IlvRect(0, 0, 45, 45);
        manager.mapInside(collect, inside, rect, view.getTransformer());
        manager.mapIntersects(collect, meeting, rect, view.getTransformer());
        assertEquals(List.of(below), inside);
        assertEquals(2, meeting.size());
    }

    @Test
    void transformerIsVerifiedBeforeListenersHearOfIt() {
        // a view that clamps y0 to 0 the way IlvGanttSheet does: a quiet nested set
        IlvManagerView clamping = new IlvManagerView(manager) {
            // Set while the nested setTransformer runs. If that set calls back into
            // verifyTransformer, the early return stops the recursion, and transformerChanged
            // stays silent for it.
            boolean quiet;

            @Override
            public void verifyTransformer() {
                if (quiet) {
                    return;
                }
                IlvTransformer t = getTransformer();
                t.setValues(t.getx0(), 0);
                quiet = true;
                setTransformer(t);
                quiet = false;
                super.verifyTransformer();
            }

            @Override
            protected void transformerChanged(IlvTransformer n, IlvTransformer o) {
                if (!quiet) {
                    super.transformerChanged(n, o);
                }
            }
        };
        List<TransformerChangedEvent> events = new ArrayList<TransformerChangedEvent>();
        clamping.addTransformerListener(events::add);

        clamping.setTransformer(new IlvTransformer(1, 0, 0, 1, 5, 7));

        // Exactly one event arrives, and it carries the clamped translation (5, 0) rather than the
        // requested (5, 7). This shows that verification finishes before listeners are told.
        assertEquals(1, events.size());
        assertSame(clamping, events.get(0).getSource());
        assertTrue(events.get(0).getOldValue().isIdentity());
        assertEquals("5.0 0.0", translation(events.get(0).getNewValue()));
        assertEquals("5.0 0.0", translation(clamping.getTransformer()));

        // the getter hands out a copy
        clamping.getTransformer().setValues(50, 50);
        assertEquals(5, clamping.getTransformer().getx0());
    }

    /**
     * Formats the translation as "x0 y0" using float-to-string conversion, which is why the
     * expected texts read "5.0 0.0".
     */
    private static String translation(IlvTransformer t) {
        return t.getx0() + " " + t.gety0();
    }

    /** Records the events it is given. */
    static class Recorder extends IlvManagerViewInteractor {
        /**
         * The constructor's mask decides which event kinds reach the process methods below. The
         * attached flag follows attach and detach, so a test can see which interactor on the stack
         * is active.
         */
        final List<AWTEvent> events = new ArrayList<AWTEvent>();
        boolean attached;

        Recorder(long mask) {
            enableEvents(mask);
        }

        @Override
        protected void attach(IlvManagerView v) {
            super.attach(v);
            attached = true;
        }

        @Override
        protected void detach() {
            super.detach();
            attached = false;
        }

        @Override
        protected void processMouseEvent(MouseEvent e) {
            events.add(e);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e) {
            events.add(e);
        }

        @Override
        protected void processKeyEvent(KeyEvent e) {
            events.add(e);
        }
    }

    private MouseEvent mouse(int id, int x, int y) {
        // A button-1 event with a click count of 1, sourced from the view, at view point (x, y).
        return new MouseEvent(view, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void topInteractorReceivesTheEventsItEnabled() {
        Recorder base = new Recorder(AWTEvent.MOUSE_EVENT_MASK);
        Recorder top = new Recorder(AWTEvent.MOUSE_EVENT_MASK);
        view.pushInteractor(base);
        view.pushInteractor(top);
        // Pushing top detaches base, so only the interactor on top of the stack is attached.
        assertFalse(base.attached);
        assertSame(view, top.getManagerView());

        view.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, 15, 15));
        view.dispatchEvent(mouse(MouseEvent.MOUSE_MOVED, 16, 16));
        // MOUSE_MOVED is a motion event, which MOUSE_EVENT_MASK does not enable, so top records
        // the press alone.
        assertEquals(1, top.events.size());
        assertEquals(MouseEvent.MOUSE_PRESSED, top.events.get(0).getID());
        assertTrue(base.events.isEmpty());

        // Popping top detaches it and reattaches base, which then receives the release.
        assertSame(top, view.popInteractor());
        assertFalse(top.attached);
        assertTrue(base.attached);
        view.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, 15, 15));
        assertEquals(1, top.events.size());
        assertEquals(1, base.events.size());
    }

    @Test
    void acceleratorTakesItsKeyBeforeTheInteractor() {
        Recorder keys = new Recorder(AWTEvent.KEY_EVENT_MASK);
        view.pushInteractor(keys);
        // The accelerator matches only a plain left-arrow press with modifiers 0. Returning true
        // consumes the key, so the interactor never sees it.
        view.addAccelerator(new IlvAccelerator(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT, 0) {
            @Override
            protected boolean handleEvent(IlvManagerView v) {
                v.translate(10, 0, false);
                return true;
            }
        });

        // no window has the focus here, so the event is handed to the view directly
        view.processKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_LEFT,
                                          KeyEvent.CHAR_UNDEFINED));
        assertEquals(10, view.getTransformer().getx0());
        assertTrue(keys.events.isEmpty());

        // With Shift held, the modifiers no longer match 0. The accelerator passes the key to the
        // interactor, and the translation stays at 10.
        view.processKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0L, KeyEvent.SHIFT_DOWN_MASK,
                                          KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertEquals(10, view.getTransformer().getx0());
        assertEquals(1, keys.events.size());
    }

    @Test
    void selectionIsDrawnOverItsObjectAndForgottenOnRemoval() {
        // Selecting below creates a single IlvSelection that refers to it, and getSelections
        // enumerates exactly that one.
        manager.setSelected(below, true, true);
        IlvGraphicEnumeration e = manager.getSelections();
        IlvSelection selection = (IlvSelection) e.nextElement();
        assertFalse(e.hasMoreElements());
        assertSame(below, selection.getObject());
        // the outline of the handle at the top left corner of the red box
        assertEquals(Color.black, at(render(), 3, 1));

        // Removing the object must also drop its selection and its bag, so the handle pixel goes
        // back to white.
        manager.removeObject(below, true);
        assertFalse(manager.isSelected(below));
        assertFalse(manager.getSelections().hasMoreElements());
        assertNull(below.getGraphicBag());
        assertEquals(Color.white, at(render(), 3, 1));
    }

    @Test
    void linkJoinsTwoGraphicsAndFollowsThem() {
        // The nodes sit on layer 0 and the link on layer 1, so the link is drawn over them. Its
        // end points are the box centers (5, 5) and (45, 5), so (25, 5) lies on the black line.
        IlvGrapher grapher = new IlvGrapher();
        IlvGraphic from = box(0, 0, 10, 10, Color.red);
        IlvGraphic to = box(40, 0, 10, 10, Color.red);
        grapher.addNode(from, 0, false);
        grapher.addNode(to, 0, false);
        IlvLinkImage link = new IlvLinkImage(from, to, true);
        grapher.addLink(link, 1, false);
        view = new IlvManagerView(grapher);
        view.setDoubleBuffering(false);
        view.setBackground(Color.white);
        view.setSize(60, 60);

        IlvPoint[] points = link.getLinkPoints(null);
        assertEquals(new IlvPoint(5, 5), points[0]);
        assertEquals(new IlvPoint(45, 5), points[1]);
        assertEquals(Color.black, at(render(), 25, 5));
        assertSame(link, grapher.getObject(new IlvPoint(25, 6), view));

        // Moving to through applyToObject lets the grapher update the link. The end follows to
        // (45, 45), the line now runs diagonally through (25, 25), and (25, 5) turns white.
        grapher.applyToObject(to, new IlvApplyObject() {
            public void apply(IlvGraphic obj, Object arg) {
                obj.applyTransform(new IlvTransformer(1, 0, 0, 1, 0, 40));
            }
        }, null, true);
        assertEquals(new IlvPoint(45, 45), link.getLinkPoints(null)[1]);
        assertEquals(Color.white, at(render(), 25, 5));
    }
}
