/*
 * Declares how a component that scrolls over rows exposes three integers (maximum, current
 * position and visible extent) and registers listeners for vertical scroll changes.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.VerticalScrollListener;

/**
 * A component that scrolls vertically over rows: a position, an extent and a maximum, kept in step
 * by an {@link IlvVerticalScrollController}.
 */
public interface IlvVerticalScrollable {

    public int getMaxVerticalPosition();

    public void setMaxVerticalPosition(int max);

    public int getVerticalPosition();

    public void setVerticalPosition(int position);

    public int getVerticalExtent();

    public void setVerticalExtent(int extent);

    /**
     * Listeners added here are the channel through which a change of position or extent is
     * reported.
     */
    public void addVerticalScrollListener(VerticalScrollListener listener);

    public void removeVerticalScrollListener(VerticalScrollListener listener);
}
