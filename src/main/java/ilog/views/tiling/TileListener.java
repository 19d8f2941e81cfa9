/*
 * Callback through which a tile controller hands each TileEvent to its listeners.
 */
package ilog.views.tiling;

import java.util.EventListener;

/**
 * Receives the events of the tiles of a tile controller.
 */
public interface TileListener extends EventListener {

    void tileChanged(TileEvent event);
}
