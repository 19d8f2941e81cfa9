/*
 * Base for objects that turn a view's input into actions. A view attaches the interactor when it
 * becomes the top of the view's stack and detaches it when it is covered or popped; while
 * detached, getManagerView, getManager and getTransformer return null, and drawGhost and
 * ensureVisible do nothing. Subclasses call enableEvents for the kinds of events they want and
 * override the matching process methods, and the view checks the mask before each dispatch.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * Handles the events of a view. A view passes its mouse, mouse motion and key events to the
 * interactor on top of its stack, for the kinds of events the interactor enabled.
 */
public abstract class IlvManagerViewInteractor implements Serializable {

    /**
     * Transient and set only by attach, so a deserialized interactor stays detached until a view
     * attaches it.
     */
    private transient IlvManagerView view;
    private long eventMask;
    private boolean ensureVisible = true;

    public IlvManagerViewInteractor() {
    }

    /**
     * Called when the interactor becomes the active one of <code>view</code>.
     */
    protected void attach(IlvManagerView view) {
        this.view = view;
    }

    /**
     * Called when the interactor stops being the active one of its view.
     */
    protected void detach() {
        view = null;
    }

    public IlvManagerView getManagerView() {
        return view;
    }

    public IlvManager getManager() {
        return view == null ? null : view.getManager();
    }

    /**
     * Returns a copy of the transformer of the view, or <code>null</code> when detached.
     */
    public IlvTransformer getTransformer() {
        return view == null ? null : view.getTransformer();
    }

    /**
     * Enables the kinds of events given as a mask of <code>AWTEvent</code> constants.
     */
    protected void enableEvents(long mask) {
        // Kinds are OR-ed in and never cleared here: enabling MOUSE_EVENT_MASK and then
        // KEY_EVENT_MASK leaves both on.
        eventMask |= mask;
    }

    long getEventMask() {
        return eventMask;
    }

    protected void processMouseEvent(MouseEvent event) {
    }

    protected void processMouseMotionEvent(MouseEvent event) {
    }

    protected void processKeyEvent(KeyEvent event) {
    }

    /**
     * Draws the ghost, the temporary drawing of the interaction, in XOR mode.
     */
    protected void drawGhost(Graphics g) {
    }

    /**
     * Draws or erases the ghost on the view: {@link #drawGhost(Graphics)} in XOR mode.
     */
    protected void drawGhost() {
        if (view == null) {
            return;
        }
        Graphics g = view.getGraphics();
        // Swing gives no Graphics while the view is not displayable, and then nothing is drawn.
        if (g == null) {
            return;
        }
        try {
            Color background = view.getBackground();
            g.setColor(view.getForeground());
            // XOR with the background makes a second identical drawing restore the pixels, so one
            // call draws the ghost and the next erases it; a null background falls back to white.
            g.setXORMode(background != null ? background : Color.white);
            drawGhost(g);
        } finally {
            g.dispose();
        }
    }

    /**
     * Sets whether {@link #ensureVisible} may scroll the view.
     */
    public void allowEnsureVisible(boolean allow) {
        ensureVisible = allow;
    }

    /**
     * Scrolls the view so that <code>p</code>, in view coordinates, comes inside it. The point
     * is moved with the view so that it stays on the same manager point.
     */
    public void ensureVisible(IlvPoint p) {
        if (!ensureVisible || view == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        // Each axis moves just enough to bring p onto the edge: p.x = -30 gives dx = 30, and p.x =
        // 530 in a view 500 wide gives dx = -30.
        if (p.x < 0) {
            dx = -p.x;
        } else if (p.x > view.getWidth()) {
            dx = view.getWidth() - p.x;
        }
        if (p.y < 0) {
            dy = -p.y;
        } else if (p.y > view.getHeight()) {
            dy = view.getHeight() - p.y;
        }
        if (dx != 0 || dy != 0) {
            IlvTransformer before = view.getTransformer();
            view.translate(dx, dy, true);
            IlvTransformer after = view.getTransformer();
            // Mapping p back with the old transformer and forward with the new one keeps it on the
            // same manager point; for this pure translation p simply shifts by (dx, dy).
            before.inverse(p);
            after.apply(p);
        }
    }
}
