/*
 * Declares one callback per event kind. Visibility changes and every other kind arrive through
 * layerChanged typed as the base event, so that method must check the class.
 */
package ilog.views.event;

import java.util.EventListener;

/**
 * Listens to the layers of a manager.
 */
public interface ManagerLayerListener extends EventListener {

    void layerInserted(ManagerLayerInsertedEvent event);

    void layerRemoved(ManagerLayerRemovedEvent event);

    void layerMoved(ManagerLayerMovedEvent event);

    /**
     * Called for other changes, such as a {@link ManagerLayerVisibilityEvent}.
     */
    void layerChanged(ManagerLayerEvent event);
}
