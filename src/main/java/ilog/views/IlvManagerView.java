/*
 * Shows a manager's layers in a Swing component and owns the transformer from manager to view
 * coordinates. The transformer is kept private and handed out only as copies; every change goes
 * through setTransformer, which stores a copy, lets verifyTransformer adjust it, and then notifies
 * listeners with copies of the old and new values. Painting fills the background when opaque and
 * passes the rest to the manager on a separate Graphics. Key events go first to the accelerators;
 * mouse and key events then go to the top interactor on the stack if its mask enables that kind,
 * and always on to the usual Swing processing.
 */
package ilog.views;

import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A Swing component that shows the layers of a manager through a transformer, from manager
 * coordinates to view coordinates. Its mouse and key events go to the accelerators and to the
 * interactor on top of its interactor stack.
 */
public class IlvManagerView extends JComponent {

    /**
     * A view shows one manager for its whole life, and the constructor registers the view with it.
     */
    private final IlvManager manager;
    /**
     * Never shared: setTransformer stores a copy and getTransformer returns one, so no caller can
     * change it in place.
     */
    private IlvTransformer transformer = new IlvTransformer();
    private final ArrayList<TransformerListener> transformerListeners = new ArrayList<TransformerListener>();
    /**
     * Used as a stack: the last element is the active interactor.
     */
    private final ArrayList<IlvManagerViewInteractor> interactors = new ArrayList<IlvManagerViewInteractor>();
    private final ArrayList<IlvAccelerator> accelerators = new ArrayList<IlvAccelerator>();

    /**
     * Creates a view of <code>manager</code>, with the identity transformer.
     */
    public IlvManagerView(IlvManager manager) {
        this.manager = manager;
        setOpaque(true);
        setFocusable(true);
        // Enabling these here makes Swing call the process methods below even with no listeners
        // added; without it, interactors and accelerators would get no input.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                     | AWTEvent.KEY_EVENT_MASK);
        manager.addView(this);
    }

    public IlvManager getManager() {
        return manager;
    }

    // --- transformer ------------------------------------------------------

    /**
     * Returns a copy of the transformer of the view; changes to it take effect through
     * {@link #setTransformer}.
     */
    public IlvTransformer getTransformer() {
        return new IlvTransformer(transformer);
    }

    /**
     * Sets a copy of <code>t</code> as the transformer, then calls {@link #verifyTransformer()}
     * and {@link #transformerChanged}, which sends a {@link TransformerChangedEvent}. The view
     * is not repainted; callers call <code>repaint()</code>.
     */
    public void setTransformer(IlvTransformer t) {
        // The old transformer is kept for the event; a null argument resets the view to the
        // identity.
        IlvTransformer old = transformer;
        transformer = t == null ? new IlvTransformer() : new IlvTransformer(t);
        verifyTransformer();
        // getTransformer runs after verifyTransformer, so listeners see the adjusted transformer,
        // and both values are copies, so changing them through the event does not touch the view.
        transformerChanged(getTransformer(), new IlvTransformer(old));
    }

    /**
     * Called after the transformer is set, to adjust it; subclasses set the adjusted transformer.
     */
    public void verifyTransformer() {
    }

    /**
     * Called when the transformer changed; sends the event to the transformer listeners.
     */
    protected void transformerChanged(IlvTransformer newTransformer, IlvTransformer oldTransformer) {
        TransformerChangedEvent event = new TransformerChangedEvent(this, oldTransformer, newTransformer);
        // Iterating over a copy lets a listener add or remove listeners during the event without a
        // ConcurrentModificationException.
        for (TransformerListener l : new ArrayList<TransformerListener>(transformerListeners)) {
            l.transformerChanged(event);
        }
    }

    /**
     * Adds <code>(dx, dy)</code> to the translation of the transformer.
     */
    public void translate(float dx, float dy, boolean redraw) {
        IlvTransformer t = getTransformer();
        // Only the translation changes, so the shift is in view pixels: with scale 2 and x0 = 10,
        // translate(5, 0, ...) gives x0 = 15 and moves the picture 5 pixels, not 10.
        t.setValues(t.getx0() + dx, t.gety0() + dy);
        setTransformer(t);
        if (redraw) {
            repaint();
        }
    }

    /**
     * Scales the view by <code>(sx, sy)</code> about the point <code>p</code>, given in view
     * coordinates, which stays in place.
     */
    public void zoom(IlvPoint p, double sx, double sy, boolean redraw) {
        IlvTransformer t = getTransformer();
        // scale is appended after the current map, so p is a view point that stays fixed: scaling
        // by 2 about (100, 100) keeps (100, 100) and sends view point (110, 100) to (120, 100).
        t.scale(p.x, p.y, sx, sy);
        setTransformer(t);
        if (redraw) {
            repaint();
        }
    }

    public void addTransformerListener(TransformerListener listener) {
        transformerListeners.add(listener);
    }

    public void removeTransformerListener(TransformerListener listener) {
        transformerListeners.remove(listener);
    }

    /**
     * The view keeps no aspect ratio: {@link #zoom} scales each axis as asked.
     */
    public void setKeepingAspectRatio(boolean keep) {
    }

    public void setDoubleBuffering(boolean doubleBuffering) {
        setDoubleBuffered(doubleBuffering);
    }

    /**
     * Returns the area of the view, in view coordinates.
     */
    public Rectangle visibleRect() {
        // Always anchored at (0, 0) with the full component size, whatever part of the component
        // is on screen.
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    /**
     * Returns the bounding box of the layers shown in this view under <code>t</code>.
     */
    public IlvRect computeBBox(IlvTransformer t) {
        return manager.computeBBox(this, t);
    }

    // --- painting ---------------------------------------------------------

    /**
     * Paints the background, the layers shown in this view and the selections.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // The manager draws on a copy so its changes to clip, color or mode do not reach the
        // Graphics Swing passed in; finally releases the copy even if drawing throws.
        Graphics dst = g.create();
        try {
            manager.draw(dst, this);
        } finally {
            dst.dispose();
        }
    }

    /**
     * Repaints an area given in view coordinates.
     */
    void repaint(IlvRect r) {
        // Rounds outward and widens the area: (10.5, 20.2, 5, 5) gives x = 9, y = 19 and width =
        // 16 + 2 - 9 = 9, height = 26 + 2 - 19 = 9.
        int x = (int) Math.floor(r.x) - 1;
        int y = (int) Math.floor(r.y) - 1;
        repaint(x, y, (int) Math.ceil(r.x + r.width) + 2 - x, (int) Math.ceil(r.y + r.height) + 2 - y);
    }

    // --- interactors and accelerators ---------------------------------------

    /**
     * Makes <code>interactor</code> the active interactor; the previous one is detached until
     * this one is popped.
     */
    public void pushInteractor(IlvManagerViewInteractor interactor) {
        // The previous top is detached before the new one is attached, so only one interactor
        // holds the view at a time.
        IlvManagerViewInteractor top = getInteractor();
        if (top != null) {
            top.detach();
        }
        // No duplicate check: pushing the same interactor twice adds two entries.
        interactors.add(interactor);
        interactor.attach(this);
    }

    /**
     * Removes the active interactor and gives the events back to the previous one.
     * @return the removed interactor, or <code>null</code>.
     */
    public IlvManagerViewInteractor popInteractor() {
        if (interactors.isEmpty()) {
            return null;
        }
        // Detaching the removed one before attaching the one below again keeps a single interactor
        // attached.
        IlvManagerViewInteractor top = interactors.remove(interactors.size() - 1);
        top.detach();
        IlvManagerViewInteractor previous = getInteractor();
        if (previous != null) {
            previous.attach(this);
        }
        return top;
    }

    /**
     * Returns the active interactor, or <code>null</code>.
     */
    public IlvManagerViewInteractor getInteractor() {
        return interactors.isEmpty() ? null : interactors.get(interactors.size() - 1);
    }

    public void addAccelerator(IlvAccelerator accelerator) {
        accelerators.add(accelerator);
    }

    @Override
    protected void processMouseEvent(MouseEvent event) {
        // A press takes the keyboard focus so later key events reach this view and its
        // accelerators.
        if (event.getID() == MouseEvent.MOUSE_PRESSED && isFocusable()) {
            requestFocusInWindow();
        }
        IlvManagerViewInteractor top = getInteractor();
        // The interactor sees the event before the Swing listeners, and the event still goes on to
        // super whether or not the interactor consumed it.
        if (top != null && (top.getEventMask() & AWTEvent.MOUSE_EVENT_MASK) != 0) {
            top.processMouseEvent(event);
        }
        super.processMouseEvent(event);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent event) {
        IlvManagerViewInteractor top = getInteractor();
        if (top != null && (top.getEventMask() & AWTEvent.MOUSE_MOTION_EVENT_MASK) != 0) {
            top.processMouseMotionEvent(event);
        }
        super.processMouseMotionEvent(event);
    }

    /**
     * Runs the first accelerator that matches the event and uses it; otherwise the event goes
     * to the active interactor.
     */
    @Override
    protected void processKeyEvent(KeyEvent event) {
        // A copy lets an accelerator change the list while handling the event. Only a match whose
        // handleEvent returns true consumes the event and stops the search; a match returning
        // false lets later accelerators try.
        for (IlvAccelerator a : new ArrayList<IlvAccelerator>(accelerators)) {
            if (a.matches(event) && a.handleEvent(this)) {
                event.consume();
                break;
            }
        }
        IlvManagerViewInteractor top = getInteractor();
        // An event consumed here or earlier never reaches the interactor, but super still gets it.
        if (!event.isConsumed() && top != null && (top.getEventMask() & AWTEvent.KEY_EVENT_MASK) != 0) {
            top.processKeyEvent(event);
        }
        super.processKeyEvent(event);
    }
}
