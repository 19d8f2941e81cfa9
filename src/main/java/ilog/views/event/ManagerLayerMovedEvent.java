/*
 * Adds nothing to its base; the event's class alone tells listeners that a layer moved index.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

/**
 * A layer moved to another index in the manager.
 */
public class ManagerLayerMovedEvent extends ManagerLayerEvent {

    public ManagerLayerMovedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
