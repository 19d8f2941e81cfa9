/*
 * Reruns the controller's label layout whenever what a view shows may have changed: a view is
 * resized or shown, a view's transformer changes, or a layer belonging to the controller changes
 * visibility or is removed. The constructor registers this object as a views and layer listener on
 * the controller's manager, and as a component and transformer listener on each view that exists
 * at that moment. viewChanged keeps the per-view registrations in step as views are added or
 * removed. Every trigger passes through performLayout, which skips views the controller ignores.
 * Layer events are matched by identity against the controller's layers, and a removed layer is
 * dropped from the controller before the views are laid out again.
 */
package ilog.views.maps.labelling;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerLayerVisibilityEvent;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;

/**
 * Listener used by the IlvMapLabelerController class to trigger a
 * label layout computation.
 **/
final class _IlvMapLabelerListener
    implements ComponentListener, TransformerListener, ManagerViewsChangedListener, ManagerLayerListener {

    /**
     * Set once by the constructor; every layout request and layer lookup goes through this
     * controller.
     */
    IlvMapLabelerController controller;

    public _IlvMapLabelerListener(IlvMapLabelerController controller){
        this.controller = controller;
        IlvManager manager = controller.getManager();
        manager.addManagerViewsListener(this);
        manager.addManagerLayerListener(this);
        // Only views present now are hooked here; views added later are hooked by viewChanged.
        Enumeration views = manager.getViews();
        while (views.hasMoreElements()) {
            IlvManagerView view = (IlvManagerView)views.nextElement();
            view.addComponentListener(this);
            view.addTransformerListener(this);
        }
    }

    /**
     * Returns the controller's layout report, or null when the controller ignores this view, so
     * callers must accept a null result.
     */
    public IlvLabelLayoutReport performLayout(IlvManagerView view) {
        if (!controller.isIgnoringView(view))
            return controller.performLayout(view);
        else
            return null;
    }

    /* ComponentListener methods */
    public void componentResized(ComponentEvent event) {
        // The cast holds because this listener is added as a component listener only to
        // IlvManagerView instances, here and in viewChanged.
        performLayout((IlvManagerView)event.getSource());
    }

    /**
     * Hiding a view triggers no layout; the layout is recomputed when it is shown again.
     */
    public void componentHidden(ComponentEvent event) {
    }

    /**
     * Moving a view triggers no layout; only resizing does.
     */
    public void componentMoved(ComponentEvent event) {
    }

    public void componentShown(ComponentEvent event) {
        performLayout((IlvManagerView)event.getSource());
    }

    /* ManagerViewsChangedListener methods */
    public void viewChanged(ManagerViewsChangedEvent event) {
        IlvManagerView managerView = event.getManagerView();
        switch(event.getType()) {
            case 1: // view added
                // A new view gets the same two listeners the constructor adds, so it triggers
                // layouts like the original views.
                managerView.addComponentListener(this);
                managerView.addTransformerListener(this);
                break;
            case 2: // view removed
                // Removing both listeners stops a detached view from triggering further layouts.
                managerView.removeComponentListener(this);
                managerView.removeTransformerListener(this);
                break;
            default:
                // do nothing
        }
    }

    /* TransformerListener methods */
    public void transformerChanged( TransformerChangedEvent event ) {
        // Zooming or panning a view changes its transformer, so the labels of that view alone are
        // laid out again.
        performLayout((IlvManagerView)event.getSource());
    }

    /* ManagerLayerListener methods */
    public void layerChanged( ManagerLayerEvent event ) {
        // Only visibility changes are handled; any other layer event returns without effect.
        if (event instanceof ManagerLayerVisibilityEvent) {
            IlvManagerLayer layer = event.getLayer();
            Enumeration managerLayers = controller.getManagerLayers();
            boolean found = false;
            while(managerLayers.hasMoreElements()) {
                // Layers are compared by reference, so only the very layer object held by the
                // controller counts.
                if (managerLayers.nextElement() == layer) {
                    // the layer is associated with the controller, we need to
                    // compute a new label layout
                    found = true;
                    break;
                }
            }
            if (!found) {
                // the layer is not associated with the controller
                return;
            }

            // A visibility change affects every view of the manager, so each one is laid out
            // again, except those the controller ignores.
            Enumeration views = event.getManager().getViews();
            while(views.hasMoreElements()) {
                performLayout((IlvManagerView)views.nextElement());
            }
            return;
        }
    }

    public void layerInserted( ManagerLayerInsertedEvent event ) {
    }

    public void layerMoved( ManagerLayerMovedEvent event ) {
    }

    public void layerRemoved( ManagerLayerRemovedEvent event ) {
        IlvManagerLayer layer = event.getLayer();
        Enumeration managerLayers = controller.getManagerLayers();
        boolean found = false;
        while(managerLayers.hasMoreElements()) {
            if (managerLayers.nextElement() == layer) {
                // the layer is associated with the controller, we need to
                // free resources associated to the layer
                found = true;
                break;
            }
        }
        if (!found) {
            // the layer is not associated with the controller
            return;
        }
        // The layer is dropped from the controller before the views are laid out again, so the new
        // layouts are computed from the remaining layers.
        controller.removeManagerLayer(layer);
        Enumeration views = event.getManager().getViews();
        while(views.hasMoreElements()) {
            performLayout((IlvManagerView)views.nextElement());
        }
    }
}
