/*
 * Turns each LOADING event into a query window for the loader, converting manager Y to database Y;
 * SQL errors go to the tile, since tileChanged cannot throw them.
 */
package ilog.views.maps.format.oracle;

import ilog.views.IlvRect;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.TileEvent;
import ilog.views.tiling.TileListener;

import java.sql.SQLException;

/**
 * Gives the loader of an SDO layer the window of each tile about to be loaded, in database
 * coordinates (y negated).
 */
final class _SDOTileListener implements TileListener {
    private final IlvDefaultSDOTileLoader loader;
    /**
     * Reused for every event and filled in place by boundingBox.
     */
    private final IlvRect tileBox = new IlvRect();

    _SDOTileListener(IlvDefaultSDOTileLoader loader) throws SQLException {
        this.loader = loader;
    }

    public void tileChanged(TileEvent evt) {
        IlvTile tile = evt.getTile();
        if (evt.getType() != TileEvent.LOADING || tile == null)
            return;
        tile.boundingBox(tileBox);
        try {
            // Manager box (0, -50, 25, 10) gives the database window X 0 to 25 and Y 40 to 50.
            loader.setWindow(tileBox.x, -(tileBox.y + tileBox.height),
                             tileBox.x + tileBox.width, -tileBox.y);
        } catch (SQLException e) {
            tile.notifyError(e);
        }
    }
}
