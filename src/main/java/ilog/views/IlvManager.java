/*
 * Keeps graphic objects in an ordered list of layers and keeps its views painted. Objects enter
 * and leave through addObject and removeObject, which set the object's bag and, when asked, turn
 * its box into repaint areas through reDrawObj. applyToObject repaints before and after a change,
 * so both the old and new areas are covered. Between initReDraws and reDrawViews, those areas are
 * merged per view and repainted once. Selections and the editable and movable flags live in tables
 * keyed by object and are dropped when the object leaves.
 */
package ilog.views;

import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerVisibilityEvent;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds graphic objects in layers and shows them in views. The manager keeps the selection,
 * the editable and movable flags of its objects and named properties, applies changes to objects
 * while keeping the views up to date, and answers region queries. Layer index 0 is drawn first.
 */
public class IlvManager implements IlvGraphicBag, Serializable {

    /**
     * A layer's position in this list is its index; insertLayer keeps each layer's stored index in
     * step.
     */
    private final ArrayList<IlvManagerLayer> layers = new ArrayList<IlvManagerLayer>();
    /**
     * Starts at 0; a layer at that index is created on first use.
     */
    private int insertionLayer;
    private final ArrayList<IlvManagerView> views = new ArrayList<IlvManagerView>();
    /**
     * Being a key here means being selected; the linked map keeps selection order for
     * getSelections.
     */
    private final LinkedHashMap<IlvGraphic, IlvSelection> selections =
        new LinkedHashMap<IlvGraphic, IlvSelection>();
    /**
     * These hold exceptions, so every object is editable and movable until marked; only objects of
     * this manager are ever added.
     */
    private final HashSet<IlvGraphic> notEditable = new HashSet<IlvGraphic>();
    private final HashSet<IlvGraphic> notMovable = new HashSet<IlvGraphic>();
    private final HashMap<String, IlvNamedProperty> namedProperties =
        new HashMap<String, IlvNamedProperty>();
    private final ArrayList<ManagerLayerListener> layerListeners = new ArrayList<ManagerLayerListener>();
    private final ArrayList<ManagerViewsChangedListener> viewsListeners =
        new ArrayList<ManagerViewsChangedListener>();
    /** Depth of initReDraws calls; while positive, invalid areas are collected per view. */
    private transient int reDrawLevel;
    /**
     * The union of pending areas for each view, in view coordinates.
     */
    private final HashMap<IlvManagerView, IlvRect> invalidAreas =
        new HashMap<IlvManagerView, IlvRect>();

    public IlvManager() {
    }

    // --- layers ---------------------------------------------------------

    /**
     * Inserts a layer at <code>index</code>; a negative or too large index appends it. Empty
     * layers are added first when the index lies beyond the last layer.
     */
    public void addLayer(IlvManagerLayer layer, int index) {
        if (index < 0) {
            index = layers.size();
        }
        // Example: with 2 layers and index 5, empty layers go in at 2, 3 and 4, then the given
        // layer at 5.
        while (layers.size() < index) {
            insertLayer(new IlvManagerLayer(), layers.size());
        }
        insertLayer(layer, index);
    }

    private void insertLayer(IlvManagerLayer layer, int index) {
        layers.add(index, layer);
        // Every layer from the insertion point has moved up by one, so each is told its new index.
        for (int i = index; i < layers.size(); i++) {
            layers.get(i).setManager(this, i);
        }
        // Objects already in the layer take this manager as their bag.
        for (IlvGraphicEnumeration e = layer.getElements(); e.hasMoreElements();) {
            e.nextElement().setGraphicBag(this);
        }
        fireLayerEvent(new ManagerLayerInsertedEvent(this, layer));
    }

    /**
     * Returns the layer at <code>index</code>, creating it and the layers below it if needed.
     */
    IlvManagerLayer getLayer(int index) {
        // Asking for a missing index creates layers up to it, so even a lookup can add layers.
        if (index >= layers.size()) {
            addLayer(new IlvManagerLayer(), index);
        }
        return layers.get(index);
    }

    /**
     * Returns the layer that holds <code>obj</code>, or <code>null</code>.
     */
    public IlvManagerLayer getManagerLayer(IlvGraphic obj) {
        // The bag check avoids scanning the layers for objects held elsewhere.
        if (obj.getGraphicBag() != this) {
            return null;
        }
        for (IlvManagerLayer layer : layers) {
            if (layer.contains(obj)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Sets the layer that receives the objects added without a layer index.
     */
    public void setInsertionLayer(int layer) {
        // The index is not checked here; a layer beyond the last is created when an object is
        // first added to it.
        insertionLayer = layer;
    }

    public void setVisible(int layer, boolean visible, boolean redraw) {
        IlvManagerLayer l = getLayer(layer);
        // When visibility is unchanged, no event is sent and nothing is repainted.
        if (l.isVisible() == visible) {
            return;
        }
        l.setVisible(visible);
        fireLayerEvent(new ManagerLayerVisibilityEvent(this, l));
        if (redraw) {
            // Visibility affects whole views, so everything is repainted.
            reDraw();
        }
    }

    /**
     * Removes all the objects of a layer.
     */
    public void deleteAll(int layer, boolean redraw) {
        if (layer >= layers.size()) {
            return;
        }
        // The enumeration is a copy, so removing while reading is fine; objects are removed
        // without repaint, and one full repaint follows.
        for (IlvGraphicEnumeration e = layers.get(layer).getElements(); e.hasMoreElements();) {
            removeObject(e.nextElement(), false);
        }
        if (redraw) {
            reDraw();
        }
    }

    // --- objects --------------------------------------------------------

    public void addObject(IlvGraphic obj, int layer, boolean redraw) {
        getLayer(layer).addObject(obj);
        obj.setGraphicBag(this);
        if (redraw) {
            // Only the new area needs painting.
            reDrawObj(obj);
        }
    }

    /**
     * Adds an object to the insertion layer.
     */
    public void addObject(IlvGraphic obj, boolean redraw) {
        addObject(obj, insertionLayer, redraw);
    }

    public void removeObject(IlvGraphic obj, boolean redraw) {
        IlvManagerLayer layer = getManagerLayer(obj);
        // Objects not in this manager are ignored.
        if (layer == null) {
            return;
        }
        if (redraw) {
            // Repainting comes first, while the selection is still known, so the selection's area
            // is cleared as well.
            reDrawObj(obj);
        }
        // Drops the selection and flags, so a later re-add starts fresh.
        forget(obj);
        layer.removeObject(obj);
        obj.setGraphicBag(null);
    }

    private void forget(IlvGraphic obj) {
        selections.remove(obj);
        notEditable.remove(obj);
        notMovable.remove(obj);
    }

    /**
     * Replaces <code>oldObj</code> by <code>newObj</code> in the same layer.
     */
    public void replaceObject(IlvGraphic oldObj, IlvGraphic newObj, boolean redraw) {
        IlvManagerLayer layer = getManagerLayer(oldObj);
        if (layer == null) {
            return;
        }
        removeObject(oldObj, redraw);
        // The new object goes to the old layer's index and does not inherit the old object's
        // selection or flags.
        addObject(newObj, layer.getIndex(), redraw);
    }

    /**
     * Applies <code>f</code> to <code>obj</code>. With <code>redraw</code>, the area of the
     * object is redrawn before and after the change.
     */
    public void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw) {
        if (redraw) {
            // Painting before and after matters when f moves the object: moving a box from x 0 to
            // x 100 clears it at 0 and paints it at 100.
            reDrawObj(obj);
        }
        f.apply(obj, arg);
        if (redraw) {
            reDrawObj(obj);
        }
    }

    /**
     * Redraws the area of an object, and of its selection, in every view.
     */
    public void reDrawObj(IlvGraphic obj) {
        // Looked up once; each view then gets both boxes under its own transformer.
        IlvSelection selection = selections.get(obj);
        for (IlvManagerView view : views) {
            IlvTransformer t = view.getTransformer();
            invalidate(view, obj.boundingBox(t));
            if (selection != null) {
                invalidate(view, selection.boundingBox(t));
            }
        }
    }

    /**
     * Applies <code>f</code> to the objects of the visible layers that lie inside
     * <code>rect</code>, given in the coordinates of the transformer <code>t</code>.
     */
    public void mapInside(IlvApplyObject f, Object arg, IlvRect rect, IlvTransformer t) {
        // The layers get the area in both manager and view coordinates, as the graphic tests
        // expect.
        IlvRect mrect = toManager(rect, t);
        // The loop runs over a copy of the layer list and checks only each layer's own visible
        // flag, with no view.
        for (IlvManagerLayer layer : new ArrayList<IlvManagerLayer>(layers)) {
            if (layer.isVisible()) {
                layer.mapInside(mrect, rect, f, arg, t);
            }
        }
    }

    /**
     * Applies <code>f</code> to the objects of the visible layers that meet <code>rect</code>,
     * given in the coordinates of the transformer <code>t</code>.
     */
    public void mapIntersects(IlvApplyObject f, Object arg, IlvRect rect, IlvTransformer t) {
        IlvRect mrect = toManager(rect, t);
        for (IlvManagerLayer layer : new ArrayList<IlvManagerLayer>(layers)) {
            if (layer.isVisible()) {
                layer.mapIntersects(mrect, rect, f, arg, t);
            }
        }
    }

    private static IlvRect toManager(IlvRect rect, IlvTransformer t) {
        IlvRect r = new IlvRect(rect);
        // A null transformer means identity, so the copy is returned unchanged.
        if (t != null) {
            t.inverse(r);
        }
        return r;
    }

    /**
     * Returns the topmost object shown at point <code>p</code> of <code>view</code>, or
     * <code>null</code>.
     * @param p a point in view coordinates.
     */
    public IlvGraphic getObject(IlvPoint p, IlvManagerView view) {
        IlvTransformer t = view.getTransformer();
        IlvPoint mp = new IlvPoint(p);
        // Converted to manager coordinates for the objects' tests; p is still passed in view form.
        if (t != null) {
            t.inverse(mp);
        }
        // Top layer first; the first layer shown in the view that has a hit wins.
        for (int i = layers.size() - 1; i >= 0; i--) {
            IlvManagerLayer layer = layers.get(i);
            if (layer.isVisible(view)) {
                IlvGraphic g = layer.getObject(mp, p, t);
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    // --- selection and flags ----------------------------------------------

    public boolean isSelected(IlvGraphic obj) {
        return selections.containsKey(obj);
    }

    /**
     * Selects or deselects an object. Selecting keeps the object made by
     * {@link IlvGraphic#makeSelection}; an object that makes none is not selected.
     */
    public void setSelected(IlvGraphic obj, boolean select, boolean redraw) {
        // Nothing happens when the state already matches, or when selecting an object that belongs
        // to another bag.
        if (select == isSelected(obj) || (select && obj.getGraphicBag() != this)) {
            return;
        }
        IlvSelection selection;
        if (select) {
            selection = obj.makeSelection();
            if (selection == null) {
                // A graphic whose makeSelection returns null can never be selected.
                return;
            }
            selections.put(obj, selection);
        } else {
            selection = selections.remove(obj);
        }
        // Only the selection's area is repainted; the object itself has not changed.
        if (redraw) {
            for (IlvManagerView view : views) {
                invalidate(view, selection.boundingBox(view.getTransformer()));
            }
        }
    }

    /**
     * Returns the selection objects, in the order of selection.
     */
    public IlvGraphicEnumeration getSelections() {
        // A snapshot of the selection objects, not of the selected graphics.
        return IlvIndexedSet.Enumerate(selections.values().toArray(new IlvGraphic[selections.size()]));
    }

    public boolean isEditable(IlvGraphic obj) {
        return !notEditable.contains(obj);
    }

    public void setEditable(IlvGraphic obj, boolean editable) {
        // Only objects of this manager are marked; clearing the mark works for any object.
        if (editable) {
            notEditable.remove(obj);
        } else if (obj.getGraphicBag() == this) {
            notEditable.add(obj);
        }
    }

    public boolean isMovable(IlvGraphic obj) {
        return !notMovable.contains(obj);
    }

    public void setMovable(IlvGraphic obj, boolean movable) {
        if (movable) {
            notMovable.remove(obj);
        } else if (obj.getGraphicBag() == this) {
            notMovable.add(obj);
        }
    }

    // --- redraw ---------------------------------------------------------

    /**
     * Starts collecting the invalid areas; {@link #reDrawViews} redraws them at once. Calls may
     * nest.
     */
    public void initReDraws() {
        reDrawLevel++;
    }

    /**
     * Ends an {@link #initReDraws} call; the outermost one redraws the collected areas.
     */
    public void reDrawViews() {
        // Example: two initReDraws calls give level 2; the first reDrawViews leaves 1 and returns,
        // and the second reaches 0 and repaints. A call at level 0 just flushes.
        if (reDrawLevel > 0 && --reDrawLevel > 0) {
            return;
        }
        // One repaint per view, covering the union of everything collected.
        for (Map.Entry<IlvManagerView, IlvRect> e : invalidAreas.entrySet()) {
            e.getKey().repaint(e.getValue());
        }
        invalidAreas.clear();
    }

    /**
     * Marks an area, in manager coordinates, to be redrawn in every view.
     */
    public void invalidateRegion(IlvRect region) {
        for (IlvManagerView view : views) {
            // A fresh copy for each view, because the transformer changes it in place.
            IlvRect r = new IlvRect(region);
            IlvTransformer t = view.getTransformer();
            if (t != null) {
                t.apply(r);
            }
            invalidate(view, r);
        }
    }

    private void invalidate(IlvManagerView view, IlvRect r) {
        // Outside a batch, each area is repainted at once.
        if (reDrawLevel == 0) {
            view.repaint(r);
            return;
        }
        IlvRect area = invalidAreas.get(view);
        if (area == null) {
            // Stored as a copy, since later areas are added into it in place.
            invalidAreas.put(view, new IlvRect(r));
        } else {
            area.add(r);
        }
    }

    /**
     * Redraws all the views.
     */
    public void reDraw() {
        for (IlvManagerView view : views) {
            view.repaint();
        }
    }

    // --- views, properties, listeners -------------------------------------

    public Enumeration getViews() {
        // A snapshot, so views added later are not listed.
        return Collections.enumeration(new ArrayList<IlvManagerView>(views));
    }

    /**
     * Listeners hear of the view after it is in the list, and they are called from a copy of the
     * listener list.
     */
    void addView(IlvManagerView view) {
        views.add(view);
        ManagerViewsChangedEvent event =
            new ManagerViewsChangedEvent(this, view, ManagerViewsChangedEvent.ADDED);
        for (ManagerViewsChangedListener l : new ArrayList<ManagerViewsChangedListener>(viewsListeners)) {
            l.viewChanged(event);
        }
    }

    public IlvNamedProperty getNamedProperty(String name) {
        return namedProperties.get(name);
    }

    /**
     * Stores a named property under its name, replacing any other of that name.
     */
    public void setNamedProperty(IlvNamedProperty property) {
        namedProperties.put(property.getName(), property);
    }

    public void addManagerLayerListener(ManagerLayerListener listener) {
        layerListeners.add(listener);
    }

    public void addManagerViewsListener(ManagerViewsChangedListener listener) {
        viewsListeners.add(listener);
    }

    private void fireLayerEvent(ManagerLayerEvent event) {
        for (ManagerLayerListener l : new ArrayList<ManagerLayerListener>(layerListeners)) {
            // Insert events go to layerInserted; every other kind goes to layerChanged.
            if (event instanceof ManagerLayerInsertedEvent) {
                l.layerInserted((ManagerLayerInsertedEvent) event);
            } else {
                l.layerChanged(event);
            }
        }
    }

    // --- drawing --------------------------------------------------------

    /**
     * Draws the layers shown in <code>view</code>, then the selections of the objects they show.
     */
    void draw(Graphics dst, IlvManagerView view) {
        // Layers are drawn from index 0 upward, each handed the view.
        for (IlvManagerLayer layer : new ArrayList<IlvManagerLayer>(layers)) {
            layer.draw(dst, view);
        }
        IlvTransformer t = view.getTransformer();
        // Selections are drawn last, above all layers, and only for objects still in this manager,
        // in a layer shown in the view and visible themselves.
        for (IlvSelection selection : new ArrayList<IlvSelection>(selections.values())) {
            IlvGraphic obj = selection.getObject();
            IlvManagerLayer layer = getManagerLayer(obj);
            if (layer != null && layer.isVisible(view) && obj.isVisible()) {
                selection.draw(dst, t);
            }
        }
    }

    /**
     * Prints the layers in a region.
     * @param clip the region in manager coordinates.
     * @param view the view being printed.
     * @param t the transformer used for printing.
     * @param checkView whether the layers are also filtered by their visibility in
     * <code>view</code>; each layer prints only when it is visible.
     */
    public void print(Graphics dst, IlvRect clip, IlvManagerView view, IlvTransformer t,
                      boolean checkView) {
        for (IlvManagerLayer layer : new ArrayList<IlvManagerLayer>(layers)) {
            // Without checkView, every layer is handed to print, whatever the view shows.
            if (!checkView || layer.isVisible(view)) {
                layer.print(dst, clip, t);
            }
        }
    }

    /**
     * Returns the union of the bounding boxes of the layers shown in <code>view</code>.
     */
    IlvRect computeBBox(IlvManagerView view, IlvTransformer t) {
        IlvRect bbox = null;
        for (IlvManagerLayer layer : layers) {
            // Empty layers are skipped, so they add nothing to the union.
            if (layer.isVisible(view) && layer.getCardinal() > 0) {
                IlvRect r = layer.computeBBox(t);
                if (bbox == null) {
                    bbox = r;
                } else {
                    bbox.add(r);
                }
            }
        }
        // When nothing is shown, a new default rectangle is returned rather than null.
        return bbox == null ? new IlvRect() : bbox;
    }
}
