/*
 * Adds nothing to its base; the event's class alone tells listeners that a layer was inserted.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

/**
 * A layer was inserted in the manager.
 */
public class ManagerLayerInsertedEvent extends ManagerLayerEvent {

    public ManagerLayerInsertedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
