package ilog.views.tiling;

import ilog.views.io.IlvPersistentObject;

/**
 * A filter kept by a tile controller, saved with its layer when it is persistent.
 */
public interface IlvTileLockFilter extends IlvPersistentObject {

    /**
     * Returns whether the filter is saved with its layer.
     */
    boolean isPersistent();
}
