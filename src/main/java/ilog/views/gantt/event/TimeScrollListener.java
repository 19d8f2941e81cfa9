/*
 * The visible start and the visible duration each have their own event type, while the minimum and
 * maximum bounds share TimeChangedEvent.
 */
package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the visible interval and the bounds of an {@link ilog.views.gantt.IlvTimeScrollable}.
 */
public interface TimeScrollListener extends EventListener
{
    public void visibleTimeChanged(VisibleTimeChangedEvent e);

    public void visibleDurationChanged(VisibleDurationChangedEvent e);

    public void minVisibleTimeChanged(TimeChangedEvent e);

    public void maxVisibleTimeChanged(TimeChangedEvent e);
}
