/*
 * Adds nothing to its base; the event's class alone tells listeners that a layer was removed.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

/**
 * A layer was removed from the manager.
 */
public class ManagerLayerRemovedEvent extends ManagerLayerEvent {

    public ManagerLayerRemovedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
