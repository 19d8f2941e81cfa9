/*
 * Manager layer whose objects are loaded in tiles on demand. On each draw, the layer maps the
 * view's visible rectangle into manager coordinates and passes it to its tile controller, which
 * locks and loads the covered tiles before the layer paints. Loader, size and tile origin are held
 * by the controller and reached through delegating accessors. Persistence writes the tile origin,
 * the cache, the size and, when it is persistent, the loader. The stream constructor reads them
 * back in that order.
 */
package ilog.views.tiling;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

/**
 * A manager layer whose graphic objects come in tiles, loaded by a tile loader when a view
 * shows them. Before the layer draws in a view, the tiles meeting the area of the view are
 * locked and the empty ones loaded; the tiles left out go to the tile cache.
 */
public class IlvTiledLayer extends IlvManagerLayer implements IlvPersistentObject {

    /**
     * Created in the constructor with this layer, so it exists for the layer's whole life.
     */
    private final IlvTileController controller;

    /**
     * Creates a layer.
     * @param tileOrigin the area of tile (0, 0) in manager coordinates; <code>null</code>
     * until {@link #initTileOrigin} gives it.
     * @param cache the cache of the tiles no view shows; <code>null</code> for the default.
     */
    public IlvTiledLayer(IlvRect tileOrigin, IlvTileCache cache) {
        controller = new IlvTileController(this, tileOrigin, cache);
    }

    /**
     * Reads a layer written by {@link #write}.
     */
    public IlvTiledLayer(IlvInputStream stream) throws IlvReadFileException {
        // Origin and cache are read inside this(...) because the controller takes them at
        // construction; size and loader are read afterwards.
        this(stream.readRect("tileOrigin"), (IlvTileCache)stream.readPersistentObject("cache"));
        setSize(stream.readRect("size"));
        try {
            // A missing tileLoader field means write skipped a non-persistent loader, so the layer
            // is left without one.
            setTileLoader((IlvTileLoader)stream.readPersistentObject("tileLoader"));
        } catch (IlvFieldNotFoundException e) {
            // the loader was not persistent
        }
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("tileOrigin", controller.getTileOrigin());
        stream.write("cache", controller.getCache());
        stream.write("size", getSize());
        IlvTileLoader loader = getTileLoader();
        // A loader that is not persistent is not written, and the reading constructor accepts the
        // missing field.
        if (loader != null && loader.isPersistent())
            stream.write("tileLoader", loader);
    }

    public IlvTileController getTileController() {
        return controller;
    }

    public IlvTileLoader getTileLoader() {
        return controller.getTileLoader();
    }

    public void setTileLoader(IlvTileLoader loader) {
        controller.setTileLoader(loader);
    }

    /**
     * Returns the area the tiles cover, or <code>null</code> when it has no limit.
     */
    public IlvRect getSize() {
        return controller.getSize();
    }

    /**
     * Limits the tiles to those meeting <code>size</code>.
     */
    public void setSize(IlvRect size) {
        controller.setSize(size);
    }

    /**
     * Sets the area of tile (0, 0), for layers created without it.
     */
    protected void initTileOrigin(IlvRect tileOrigin) {
        controller.setTileOrigin(tileOrigin);
    }

    /**
     * Loads the tiles meeting the area of <code>view</code>, then draws. When the layer is
     * hidden in the view, the tiles the view locked are unlocked.
     */
    protected void draw(Graphics dst, IlvManagerView view) {
        IlvRect area = null;
        if (isVisible(view)) {
            // The view's pixel rectangle is mapped back to manager coordinates. With a transformer
            // that scales by 2, an 800 by 600 view covers a 400 by 300 area.
            area = new IlvRect(0, 0, view.getWidth(), view.getHeight());
            IlvTransformer t = view.getTransformer();
            if (t != null)
                t.inverse(area);
        }
        // Locking runs even for a hidden layer, with a null area, so the tiles the view held are
        // unlocked and can reach the cache. It runs before the parent draws, so objects added
        // during loader.load are already in the layer when it paints.
        controller.lockTiles(view, area);
        super.draw(dst, view);
    }
}
