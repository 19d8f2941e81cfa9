/*
 * Carries a tile and one of five state codes from a controller to its DataTileListeners.
 */
package ilog.views.chart.data.lod;

import java.util.EventObject;

/**
 * Tells of a change in the state of a data tile. The source is the tile's controller.
 */
public class DataTileEvent extends EventObject {
    /** The tile starts loading. */
    public static final int LOADING = 0;
    /** The loading of the tile failed. */
    public static final int LOAD_ERROR = 1;
    /** A cached tile is locked again. */
    public static final int LOCKED = 2;
    /** The last lock of the tile was released; the tile goes to the cache. */
    public static final int CACHED = 3;
    /** The loading of the tile is complete. */
    public static final int LOADED = 4;

    /**
     * The controller sends LOADING before it asks the data set to load the tile, and LOADED or
     * LOAD_ERROR when that load ends.
     */
    private IlvDataTile tile;
    private int type;

    public DataTileEvent(IlvDataTileController source, IlvDataTile tile, int type) {
        super(source);
        this.tile = tile;
        this.type = type;
    }

    public final IlvDataTile getTile() {
        return tile;
    }

    public final int getType() {
        return type;
    }
}
