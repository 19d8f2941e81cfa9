/*
 * Contract for the cache of tiles no view shows. The controller calls tileCached when a loaded
 * tile loses its last lock, and tileRemoved when it is locked again. Subclasses evict tiles
 * through releaseTile.
 */
package ilog.views.tiling;

import ilog.views.io.IlvPersistentObject;

/**
 * Keeps loaded tiles that no view shows any more, so that they need not be loaded again when
 * they come back into view, and releases them when it decides to.
 */
public abstract class IlvTileCache implements IlvPersistentObject {

    /**
     * Called when a loaded tile is no longer shown in any view.
     */
    protected abstract void tileCached(IlvTile tile);

    /**
     * Called when a tile given to {@link #tileCached} is shown again or released.
     */
    protected abstract void tileRemoved(IlvTile tile);

    /**
     * Releases a cached tile through the loader of its controller.
     */
    protected void releaseTile(IlvTile tile) {
        // The controller skips tiles that are still locked or already empty.
        tile.getController().releaseTile(tile);
    }
}
