/*
 * All three callbacks take the same VerticalScrollEvent type, so the method called tells whether
 * the position, extent or maximum changed.
 */
package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the vertical position, extent and maximum of an
 * {@link ilog.views.gantt.IlvVerticalScrollable}.
 */
public interface VerticalScrollListener extends EventListener
{
    public void verticalPositionChanged(VerticalScrollEvent e);

    public void verticalExtentChanged(VerticalScrollEvent e);

    public void maxVerticalPositionChanged(VerticalScrollEvent e);
}
