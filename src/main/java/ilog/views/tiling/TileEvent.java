/*
 * Carries one notification from a tile controller to its listeners: the controller as source, an
 * optional tile and an int kind taken from LOADING, ERROR or END. The fields are final, so an
 * event never changes after it is built, and isAdjustmentEnd is only a shortcut for comparing the
 * kind with END.
 */
package ilog.views.tiling;

import java.util.EventObject;

/**
 * An event about the tiles of a tile controller. The tiles to load for a view are announced
 * one by one, each just before it is loaded, then an event without a tile ends the batch.
 */
public class TileEvent extends EventObject {

    /** A tile is about to be loaded. */
    public static final int LOADING = 0;
    /** A tile reported an error. */
    public static final int ERROR = 1;
    /** The tiles to load for the visible area have all been announced. */
    public static final int END = 2;

    private final IlvTile tile;
    private final int type;

    /**
     * The type is stored as given; nothing here keeps it within the three constants.
     */
    public TileEvent(IlvTileController source, IlvTile tile, int type) {
        super(source);
        this.tile = tile;
        this.type = type;
    }

    /**
     * Returns the tile, or <code>null</code> for the event that ends a batch.
     */
    public IlvTile getTile() {
        return tile;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns whether this event ends a batch of tiles to load.
     */
    public boolean isAdjustmentEnd() {
        return type == END;
    }
}
