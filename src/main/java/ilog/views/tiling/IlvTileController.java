/*
 * Maps the area each view shows onto grid tiles the size of the tile origin, and counts how many
 * views lock each tile. Newly locked empty tiles are loaded through the loader, and tiles that
 * lose their last lock are passed to the cache. lockTiles is the entry point, called for a view
 * each time the layer draws, and releaseTile is its counterpart, called by the cache. The
 * controller also counts the tiles holding each keyed object, so the layer holds one copy per key.
 */
package ilog.views.tiling;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Cuts the area of a tiled layer into tiles of the size of the tile origin, keeps the tiles
 * that the views show locked and loaded, and hands the others to the tile cache.
 */
public class IlvTileController {

    private final IlvTiledLayer layer;
    private IlvRect tileOrigin;
    private IlvRect size;
    private IlvTileLoader loader;
    private IlvTileCache cache;
    private IlvTileLockFilter lockFilter;
    /**
     * Tiles are created on demand and kept for the controller's life, keyed by the packed column
     * and row from getTile.
     */
    private final HashMap<Long, IlvTile> tiles = new HashMap<Long, IlvTile>();
    /**
     * Holds the set of tiles each view last locked. Views are compared by identity.
     */
    private final IdentityHashMap<Object, HashSet<IlvTile>> locks =
        new IdentityHashMap<Object, HashSet<IlvTile>>();
    private final ArrayList<TileListener> listeners = new ArrayList<TileListener>();
    /** The objects loaded under a key, and the number of tiles holding each. */
    private final HashMap<Object, IlvGraphic> shared = new HashMap<Object, IlvGraphic>();
    /**
     * Counts the tiles holding each key in shared. An entry is removed when its count reaches
     * zero.
     */
    private final HashMap<Object, Integer> holders = new HashMap<Object, Integer>();

    IlvTileController(IlvTiledLayer layer, IlvRect tileOrigin, IlvTileCache cache) {
        this.layer = layer;
        // The rectangle is copied so the caller cannot move the grid by changing it later.
        this.tileOrigin = tileOrigin == null ? null : new IlvRect(tileOrigin);
        this.cache = cache != null ? cache : IlvDefaultTileCache.GetDefaultCache();
    }

    public IlvTiledLayer getLayer() {
        return layer;
    }

    public IlvManager getManager() {
        return layer.getManager();
    }

    public IlvTileLoader getTileLoader() {
        return loader;
    }

    public void setTileLoader(IlvTileLoader loader) {
        this.loader = loader;
    }

    public IlvTileCache getCache() {
        return cache;
    }

    public IlvTileLockFilter getLockFilter() {
        return lockFilter;
    }

    public void setLockFilter(IlvTileLockFilter lockFilter) {
        this.lockFilter = lockFilter;
    }

    /**
     * Returns a copy of the area of tile (0, 0), or <code>null</code> while it is unknown.
     */
    public IlvRect getTileOrigin() {
        return tileOrigin == null ? null : new IlvRect(tileOrigin);
    }

    void setTileOrigin(IlvRect tileOrigin) {
        this.tileOrigin = tileOrigin == null ? null : new IlvRect(tileOrigin);
    }

    /**
     * Limits the tiles to those meeting <code>extent</code>; <code>null</code> sets no limit.
     */
    public void setSize(IlvRect extent) {
        size = extent == null ? null : new IlvRect(extent);
    }

    IlvRect getSize() {
        return size == null ? null : new IlvRect(size);
    }

    public void addTileListener(TileListener listener) {
        listeners.add(listener);
    }

    void fireTileEvent(TileEvent event) {
        // The list is copied so a listener may add listeners while an event is being dispatched.
        for (TileListener l : new ArrayList<TileListener>(listeners))
            l.tileChanged(event);
    }

    /**
     * Locks for <code>view</code> the tiles meeting <code>area</code>, given in manager
     * coordinates, and unlocks the tiles it locked before and no longer needs; then loads
     * the locked tiles that are empty.
     */
    void lockTiles(Object view, IlvRect area) {
        HashSet<IlvTile> wanted = new HashSet<IlvTile>();
        // With no area, as for a hidden layer, or with no usable tile origin, nothing is wanted,
        // so every tile the view held is unlocked below.
        if (area != null && tileOrigin != null && tileOrigin.width > 0 && tileOrigin.height > 0) {
            IlvRect r = new IlvRect(area);
            if (size != null)
                r.intersection(size);
            // Overlap is tested on the uncut area, and edges that only touch still count.
            if (size == null || (area.x <= size.x + size.width && size.x <= area.x + area.width
                                 && area.y <= size.y + size.height
                                 && size.y <= area.y + area.height)) {
                // Example: origin x 0 and width 100, with the area running from x 150 to 250, give
                // columns 1 and 2. A zero-width area at x 200 still yields column 2 through the
                // Math.max bound.
                int c0 = (int)Math.floor((r.x - tileOrigin.x) / tileOrigin.width);
                int c1 = (int)Math.ceil((r.x + r.width - tileOrigin.x) / tileOrigin.width);
                int r0 = (int)Math.floor((r.y - tileOrigin.y) / tileOrigin.height);
                int r1 = (int)Math.ceil((r.y + r.height - tileOrigin.y) / tileOrigin.height);
                for (int row = r0; row < Math.max(r1, r0 + 1); row++)
                    for (int col = c0; col < Math.max(c1, c0 + 1); col++)
                        wanted.add(getTile(col, row));
            }
        }
        // Tiles the view still wants are removed from old, so old ends up holding only the tiles
        // to unlock, and kept tiles are not counted again.
        HashSet<IlvTile> old = locks.put(view, wanted);
        ArrayList<IlvTile> toLoad = new ArrayList<IlvTile>();
        for (IlvTile tile : wanted) {
            if (old != null && old.remove(tile))
                continue;
            // A first lock on a tile that is not empty means the cache held it, so the tile leaves
            // the cache.
            if (tile.locks++ == 0 && tile.state != IlvTile.EMPTY)
                cache.tileRemoved(tile);
            if (tile.state == IlvTile.EMPTY)
                toLoad.add(tile);
        }
        // A tile that loses its last lock while holding objects is handed to the cache, which may
        // release it.
        if (old != null)
            for (IlvTile tile : old)
                if (--tile.locks == 0 && tile.state != IlvTile.EMPTY)
                    cache.tileCached(tile);
        // Without a loader, the tiles stay EMPTY and are collected again on the next lock.
        if (toLoad.isEmpty() || loader == null)
            return;
        for (IlvTile tile : toLoad) {
            tile.state = IlvTile.LOADING;
            // Each tile gets a LOADING event before its load, and the batch ends with one END
            // event whose tile is null. A loader exception becomes an ERROR event for that tile,
            // and the remaining tiles still load.
            fireTileEvent(new TileEvent(this, tile, TileEvent.LOADING));
            try {
                loader.load(tile);
            } catch (Exception e) {
                tile.notifyError(e);
            }
        }
        fireTileEvent(new TileEvent(this, null, TileEvent.END));
    }

    private IlvTile getTile(int col, int row) {
        // Puts the column in the high 32 bits and the row in the low 32, so every pair gets its
        // own key; column 1 and row -1 give 0x1ffffffff.
        Long id = ((long)col << 32) ^ (row & 0xffffffffL);
        IlvTile tile = tiles.get(id);
        if (tile == null) {
            tile = new IlvTile(this, col, row);
            tiles.put(id, tile);
        }
        return tile;
    }

    /**
     * Empties a tile through the loader; called by the cache.
     */
    void releaseTile(IlvTile tile) {
        // Returns without change for a tile that has been locked again or is already empty.
        if (tile.locks > 0 || tile.state == IlvTile.EMPTY)
            return;
        if (loader != null)
            loader.release(tile);
        // The state is reset after the loader's release so the next lock loads the tile again.
        tile.state = IlvTile.EMPTY;
    }

    IlvGraphic share(Object key, IlvGraphic obj) {
        IlvGraphic first = shared.get(key);
        // The first object under a key goes into the layer with one holder. Later calls only raise
        // the count and get the first object back.
        if (first == null) {
            shared.put(key, obj);
            holders.put(key, 1);
            addToLayer(obj);
            return obj;
        }
        holders.put(key, holders.get(key) + 1);
        return first;
    }

    void unshare(Object key) {
        // The layer keeps the object until the last holder unshares its key.
        int n = holders.get(key) - 1;
        if (n > 0) {
            holders.put(key, n);
            return;
        }
        holders.remove(key);
        removeFromLayer(shared.remove(key));
    }

    void addToLayer(IlvGraphic obj) {
        layer.addObject(obj);
    }

    void removeFromLayer(IlvGraphic obj) {
        IlvManager manager = getManager();
        // A layer attached to a manager removes the object through the manager; otherwise the
        // layer removes it directly.
        if (manager != null)
            manager.removeObject(obj, false);
        else
            layer.removeObject(obj);
    }
}
