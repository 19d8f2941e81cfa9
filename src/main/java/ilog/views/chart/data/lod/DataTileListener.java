/*
 * Called synchronously by the controller for each state change of any of its tiles.
 */
package ilog.views.chart.data.lod;

import java.util.EventListener;

/**
 * Receives the state changes of the tiles of a controller.
 */
public interface DataTileListener extends EventListener {
    void dataTileChanged(DataTileEvent e);
}
