package ilog.views.gantt;

import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The IlvJScrollPane class provides the same support as the
 * {@link javax.swing.JScrollPane} with a few enhancements: by default, its
 * component is opaque, and it sends vertical scroll events.
 */
public class IlvJScrollPane extends JScrollPane implements IlvVerticalScrollable {
    /**
     * Cached copies of the vertical state, refreshed only by StateListener; the getters return
     * these rather than reading the viewport.
     */
    private int maxVerticalPosition;

    private int verticalPosition;

    private int verticalExtent;

    /**
     * Constructs a new scroll pane. The specified view will display the
     * contents inside a viewport whose view position can be controlled with
     * scroll bars.
     * 
     * @param view
     *            The component to display in the scrollpane's viewport.
     * @param vsbPolicy
     *            An integer that specifies the vertical scroll bar policy. The
     *            default is <code>VERTICAL_SCROLLBAR_AS_NEEDED</code>.
     * @param hsbPolicy
     *            An integer that specifies the horizontal scroll bar policy.
     *            The default is <code>HORIZONTAL_SCROLLBAR_AS_NEEDED</code>.
     */
    public IlvJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);

        final JViewport viewport = getViewport();
        // The caches are filled before the change listener is added, so the first viewport change
        // is compared against the real values.
        maxVerticalPosition = computeMaxVerticalPosition();
        verticalPosition = computeVerticalPosition();
        verticalExtent = computeVerticalExtent();

        viewport.addChangeListener(new StateListener());
    }

    /**
     * Constructs a new scroll pane with scroll bars that appear as needed. The
     * specified view will display the contents inside a viewport whose view
     * position can be controlled with scroll bars.
     * 
     * @param view
     *            The component to display in the scrollpane's viewport.
     */
    public IlvJScrollPane(Component view) {
        this(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Tests whether this scroll pane is opaque.
     * 
     * @return <code>true</code> if this scroll pane is opaque; otherwise, it
     *         returns <code>false</code>. By default, this method returns
     *         <code>true</code>.
     */
    public boolean isOpaque() {
        // Always opaque, whatever setOpaque was given.
        return true;
    }

    /**
     * Returns the viewport background color. Shortcut to
     * <code>getViewport().getBackground()</code>.
     * <p>
     * 
     * @return The viewport background color.
     */
    public Color getViewportBackground() {
        return getViewport().getBackground();
    }

    /**
     * Sets the viewport background color. Shortcut to <code>
     * getViewport().setBackground(color)</code>.
     * <p>
     * 
     * @param color
     *            The viewport background color.
     */
    public void setViewportBackground(Color color) {
        // Both the pane and the viewport are set, so the area around the viewport matches.
        setBackground(color);
        getViewport().setBackground(color);
    }

    /*
     * The created viewport is opaque.
     * 
     * @see javax.swing.JScrollPane#createViewport
     */
    protected JViewport createViewport() {
        return new JViewport() {
            {
                // Set in an instance initializer so the viewport is opaque from creation.
                setOpaque(true);
            }
        };
    }

    private int computeMaxVerticalPosition() {
        final JViewport viewport = getViewport();

        // At least the viewport height: a 120 pixel view in a 300 pixel viewport gives 300.
        return Math.max(viewport.getHeight(), viewport.getViewSize().height);
    }

    public int getMaxVerticalPosition() {
        return maxVerticalPosition;
    }

    public void setMaxVerticalPosition(int maxVerticalPosition) {
    }

    private int computeVerticalPosition() {
        return getViewport().getViewPosition().y;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }

    public void setVerticalPosition(int value) {
        final JViewport viewport = getViewport();
        // Only y changes; x is kept and the value is not clamped here. The cached position follows
        // once the viewport reports the change.
        final Point viewPos = viewport.getViewPosition();

        viewPos.y = value;
        viewport.setViewPosition(viewPos);
    }

    private int computeVerticalExtent() {
        return Math.max(0, getViewport().getHeight());
    }

    public int getVerticalExtent() {
        return verticalExtent;
    }

    public void setVerticalExtent(int verticalExtent) {
    }

    public void addVerticalScrollListener(VerticalScrollListener scrollListener) {
        listenerList.add(VerticalScrollListener.class, scrollListener);
    }

    public void removeVerticalScrollListener(VerticalScrollListener scrollListener) {
        listenerList.remove(VerticalScrollListener.class, scrollListener);
    }

    protected void fireMaxVerticalPositionChanged() {
        VerticalScrollEvent event = null;
        Object[] listeners = listenerList.getListenerList();

        // Listeners are stored as class/listener pairs and walked last to first. The event is
        // built only if a matching listener exists.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == VerticalScrollListener.class) {
                if (event == null)
                    event = new VerticalScrollEvent(this, getMaxVerticalPosition());

                ((VerticalScrollListener) listeners[i + 1]).maxVerticalPositionChanged(event);
            }
        }
    }

    protected void fireVerticalPositionChanged() {
        VerticalScrollEvent event = null;
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == VerticalScrollListener.class) {
                if (event == null)
                    event = new VerticalScrollEvent(this, getVerticalPosition());

                ((VerticalScrollListener) listeners[i + 1]).verticalPositionChanged(event);
            }
        }
    }

    protected void fireVerticalExtentChanged() {
        VerticalScrollEvent event = null;
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == VerticalScrollListener.class) {
                if (event == null)
                    event = new VerticalScrollEvent(this, getVerticalExtent());

                ((VerticalScrollListener) listeners[i + 1]).verticalExtentChanged(event);
            }
        }
    }

    class StateListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            final int newMaxPosition = computeMaxVerticalPosition();

            // Each value that changed is updated and reported, in the order maximum, position,
            // extent.
            if (newMaxPosition != maxVerticalPosition) {
                maxVerticalPosition = newMaxPosition;
                fireMaxVerticalPositionChanged();
            }

            final int newPosition = computeVerticalPosition();

            if (newPosition != verticalPosition) {
                verticalPosition = newPosition;
                fireVerticalPositionChanged();
            }

            final int newExtent = computeVerticalExtent();

            if (newExtent != verticalExtent) {
                verticalExtent = newExtent;
                fireVerticalExtentChanged();
            }
        }
    }
}
