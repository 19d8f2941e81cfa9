package ilog.views.gantt;

import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A vertical scrollable that is able to propagates what happens
 * to one {@link IlvVerticalScrollable} into all its listening
 * {@link IlvVerticalScrollable}.
 */
public class IlvVerticalScrollController implements IlvVerticalScrollable {

    // Debugging flag
    private static final boolean DEBUG = false;
    
    // The vertical scrollables managed by this controller
    private List scrollables;

    // The vertical scrollables listener
    private VerticalScrollListener scrollableListener;

    // Indicates if this controller propagates its changes to
    // other vertical scrollable.
    private boolean propagating = true;

    // The listeners for vertical scroll events
    private IlvEventListenerCollection listeners;

    // Vertical Scroll stuff
    private int verticalPosition;
    /**
     * The controller keeps position + extent <= maxVerticalPosition. Every setter below clamps to
     * keep this true.
     */
    private int verticalExtent;
    private int maxVerticalPosition;
    /**
     * True only until the first scrollable is added. Removing scrollables never sets it back, so
     * later additions always receive the controller's values.
     */
    private boolean initialized;
    
    /**
     * Constructor.
     */
    public IlvVerticalScrollController() {
        scrollables = new ArrayList();
        scrollableListener = new ScrollableListener();

        listeners = new IlvEventListenerList();

        // These defaults satisfy the invariant: 0 + 10 <= 10.
        this.verticalPosition = 0;
        this.verticalExtent = 10;
        this.maxVerticalPosition = 10;
        initialized = true;
    }

    /**
     * Adds the passed <code>IlvVerticalScrollable</code> to
     * this controller <code>IlvVerticalScrollable</code>.<br>
     * Vertical scrolling done in the gantt chart passed as parameter
     * will propagate into others gantt chart.
     * 
     * @param scrollable The vertical scrollable to add.
     */
    public void addVerticalScrollable(IlvVerticalScrollable scrollable) {
        // Checks argument
        if (scrollable == null ||
            scrollables.contains(scrollable)) return;

        // The first scrollable imposes its state on the controller. Every later one is made to
        // match the controller instead.
        if (initialized) {
            // Max is set first so that position and extent are clamped against the new bound, not
            // the old one. With the default max of 10, taking position 50 first would clamp it to
            // min(50, 10 - 10) = 0.
            setMaxVerticalPosition(scrollable.getMaxVerticalPosition());
            setVerticalPosition(scrollable.getVerticalPosition());
            setVerticalExtent(scrollable.getVerticalExtent());
            initialized = false;
        }
        else {
            // The same order applies here. The listener is not attached yet, so the events these
            // calls fire do not come back into the controller.
            scrollable.setMaxVerticalPosition(getMaxVerticalPosition());
            scrollable.setVerticalPosition(getVerticalPosition());
            scrollable.setVerticalExtent(getVerticalExtent());
        }
        
        // Adds scrollabe into scrollables and then adds the
        // scrollable listener.
        scrollables.add(scrollable);
        // The contains check above makes sure the listener is registered once per scrollable.
        scrollable.addVerticalScrollListener(scrollableListener);
    }

    /**
     * Remote the passed <code>IlvVerticalScrollable</code> from this
     * controller <code>IlvVerticalScrollable</code>.
     * 
     * @param scrollable The vertical scrollable to remove.
     */
    public void removeVerticalScrollable(IlvVerticalScrollable scrollable) {
        // Checks argument
        if (scrollable == null) return;

        boolean removed =
            scrollables.remove(scrollable);
        // The listener is detached only from scrollables that were actually managed.
        if (removed) {
            scrollable.removeVerticalScrollListener(scrollableListener);
        }
    }
    
    // Scrollable stuff
    
    /**
     * Gets the maximum position of the vertical scrollbar.
     * 
     * @return The maximum number of rows displayable.
     */
    public int getMaxVerticalPosition() {
        return maxVerticalPosition;
    }

    /**
     * Sets the max vertical position and fires events.
     * 
     * @param max The value of the maximum bound.
     * @param except The scrollable to be ignored.
     */
    private void doSetMaxVerticalPosition(int max,
                                          IlvVerticalScrollable except) {
        // An unchanged value returns before validation, so it never throws and fires nothing.
        if (max == maxVerticalPosition) return;

        if (max < 0) {
                throw new IllegalArgumentException("The maximum position must be >= 0.");
        }

        maxVerticalPosition = max;

        // Propagates to other controlled scrollables.
        setPropagating(false);
        try {
            IlvVerticalScrollable scrollable;
            for (Iterator i = scrollables.iterator();
                 i.hasNext(); ) {
                scrollable = (IlvVerticalScrollable) i.next();
                // The excepted scrollable started the change and already holds the value.
                if (scrollable != except) {
                    scrollable.setMaxVerticalPosition(maxVerticalPosition);
                }
            }
        }
        finally {
            setPropagating(true);
        }

        // A lower max can break the invariant, so position is clamped first and then extent. For
        // example, max 100 -> 40 with position 50 and extent 10 gives position 40 and extent 0.
        // These adjustments reach this controller's listeners only through the events below.
        boolean vpc = false, vec = false;
        if (verticalPosition > maxVerticalPosition) {
            verticalPosition = maxVerticalPosition;
            vpc = true;
        }

        int vr = maxVerticalPosition - verticalPosition;
        if (verticalExtent > vr) {
            verticalExtent = vr;
            vec = true;
        }

        // Events fire in this order: extent, then position, then max.
        if (vec) {
            fireVerticalExtentChanged();
        }
        if (vpc) {
            fireVerticalPositionChanged();
        }
        fireMaxVerticalPositionChanged();
    }

    /**
     * Sets the max vertical position and fires events.
     * 
     * @param max The value of the maximum bound.
     */
    public void setMaxVerticalPosition(int max) {
        doSetMaxVerticalPosition(max, null);
    }

    /**
     * Gets the value of the vertical scrollbar.
     * 
     * @return The value of the ther vertical scrollbar.
     */
    public int getVerticalPosition() {
        return verticalPosition;
    }

    /**
     * Sets the value of the vertical scrollbar and fires events.
     * 
     * @param position The value of the vertical scrollbar.
     * @param except The scrollable to be ignored.
     */
    private void doSetVerticalPosition(int position,
                                       IlvVerticalScrollable except) {
        if (position < 0) {
            throw new IllegalArgumentException("The position must be >= 0.");
        }

        // A position past the last full page is pulled back to it. With max 100 and extent 10, a
        // request for 95 gives 90. Negative input is rejected before this clamp.
        int n = Math.min(position, maxVerticalPosition - verticalExtent);
        // If the clamped value equals the current one, nothing is propagated or fired.
        if (n == verticalPosition) {
            return;
        }

        verticalPosition = n;

        // Propagates to other controlled scrollables.
        setPropagating(false);
        try {
            IlvVerticalScrollable scrollable;
            for (Iterator i = scrollables.iterator();
                 i.hasNext(); ) {
                scrollable = (IlvVerticalScrollable) i.next();
                if (scrollable != except) {
                    scrollable.setVerticalPosition(verticalPosition);
                }
            }
        }
        finally {
            setPropagating(true);
        }

        fireVerticalPositionChanged();
    }

    /**
     * Sets the value of the vertical scrollbar and fires events.
     * 
     * @param position The value of the vertical scrollbar.
     */
    public void setVerticalPosition(int position) {
        doSetVerticalPosition(position, null);
    }

    /**
     * Gets the visible extent of the vertical scrollbar.
     * 
     * @return The number of rows visible on the Gantt chart.
     */
    public int getVerticalExtent() {
        return verticalExtent;
    }

    /**
     * Sets the visible extent of the vertical scrollbar and fires events.
     * 
     * @param extent The number of rows displays.
     * @param except The scrollable to ignore.
     */
    private void doSetVerticalExtent(int extent,
                                     IlvVerticalScrollable except) {
        if (extent < 0) {
            throw new IllegalArgumentException("The extent must be >= 0.");
        }

        // The extent is limited to the rows left after the position. With position 90 and max 100,
        // a request for 20 gives 10.
        if (verticalPosition + extent > maxVerticalPosition) {
            extent = maxVerticalPosition - verticalPosition;
        }
        if (extent == verticalExtent) return;

        verticalExtent = extent;

        // Propagates to other controlled scrollables.
        setPropagating(false);
        try {
            IlvVerticalScrollable scrollable;
            for (Iterator i = scrollables.iterator();
                 i.hasNext(); ) {
                scrollable = (IlvVerticalScrollable) i.next();
                if (scrollable != except) {
                    scrollable.setVerticalExtent(verticalExtent);
                }
            }
        }
        finally {
            setPropagating(true);
        }
        
        fireVerticalExtentChanged();
    }

    /**
     * Sets the visible extent of the vertical scrollbar and fires events.
     * 
     * @param extent The number of rows displays.
     */
    public void setVerticalExtent(int extent) {
        doSetVerticalExtent(extent, null);
    }

    // Vertical Scrollable stuff.
    
    /**
     * Adds the given listener.
     * @param listener The listener, cannot be <code>null</code>.
     */
    public void addVerticalScrollListener(VerticalScrollListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Removes the given listener.
     * @param listener The listener, cannot be <code>null</code>.
     */
    public void removeVerticalScrollListener(VerticalScrollListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Notifies subscribed listeners about the change of the value of the
     * maximum vertical position.
     */
    protected void fireMaxVerticalPositionChanged() {
        VerticalScrollEvent e =
            new VerticalScrollEvent(this, maxVerticalPosition);

        for (Iterator iterator = listeners.getListeners();
             iterator.hasNext(); ) {
            ((VerticalScrollListener) iterator.next()).
                maxVerticalPositionChanged(e);
        }
    }

    /**
     * Notifies subscribed listeners about the change of the value
     * of the vertical position.
     */
    protected void fireVerticalPositionChanged() {
        VerticalScrollEvent e =
            new VerticalScrollEvent(this, verticalPosition);

        for (Iterator iterator = listeners.getListeners();
             iterator.hasNext(); ) {
            ((VerticalScrollListener) iterator.next()).
                verticalPositionChanged(e);
        }
    }

    /**
     * Notifies subscribed listeners about the change of the value
     * of the vertical extent.
     */
    protected void fireVerticalExtentChanged() {
        VerticalScrollEvent e =
            new VerticalScrollEvent(this, verticalExtent);

        for (Iterator iterator = listeners.getListeners();
             iterator.hasNext(); ) {
            ((VerticalScrollListener) iterator.next()).
                verticalExtentChanged(e);
        }
    }

    /**
     * Sets if this controller is propagating event to other
     * vertical scrollable.
     * 
     * @param propagating <code>true</code> to propagate.
     */
    private void setPropagating(boolean propagating) {
        this.propagating = propagating;
    }

    /**
     * Gets if this controller is propagating event to other
     * vertical scrollable.
     */
    private boolean isPropagating() {
        return propagating;
    }

    // ScrollableListener class
    
    /**
     * The listener for scrollable events.
     */
    class ScrollableListener implements VerticalScrollListener {

        // The enclosing controller
        private final IlvVerticalScrollController controller;

        /**
         * Constructor.
         */
        ScrollableListener() {
            this.controller =
                IlvVerticalScrollController.this;
        }

        /**
         * The vertical position has been changed.
         */
        public void verticalPositionChanged(VerticalScrollEvent e) {
            // This skips the echoes caused by the controller's own propagation loop.
            if (!controller.isPropagating()) return;

            // The event's scrollable is passed as the exception, so the scrollable that started
            // the change is not set again.
            controller.doSetVerticalPosition(e.getValue(),
                                             e.getVerticalScrollable());
        }

        /**
         * The vertical extent has been changed.
         */
        public void verticalExtentChanged(VerticalScrollEvent e) {
            if (!controller.isPropagating()) return;

            controller.doSetVerticalExtent(e.getValue(),
                                           e.getVerticalScrollable());
        }

        /**
         * The maximum vertical position has been changed.
         */
        public void maxVerticalPositionChanged(VerticalScrollEvent e) {
            if (!controller.isPropagating()) return;

            controller.doSetMaxVerticalPosition(e.getValue(),
                                                e.getVerticalScrollable());
        }
        
    }
    
}
