/*
 * Tracks one link drag, with count as its state (0 when idle, 2 while dragging) and start and
 * current as the ghost's ends in view coordinates. A press with no middle or right button over a
 * graphic records it as the origin. Drags move current and may scroll the view. A release over a
 * graphic turns the two points into manager-coordinate knots for the factory and adds the result
 * to the manager. A release over an empty place adds nothing.
 */
package ilog.views.interactor;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Makes a link by dragging from one graphic to another: the press picks
 * the origin, the release the destination. The link comes from the link
 * factory (a plain <code>IlvLinkImage</code> when none is set) and is
 * added to the manager, as a link when the manager is a grapher.
 */
public class IlvMakeLinkInteractor extends IlvManagerViewInteractor
{
    private boolean oriented;
    private IlvLinkImageFactory factory;
    private transient IlvGraphic from;
    /** The first and the current point of the drag, in view coordinates. */
    private transient IlvPoint start = new IlvPoint();
    private transient IlvPoint current = new IlvPoint();
    /**
     * The number of knots of the link under way; it also gates drawGhost.
     */
    private transient int count;

    public IlvMakeLinkInteractor()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void setOriented(boolean oriented)
    {
        this.oriented = oriented;
    }

    public void setLinkFactory(IlvLinkImageFactory factory)
    {
        this.factory = factory;
    }

    /**
     * Returns the number of points of the link under way, 0 when none is.
     */
    public int count()
    {
        return count;
    }

    /**
     * Forgets the link under way.
     */
    public void reInitialize()
    {
        from = null;
        count = 0;
    }

    protected void detach()
    {
        // Dropping the drag on detach means a later attach starts idle.
        reInitialize();
        super.detach();
    }

    protected void processMouseEvent(MouseEvent event)
    {
        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (count == 0 && (event.getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK
                                                         | InputEvent.BUTTON3_DOWN_MASK)) == 0) {
                start.move(event.getX(), event.getY());
                // Picking uses the press point in view coordinates, with this view.
                from = getManager().getObject(start, getManagerView());
                if (from != null) {
                    current.move(start.x, start.y);
                    count = 2;
                    drawGhost();
                }
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (count > 0) {
                // The ghost is drawn at the old point before current moves and before reInitialize
                // sets count to 0, while drawGhost(Graphics) still draws.
                drawGhost();
                current.move(event.getX(), event.getY());
                IlvGraphic to = getManager().getObject(current, getManagerView());
                // Kept aside because reInitialize clears from.
                IlvGraphic origin = from;
                reInitialize();
                if (to != null)
                    makeLink(origin, to);
            }
            break;
        }
        super.processMouseEvent(event);
    }

    protected void processMouseMotionEvent(MouseEvent event)
    {
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && count > 0) {
            drawGhost();
            current.move(event.getX(), event.getY());
            IlvTransformer before = getTransformer();
            // ensureVisible may scroll, so start is re-expressed: back to manager coordinates with
            // the transformer from before the call, then to view coordinates with the current one.
            ensureVisible(current);
            before.inverse(start);
            getTransformer().apply(start);
            drawGhost();
        }
        super.processMouseMotionEvent(event);
    }

    private void makeLink(IlvGraphic origin, IlvGraphic to)
    {
        IlvTransformer t = getTransformer();
        // The knots run from origin to destination, the order the factory receives.
        IlvPoint[] knots = { new IlvPoint(start), new IlvPoint(current) };
        if (t != null) {
            t.inverse(knots[0]);
            t.inverse(knots[1]);
        }
        IlvLinkImage link = factory != null
            ? factory.createObject(origin, to, knots, oriented)
            : new IlvLinkImage(origin, to, oriented);
        // A factory returning null cancels the link.
        if (link == null)
            return;
        IlvManager manager = getManager();
        // A grapher takes the link through addLink; other managers add it as a plain object.
        if (manager instanceof IlvGrapher)
            ((IlvGrapher) manager).addLink(link, true);
        else
            manager.addObject(link, true);
    }

    /** Draws the line of the link under way. */
    protected void drawGhost(Graphics g)
    {
        if (count > 0)
            g.drawLine(Math.round(start.x), Math.round(start.y),
                       Math.round(current.x), Math.round(current.y));
    }
}
