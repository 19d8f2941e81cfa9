/*
 * Defines the callbacks through which a controller reports the lifecycle of its tiles to a cache
 * policy.
 */
package ilog.views.chart.data.lod;

/**
 * Keeps unlocked tiles, with their data, until it decides to release them. A controller tells its
 * cache of each tile that is about to load, that is cached (its last lock released) or that is
 * retrieved (locked again).
 */
public abstract class IlvDataTileCache {

    public abstract void tileAboutToLoad(IlvDataTile tile);

    public abstract void tileCached(IlvDataTile tile);

    public abstract void tileRetrieved(IlvDataTile tile);

    /**
     * Drops the data of a cached tile. The controller forgets the tile, so the next use of its
     * range loads a new one.
     */
    protected void releaseTile(IlvDataTile tile) {
        // Goes through the controller so that the tile's data is cleared and the tile leaves the
        // controller's map.
        tile.getController().releaseTile(tile);
    }
}
