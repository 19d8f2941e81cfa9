package ilog.views.tiling;

import ilog.views.io.IlvPersistentObject;

/**
 * Fills the tiles of a tiled layer with graphic objects when they are needed, and empties
 * them when they are no longer needed.
 */
public interface IlvTileLoader extends IlvPersistentObject {

    /**
     * Adds the objects of <code>tile</code> through {@link IlvTile#addObject}, then calls
     * {@link IlvTile#loadComplete}.
     */
    void load(IlvTile tile) throws Exception;

    /**
     * Removes the objects of <code>tile</code>, usually through {@link IlvTile#deleteAll}.
     */
    void release(IlvTile tile);

    /**
     * Returns whether the loader is saved with its layer.
     */
    boolean isPersistent();
}
