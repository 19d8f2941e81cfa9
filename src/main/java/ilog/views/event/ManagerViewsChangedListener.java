/*
 * One callback serves both additions and removals, and getType on the event tells them apart.
 */
package ilog.views.event;

import java.util.EventListener;

/**
 * Listens to the views added to or removed from a manager.
 */
public interface ManagerViewsChangedListener extends EventListener {

    void viewChanged(ManagerViewsChangedEvent event);
}
