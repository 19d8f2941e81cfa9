/*
 * Keeps cached tiles in two first-in, first-out lists. Up to minCapacity tiles are held strongly
 * and the rest sit behind soft-reference wrappers, with maxCapacity bounding both lists together.
 * tileCached moves the oldest strong tile to the soft list once the strong list is full, and hands
 * the oldest soft entry to releaseTile when the total reaches maxCapacity. tileRetrieved takes a
 * tile back out of whichever list holds it. Wrappers queued by the garbage collector are drained
 * and released at the start of each tile load, and controllerDisposed drops the entries of one
 * controller.
 */
package ilog.views.chart.data.lod;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A default cache object to be used by a data tile controller.
 */
public class IlvDefaultDataTileCache extends IlvDataTileCache {

    /**
     * Minimum capacity.
     */
    private int minCapacity;

    /**
     * Maximum capacity.
     */
    private int maxCapacity;

    /**
     * Strong reference on tiles.
     */
    private List strongTiles = new LinkedList();

    /**
     * Soft references on tiles.
     */
    private List tileRefs = new LinkedList();

    /**
     * Reference queue to track tiles that need to be removed.
     */
    ReferenceQueue refQueue = new ReferenceQueue();

    /**
     * Initializes a cache with unlimited size.
     */
    public IlvDefaultDataTileCache() {
        // A minimum of 0 means no tile is ever held strongly, and Integer.MAX_VALUE makes the reap
        // threshold practically unreachable.
        this(0, Integer.MAX_VALUE);
    }

    /**
     * Constructor specifying the minimum capacity and the maximum capacity. 
     */
    public IlvDefaultDataTileCache(int minCapacity, int maxCapacity) {
        // Equal capacities are accepted; in that case tileCached creates no soft wrappers for
        // tiles leaving the strong list.
        if (maxCapacity < minCapacity)
            throw new IllegalArgumentException("Maximum capacity must be greater than minimal capacity");
        this.minCapacity = minCapacity;
        this.maxCapacity = maxCapacity;
    }

    public void tileAboutToLoad(IlvDataTile tile) {
        this.releaseCollectedTiles();
    }

    public synchronized void tileCached(IlvDataTile tile) {
        int ct = strongTiles.size();
        if (ct < minCapacity) {
            // Will keep it a strong reference
            strongTiles.add(tile);
        } else {
            int totalCount = ct + tileRefs.size();
            // This is computed before either list changes, so the tile being added counts as the
            // one that reaches the limit. Example with min 2 and max 5: two strong tiles and three
            // soft tiles give 5 >= 5. The oldest strong tile moves to the soft list, the new tile
            // becomes strong, and the oldest soft entry is released, which leaves 2 strong and 3
            // soft.
            boolean needToReap = (totalCount >= maxCapacity);
            if (minCapacity > 0) {
                IlvDataTile t = (IlvDataTile) strongTiles.remove(0);
                strongTiles.add(tile);
                if (maxCapacity > minCapacity) {
                    tileRefs.add(new TileRef(t, refQueue));
                } else if (needToReap) {
                    /* There is no soft reference and the
                       maximum capacity is reached */
                    releaseTile(t);
                    return;
                }
            } else {
                // With no strong capacity, every cached tile goes straight to the soft list.
                tileRefs.add(new TileRef(tile, refQueue));
            }
            if (needToReap) {
                releaseTile(((TileRef)tileRefs.remove(0)).tile);
            }
        }
    }

    public synchronized void tileRetrieved(IlvDataTile tile) {
        // The strong list is checked first. The soft list is then scanned by identity, and only
        // the first matching wrapper is removed.
        if (strongTiles.remove(tile)) {
            // tile explicitely retrieved
            return;
        }
        Iterator it = tileRefs.iterator();
        while (it.hasNext()) {
            TileRef ref = (TileRef) it.next();
            if (ref.tile == tile) {
                it.remove();
                break;
            }
        }
    }

    public synchronized void controllerDisposed(IlvDataTileController controller) {
        Iterator it = tileRefs.iterator();
        while (it.hasNext()) {
            TileRef ref = (TileRef) it.next();
            if (ref.tile.getController() == controller) {
                it.remove();
            }
        }
        if (minCapacity > 0) {
            it = strongTiles.iterator();
            while (it.hasNext()) {
                IlvDataTile t = (IlvDataTile) it.next();
                if (t.getController() == controller) {
                    it.remove();
                }
            }
        }
    }

    private static class TileRef extends SoftReference {

        IlvDataTile tile;

        TileRef(IlvDataTile tile, ReferenceQueue rq) {
            // The soft reference points to a fresh placeholder object rather than to the tile, and
            // the tile is kept in a plain field so it is still reachable for releaseTile after the
            // wrapper is enqueued.
            super(new Object(), rq);
            this.tile = tile;
        }
    }

    private synchronized void releaseCollectedTiles() {
        for (;;) {
            TileRef ref = (TileRef) refQueue.poll();
            if (ref == null) {
                break;
            }
            // A wrapper may already have left the list through tileRetrieved or
            // controllerDisposed, and only wrappers still listed are released.
            if (tileRefs.remove(ref)) {
                releaseTile(ref.tile);
            }
        }
    }
}
