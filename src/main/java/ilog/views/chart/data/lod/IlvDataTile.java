package ilog.views.chart.data.lod;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a data tile in an IlvLODDataSet.
 * <p>When a tile is created, it has the status <code>EMPTY</code>.
 * A tile has the status <code>LOCKED</code> while at least one lock is
 * held on it. When its last lock is released, it gets the status
 * <code>CACHED</code>. A cached tile can be locked again.
 */
public class IlvDataTile {

    /**
     * The tile is empty and has never been loaded.
     */
    public static final int EMPTY = 0;

    /**
     * The tile is locked, i.e. being used.
     */
    public static final int LOCKED = 1;

    /**
     * The object is not locked but is kept in memory because of the cache.
     * It could be destroyed if memory is needed.
     */
    public static final int CACHED = 2;


    /**
     * Position of the tile in its controller. It is multiplied by the tile capacity to turn point
     * indices local to the tile into global ones.
     */
    private Integer index;

    /**
     * Starts as EMPTY. Only lock and unlock change it afterwards, and neither ever sets it back to
     * EMPTY.
     */
    private int status = EMPTY;

    /**
     * The controller containing this data tile.
     */
    private IlvDataTileController controller;

    /**
     * This set is used to store locks that have been called on the object.
     */
    private Set locks = new HashSet();

    /**
     * Data Set used to display the data in this tile.
     */
    private IlvDefaultDataSet dataSet;

    /**
     * Is the loading completed?
     */
    private boolean loadCompleted = false;

    /**
     * Creates a data tile.
     * @param controller the data tile controller.
     * @param index       index of the data tile.
     */
    IlvDataTile(IlvDataTileController controller, int index) {
        this.controller = controller;
        this.index = new Integer(index); 
    }

    /**
     * Returns null when no data has been set. Otherwise the returned indices are global indices,
     * not positions inside this tile.
     */
    IlvDataPoints getPointsInWindow(IlvDataWindow window, int mintd) {
        if (dataSet == null)
            return null;
        IlvDataPoints pts = dataSet.getDataInside(window, mintd, true);
        if (pts != null) {
             // Sets the internal indices of each point
            int[] indices = pts.getIndices();
            // Index of the tile's first point. For example, with a capacity of 1000 and tile index
            // 3, a local index of 5 becomes 3005.
            int ti = getController().getTileCapacity() * getIndex().intValue();
            for (int i=0; i<pts.size(); i++)
                indices[i] += ti;
            // Writes the shifted indices back into the returned points.
            pts.setIndices(indices, pts.size());
            return pts;
        }
        return pts;
    }

    /**
     * Sets the data points in this tile.
     */
    public void setData(IlvDoublePoints pts) {
        // A null argument drops the data set, so getPointsInWindow and getDataSet return null
        // afterwards.
        if (pts == null)
            dataSet = null;
        else {
            // The existing data set is reused and only its contents are replaced.
            if (dataSet == null)
                dataSet = new IlvDefaultDataSet("");
            dataSet.setData(pts.getXValues(), pts.getYValues(), pts.size());
        }
    }

    /**
     * Locks the tile for the specified lock. You must call
     * the unlock method when you no longer need a lock on the object.
     * A Data Tile can accept several locks at the same time. When the tile
     * is no longer locked (i.e. not used), it is put in cache.
     * @param lockOwner an object representing the lock. This allows it to unlock
     * the tile later in the suitable context. Any object can be used as
     * the context, preferrably an object unique to the "locker".
     * @see #unlock
     */
    public void lock(Object lockOwner) {
        // Set.add returns false for an owner already present. Locking twice with the same owner is
        // therefore a no-op, and a single unlock releases it.
        if (locks.add(lockOwner)) {
            // The status changes only on the first lock. The controller is told only when the tile
            // leaves CACHED, not when it leaves EMPTY.
            if (!isLocked()) {
                if (status == CACHED)
                    controller.notifyTileLocked(this, lockOwner);
                status = LOCKED;
            }
        }
    }

    /**
     * Unlocks the tile for the specified object.
     * @return <code>true</code> if the object is no longer locked
     * after the operation (i.e. the lock count has reached zero),
     * <code>false</code> otherwise.
     */
    public boolean unlock(Object lockOwner) {
        // Unlocking a tile that is not LOCKED changes nothing and returns false.
        if (isLocked()) {
            locks.remove(lockOwner);
            if (locks.size() == 0) {
                // The controller is notified before the status changes, so during the callback the
                // tile still reports LOCKED.
                controller.notifyTileUnlocked(this, lockOwner);
                status = CACHED;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an iterator over the locks acquired by this tile.
     */
    public Iterator getLocks() {
        // The iterator is over a read-only view, so removing through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(locks).iterator();
    }

    /**
     * Determines whether the this tile has already been fully loaded.
     * @return <code>true</code> if the load has been completed,
     * <code>false</code> otherwise.
     * @see #loadComplete
     */
    public final boolean isLoadComplete() {
        return loadCompleted;
    }

    /**
     * Notifies that the loading of this tile is complete.
     */
    public void loadComplete() {
        // The flag is set before notifying, so the controller already sees isLoadComplete() return
        // true.
        loadCompleted = true;
        controller.notifyLoadComplete(this);
    }

    /**
     * Notifies that the loading of this tile has encountered an error.
     * @param t the error.
     */
    public void notifyLoadError(Throwable t) {
        controller.notifyLoadError(this, t);
    }

    /**
     * Tests whether this tile is currently locked.
     * @return <code>true</code> if the tile is currently locked.
     */
    public final boolean isLocked() {
        return status == LOCKED;
    }

    /**
     * Tests whether this tile is currently locked for a given object.
     * @param o the locking object.
     * @return <code>true</code> if the tile is locked for the given object.
     */
    public final boolean isLocked(Object o) {
        return locks.contains(o);
    }

    /**
     * Returns the range associated with this data tile (in data domain).
     */
    public final IlvDataInterval getRange() {
        // The range is not stored in the tile; the controller computes it from the index on every
        // call.
        return controller.getTileRange(index.intValue(), null);
    }

    /**
     * Returns the status of the tile.
     * @return the status of the tile. It must be one of the constants
     * defined in this class.
     */
    public final int getStatus() {
        return status;
    }

    /**
     * Returns the data set used to display the data in this tile.
     */
    final IlvDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Returns the tile controller associated with this tile.
     */
    public final IlvDataTileController getController() {
        return controller;
    }

    /**
     * Returns the index of this tile.
     */
    public final Integer getIndex() {
        return index;
    }

    /**
     * The hash is the tile index. Equality is still object identity, because equals is inherited
     * from Object.
     */
    public int hashCode() {
        return (int)index;
    }

    public String toString() {
        // Asks the controller for the range each time it is called.
        return "Tile# " + getIndex() + 
            ": " + getRange().toString();
    }
}
