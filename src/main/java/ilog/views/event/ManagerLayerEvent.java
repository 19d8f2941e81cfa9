/*
 * Carries the manager as the event source, along with the layer affected. getManager casts the
 * source back, which holds because the constructor accepts only an IlvManager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

import java.util.EventObject;

/**
 * Base of the events a manager sends about its layers.
 */
public abstract class ManagerLayerEvent extends EventObject {

    private final IlvManagerLayer layer;

    protected ManagerLayerEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager);
        this.layer = layer;
    }

    public IlvManagerLayer getLayer() {
        return layer;
    }

    public IlvManager getManager() {
        return (IlvManager) getSource();
    }
}
