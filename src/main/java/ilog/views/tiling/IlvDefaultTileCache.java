/*
 * Bounded first-in first-out tile cache. Tiles the controller reports as unseen go into an
 * insertion-ordered set, and once the set holds more than its size the oldest are released through
 * the controller. A tile shown again is taken out through tileRemoved without being released.
 */
package ilog.views.tiling;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * A tile cache that keeps a fixed number of tiles and releases the one cached first when a
 * new tile comes in beyond that number.
 */
public class IlvDefaultTileCache extends IlvTileCache {

    /**
     * Created lazily with room for 10 tiles, then shared.
     */
    private static IlvDefaultTileCache defaultCache;

    private final int size;
    /**
     * Insertion order decides eviction, and adding a tile already present keeps its old place.
     */
    private final LinkedHashSet<IlvTile> tiles = new LinkedHashSet<IlvTile>();

    /**
     * Creates a cache keeping at most <code>size</code> tiles.
     */
    public IlvDefaultTileCache(int size) {
        this.size = size;
    }

    public IlvDefaultTileCache(IlvInputStream stream) throws IlvReadFileException {
        this(stream.readInt("size"));
    }

    /**
     * Returns the cache shared by the layers that are given none.
     */
    public static synchronized IlvDefaultTileCache GetDefaultCache() {
        if (defaultCache == null)
            defaultCache = new IlvDefaultTileCache(10);
        return defaultCache;
    }

    protected void tileCached(IlvTile tile) {
        tiles.add(tile);
        // Example with size 2: caching A, then B, then C releases A. A size of 0 or less releases
        // every tile as soon as it is cached.
        while (tiles.size() > size) {
            IlvTile eldest = tiles.iterator().next();
            tiles.remove(eldest);
            releaseTile(eldest);
        }
    }

    protected void tileRemoved(IlvTile tile) {
        tiles.remove(tile);
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("size", size);
    }
}
