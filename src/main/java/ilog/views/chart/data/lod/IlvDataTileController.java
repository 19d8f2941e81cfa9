/*
 * Maps the visible range of each axis onto integer tile indices and keeps the tiles in a map
 * ordered by index. lockTiles creates missing tiles, locks them for the axis and starts a load for
 * each one not yet loaded. The load ends, possibly on another thread, through notifyLoadComplete
 * or notifyLoadError; lock changes come back through notifyTileLocked and notifyTileUnlocked. Each
 * of these is forwarded to the cache and then to the listeners. The tile map is guarded by this
 * object's monitor, while the loading set is a synchronized set of its own.
 */
package ilog.views.chart.data.lod;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvDataInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.event.EventListenerList;

/**
 * Cuts the x axis of an IlvLODDataSet into tiles of a fixed width: tile <i>n</i> covers
 * [<i>n</i> * width, (<i>n</i> + 1) * width]. It creates the tiles, locks those in the visible
 * range of an axis, has them loaded by the data set, hands unlocked ones to the cache and tells
 * its listeners of each step.
 */
public class IlvDataTileController {
    private IlvLODDataSet dataSet;
    private double tileWidth;
    private int tileCapacity;
    private IlvDataTileCache cache;
    private TreeMap tiles = new TreeMap();
    /**
     * Tiles whose load has started and not yet ended; this keeps a tile from being loaded twice at
     * once.
     */
    private Set loading = Collections.synchronizedSet(new HashSet());
    private EventListenerList listeners = new EventListenerList();

    /**
     * @param tileWidth the x width of a tile.
     * @param tileCapacity the greatest number of points in a tile.
     * @param cache the cache of the unlocked tiles.
     */
    public IlvDataTileController(IlvLODDataSet dataSet, double tileWidth, int tileCapacity,
                                 IlvDataTileCache cache) {
        this.dataSet = dataSet;
        this.tileWidth = tileWidth;
        this.tileCapacity = tileCapacity;
        this.cache = cache;
    }

    public final IlvLODDataSet getDataSet() {
        return dataSet;
    }

    public final int getTileCapacity() {
        return tileCapacity;
    }

    /**
     * Returns the x range of tile <code>index</code>, stored in <code>itv</code> unless it is
     * <code>null</code>.
     */
    public IlvDataInterval getTileRange(int index, IlvDataInterval itv) {
        if (itv == null) {
            itv = new IlvDataInterval(0, 0);
        }
        // With width 10, index 2 gives [20, 30] and index -1 gives [-10, 0].
        itv.min = index * tileWidth;
        itv.max = (index + 1) * tileWidth;
        return itv;
    }

    /**
     * Returns the current tiles, by increasing index.
     */
    public synchronized List getTiles() {
        return new ArrayList(tiles.values());
    }

    /**
     * Locks, for the axis, the tiles that cover its visible range, and unlocks the others. Tiles
     * not loaded yet are loaded.
     */
    public void lockTiles(IlvAxis axis) {
        IlvDataInterval range = axis.getVisibleRange();
        // floor assigns a partial tile to the tile that contains it: with width 10 and visible
        // range [25, 47], first is 2 and last is 4, and a min of -3 gives tile -1.
        int first = (int) Math.floor(range.min / tileWidth);
        int last = (int) Math.floor(range.max / tileWidth);
        Iterator it = getTiles().iterator();
        while (it.hasNext()) {
            IlvDataTile tile = (IlvDataTile) it.next();
            int index = tile.getIndex().intValue();
            if (index < first || index > last) {
                tile.unlock(axis);
            }
        }
        for (int i = first; i <= last; i++) {
            IlvDataTile tile;
            synchronized (this) {
                // Lookup and creation share one lock, so two threads cannot create two tiles for
                // the same index.
                tile = (IlvDataTile) tiles.get(Integer.valueOf(i));
                if (tile == null) {
                    tile = new IlvDataTile(this, i);
                    tiles.put(Integer.valueOf(i), tile);
                }
            }
            tile.lock(axis);
            // loading.add returns false when the tile is already loading, so a range change during
            // a load does not start a second one; listeners hear LOADING before the cache and the
            // data set are called.
            if (!tile.isLoadComplete() && loading.add(tile)) {
                fire(tile, DataTileEvent.LOADING);
                cache.tileAboutToLoad(tile);
                dataSet.loadTile(tile);
            }
        }
    }

    /**
     * Releases the locks held by the axis.
     */
    public void unlockTiles(IlvAxis axis) {
        Iterator it = getTiles().iterator();
        while (it.hasNext()) {
            ((IlvDataTile) it.next()).unlock(axis);
        }
    }

    void notifyTileLocked(IlvDataTile tile, Object lockOwner) {
        cache.tileRetrieved(tile);
        fire(tile, DataTileEvent.LOCKED);
    }

    void notifyTileUnlocked(IlvDataTile tile, Object lockOwner) {
        cache.tileCached(tile);
        fire(tile, DataTileEvent.CACHED);
    }

    void notifyLoadComplete(IlvDataTile tile) {
        // Removing the tile from the loading set lets a later lockTiles start a new load if the
        // tile is still incomplete.
        loading.remove(tile);
        fire(tile, DataTileEvent.LOADED);
    }

    void notifyLoadError(IlvDataTile tile, Throwable t) {
        loading.remove(tile);
        fire(tile, DataTileEvent.LOAD_ERROR);
    }

    synchronized void releaseTile(IlvDataTile tile) {
        // The data is dropped even when the map holds another tile for this index; only this tile
        // is taken out of the map, never a newer one.
        tile.setData(null);
        if (tiles.get(tile.getIndex()) == tile) {
            tiles.remove(tile.getIndex());
        }
    }

    public void addDataTileListener(DataTileListener l) {
        listeners.add(DataTileListener.class, l);
    }

    public void removeDataTileListener(DataTileListener l) {
        listeners.remove(DataTileListener.class, l);
    }

    private void fire(IlvDataTile tile, int type) {
        // Listeners are called in the order they were added, on the caller's thread.
        DataTileListener[] ls = listeners.getListeners(DataTileListener.class);
        DataTileEvent e = new DataTileEvent(this, tile, type);
        for (int i = 0; i < ls.length; i++) {
            ls[i].dataTileChanged(e);
        }
    }
}
