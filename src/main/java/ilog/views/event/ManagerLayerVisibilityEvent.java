/*
 * Adds nothing to its base; it reaches listeners through layerChanged and marks a visibility
 * change.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

/**
 * The visibility of a layer changed.
 */
public class ManagerLayerVisibilityEvent extends ManagerLayerEvent {

    public ManagerLayerVisibilityEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
