/*
 * Batches tile load requests into one prepared query: each tile event of type 0 writes its cell
 * bounds into the next four parameters of the loader's statement. A batch is loaded through
 * loader.load(lastTile) once tileGroupingCount tiles are pending, or when an adjustment-end event
 * arrives with some pending. The listener drives the loader's shared loadEnabled, statement,
 * clipRects and clipBounds, enabling loading only around each load call. Layer dimension bounds
 * come from the loader's metadata, read in the constructor or on the first event after the
 * metadata appears.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvRect;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.TileEvent;
import ilog.views.tiling.TileListener;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

final class _8iTileListener implements TileListener {
    /**
     * Number of statement slots filled in the current batch, from 0 up to
     * loader.tileGroupingCount.
     */
    private short pendingCount = 0;
    private final IlvDefaultObjectSDOTileLoader loader;
    private IlvTile lastTile = null;
    private double originX = 0;
    private double originY = 0;
    private double tileWidth = 0;
    private double tileHeight  = 0;
    /**
     * Counts events since a batch sequence began; it returns to 0 only after an adjustment-end
     * load.
     */
    private long eventCount = 0;
    /**
     * Set while loader.load runs, so events arriving during a load neither start nor flush a
     * batch.
     */
    private boolean loading = false;
    private double cellMinX = 0;
    private double cellMaxY = 0;
    private double cellMaxX = 0;
    private double cellMinY = 0;
    private final IlvRect tileBox = new IlvRect();
    /**
     * Set after an error is reported to a tile, so that exactly the next event is ignored.
     */
    private boolean suppressNext = false;

    // extent of the layer dimensions
    private double dimMinX = 0;
    private double dimMinY = 0;
    private double dimMaxX = 0;
    private double dimMaxY = 0;

    private boolean needsDimensions = false;
    private boolean clipToDimensions = false;

    /**
     * Dimension elements 0 and 1 are taken as the x and y axes of the layer.
     */
    public _8iTileListener(IlvDefaultObjectSDOTileLoader loader) throws SQLException {
        this.loader = loader;
        Rectangle2D.Float tileOrig = this.loader.getTileOrigin();
        originX = tileOrig.x;
        originY = tileOrig.y;
        tileWidth = this.loader.tileWidth;
        tileHeight = this.loader.tileHeight;
        if(this.loader.layerMetaData != null) {
            IlvObjectSDODimElement[] dimElements =
                this.loader.layerMetaData.getDimElements();
            dimMinX = dimElements[0].getLowerBound();
            dimMaxX = dimElements[0].getUpperBound();
            dimMinY = dimElements[1].getLowerBound();
            dimMaxY = dimElements[1].getUpperBound();
        } else {
            needsDimensions = true;
        }
    }

    public void tileChanged(TileEvent evt) {
        if(suppressNext) {
            suppressNext = false;
            return;
        }
        if(needsDimensions && loader.layerMetaData != null) {
            IlvObjectSDODimElement[] dimElements =
                loader.layerMetaData.getDimElements();
            dimMinX = dimElements[0].getLowerBound();
            dimMaxX = dimElements[0].getUpperBound();
            dimMinY = dimElements[1].getLowerBound();
            dimMaxY = dimElements[1].getUpperBound();
            needsDimensions = false;
        }
        try {
            // At the start of a sequence, loading is disabled, the loader's query is built once if
            // needed, and the previous batch's tile is forgotten.
            if(eventCount == 0 && !loading) {
                loader.loadEnabled = false;
                if(loader.statement == null) {
                    loader.buildQuery();
                }
                lastTile = null;
            }
            ++eventCount;
            if(evt.isAdjustmentEnd() && !loading &&
               eventCount > 0) {
                // clear the unused query slots
                for(int i=pendingCount;i<loader.tileGroupingCount;i++) {
                    loader.statement.setDouble(i*4+1,0);
                    loader.statement.setDouble(i*4+2,0);
                    loader.statement.setDouble(i*4+3,0);
                    loader.statement.setDouble(i*4+4,0);
                }
                if(pendingCount == 0) {
                    loading = false;
                    return;
                }
                else {
                    pendingCount = 0;
                    if(lastTile != null) {
                        loader.loadEnabled = true;
                        loading = true;
                        try {
                            loader.load(lastTile);
                        } finally {
                            if(loader.clippingRequest) {
                                loader.clipRects.clear();
                                loader.clipBounds.reshape(0.0f,0.0f,0.0f,0.0f);
                            }
                            eventCount = 0;
                            loader.loadEnabled = false;
                            loading = false;
                        }
                    }
                    loader.loadEnabled = false;
                    loading = false;
                }
            }
            int tileType = evt.getType();
            if(tileType == 0) {
                IlvTile tile = evt.getTile();
                int col = tile.getColumn();
                int row = tile.getRow();

                // With origin (0, 0), tiles 10 by 10, column 2 and row 1, the cell spans x 20..30
                // and y -20..-10, as rows grow downward while y grows upward.
                cellMinX = originX + col * tileWidth;
                cellMaxY = -(originY + tileHeight * row);
                cellMaxX = cellMinX + tileWidth;
                cellMinY = cellMaxY - tileHeight;

                if(clipToDimensions) {
                    // Each edge outside the layer dimensions is pulled 1e-13 inside them.
                    if(cellMinX < dimMinX || cellMinX > dimMaxX) {
                        cellMinX = dimMinX + 1e-13;
                    }
                    if(cellMaxX < dimMinX || cellMaxX > dimMaxX) {
                        cellMaxX = dimMaxX - 1e-13;
                    }
                    if(cellMaxY < dimMinY || cellMaxY > dimMaxY) {
                        cellMaxY = dimMaxY - 1e-13;
                    }
                    if(cellMinY < dimMinY || cellMinY > dimMaxY) {
                        cellMinY = dimMinY + 1e-13;
                    }
                }
                // Slot i uses parameters 4i+1 to 4i+4, in the order minX, maxY, maxX, minY.
                loader.statement.setDouble(pendingCount*4 + 1, cellMinX);       
                loader.statement.setDouble(pendingCount*4 + 2, cellMaxY);       
                loader.statement.setDouble(pendingCount*4 + 3, cellMaxX);       
                loader.statement.setDouble(pendingCount*4 + 4, cellMinY);       
                ++pendingCount;
                lastTile = tile;
                if(loader.clippingRequest) {
                    tile.boundingBox(tileBox);
                    // A clone is stored because tileBox is reused on every event, while clipBounds
                    // accumulates the union of the batch's tiles.
                    loader.clipRects.add(tileBox.clone());
                    loader.clipBounds.add(tileBox);
                }
                // A full batch loads at once; the finally block resets the batch and clip state
                // even if the load throws.
                if(pendingCount == loader.tileGroupingCount) {
                    loader.loadEnabled = true;
                    loading = true;
                    try {
                        loader.load(lastTile);
                    } finally {
                        if(loader.clippingRequest) {
                            loader.clipRects.clear();
                            loader.clipBounds.reshape(0.0f,0.0f,0.0f,0.0f);
                        }
                        pendingCount = 0;
                        loader.loadEnabled = false;
                        loading = false;
                    }
                }
            }
        } catch (Exception e) {
            // A failure is reported to the event's tile; when the event has no tile, to the tile
            // whose batch was loading.
            IlvTile tile = evt.getTile() != null ? evt.getTile() : lastTile;
            // With no tile to report to, the error is dropped and the next event is not
            // suppressed.
            if(tile != null) {
                suppressNext = true;
                tile.notifyError(e);
            }
        }
    }
}
