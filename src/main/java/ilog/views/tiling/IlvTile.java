/*
 * Represents one grid cell of a tiled layer, at a column and row of its controller. It carries a
 * load state and a count of views locking it, both maintained by the controller. The loader fills
 * the tile through addObject and marks it done with loadComplete. Keyed objects are counted by the
 * controller, so an object reached from several tiles is added to the layer once and removed only
 * when the last tile lets go of it. deleteAll undoes both kinds of object.
 */
package ilog.views.tiling;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A cell of the grid that a tiled layer is cut into. Its tile loader adds the graphic objects
 * of the cell, which go into the layer; an object added under a key that another tile has
 * already loaded is not added again, the tiles share the first one.
 */
public class IlvTile {

    /**
     * EMPTY tiles are loaded when locked. LOADING and LOADED tiles count as holding objects when
     * the controller decides whether to use the cache.
     */
    static final int EMPTY = 0;
    static final int LOADING = 1;
    static final int LOADED = 2;

    private final IlvTileController controller;
    private final int column;
    private final int row;
    int state = EMPTY;
    /** Number of views showing the tile. */
    int locks;
    /** The objects added without a key. */
    private final ArrayList<IlvGraphic> objects = new ArrayList<IlvGraphic>();
    /**
     * Maps each key this tile loaded to the object the controller shares for it, which may have
     * come from another tile.
     */
    private final HashMap<Object, IlvGraphic> keyed = new HashMap<Object, IlvGraphic>();

    IlvTile(IlvTileController controller, int column, int row) {
        this.controller = controller;
        this.column = column;
        this.row = row;
    }

    public IlvTileController getController() {
        return controller;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Sets <code>rect</code> to the area of the tile, in manager coordinates.
     */
    public void boundingBox(IlvRect rect) {
        IlvRect origin = controller.getTileOrigin();
        // Example: with origin (0, 0, 100, 50), column 2 and row 3 give (200, 150, 100, 50).
        // Negative indices reach left of and above the origin.
        rect.reshape(origin.x + column * origin.width, origin.y + row * origin.height,
                     origin.width, origin.height);
    }

    /**
     * Adds an object to the tile and its layer. With a <code>key</code> already loaded by
     * this tile or another one, the object loaded first is kept and <code>obj</code> is
     * dropped.
     */
    public void addObject(IlvGraphic obj, Object key) {
        if (key != null) {
            // Without this check, a key repeated within the same tile would raise the controller's
            // holder count twice.
            if (keyed.containsKey(key))
                return;
            // share adds obj to the layer only for a key no tile holds yet. Otherwise the first
            // object is stored and obj is not used.
            keyed.put(key, controller.share(key, obj));
        } else {
            controller.addToLayer(obj);
            objects.add(obj);
        }
    }

    /**
     * Returns the object this tile holds under <code>key</code>, or <code>null</code>.
     */
    public IlvGraphic getObject(Object key) {
        return keyed.get(key);
    }

    /**
     * Removes the objects of the tile from the layer, keeping those another tile still holds.
     */
    public void deleteAll() {
        for (IlvGraphic g : objects)
            controller.removeFromLayer(g);
        // Each key is unshared once, matching the single share made when it was added.
        for (Object key : keyed.keySet())
            controller.unshare(key);
        objects.clear();
        keyed.clear();
    }

    /**
     * Tells that the loader has added all the objects of the tile.
     */
    public void loadComplete() {
        state = LOADED;
    }

    /**
     * Reports an error met while loading the tile to the listeners of its controller.
     */
    public void notifyError(Exception e) {
        // Only the ERROR event is fired; the tile's state is not changed here.
        controller.fireTileEvent(new TileEvent(controller, this, TileEvent.ERROR));
    }
}
