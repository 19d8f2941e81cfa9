/*
 * Loads DTED elevation cells as map tiles on demand, one tile per whole degree of longitude and
 * latitude, from either a local directory or a remote URL. The tile controller calls the inner
 * loader for each tile. The loader turns the tile's column and row into a longitude and latitude,
 * builds a relative file name with getFileName, and opens it with IlvDTEDReader. It then renders
 * the single raster feature with the layer's raster renderer. The letter case of file names is
 * held in lowerCaseNames, which is detected from the directory listing or worked out lazily for
 * URLs. All instances share one static tile cache.
 */
package ilog.views.maps.format.dted;

import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.rendering.IlvDefaultRasterRenderer;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTileLoader;
import ilog.views.tiling.IlvTiledLayer;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * This class allows to load a DTED layer.
 */
public class IlvDTEDLayer extends IlvTiledLayer {
    /**
     * Always 0 or 1 after construction. It becomes the last character of the file extension.
     */
    private int dtedLevel = 0;
    private String directoryName = null;
    private URL url = null;
    private IlvFeatureRenderer rasterRenderer = null;
    /**
     * Created lazily and shared by every DTED layer, so tiles from all layers compete for the same
     * cache.
     */
    private static IlvDefaultTileCache sharedTileCache = null;
    /**
     * TRUE for lower-case file names, FALSE for upper-case names, and null when unknown.
     * getFileName treats null as lower-case.
     */
    private Boolean lowerCaseNames = null;
    /**
     * Written by the loader before each open attempt. On a URL that fails with both letter cases
     * it is set to null.
     */
    private String  currentFileName = "";

    /**
     * The constructor specifies the directory name and the level.
     * The level can be 0 or 1. It is used as the last character of the
     * file extension (".DT0" or ".DT1").
     * @param dirName The name of the directory
     * @param level The level
     * @see IlvDTEDLayer#getSharedTileCache
     */
    public IlvDTEDLayer(String dirName, int level) {
        // The super call needs the cache before any instance field exists, which is why
        // getSharedTileCache is static.
        super(new IlvRect(0,0,1,1),
              getSharedTileCache());
        getTileController().setTileLoader(new DTEDTileLoader());
        directoryName = dirName;
        // Clamps the level: 5 becomes 1, and -2 or 0 becomes 0.
        if (level >= 1)
            dtedLevel = 1;
        else dtedLevel = 0;
        // Must run after directoryName is set, since it lists that directory.
        detectNameCase();
        rasterRenderer = getRasterRenderer();
    }

    /**
     * This constructor specifies the remote directory and the level. It will
     * load the DTED files relative to this remote location.
     * The level can be 0 or 1. It is used as the last character of the
     * file extension (".DT0" or ".DT1").
     * @param location The load location
     * @param level The level
     * @see IlvDTEDLayer#getSharedTileCache
     */
    public IlvDTEDLayer(URL location, int level) {
        super(new IlvRect(0,0,1,1),
              getSharedTileCache());
        getTileController().setTileLoader(new DTEDTileLoader());
        url = location;
        if (level >= 1)
            dtedLevel = 1;
        else dtedLevel = 0;
        // There is no directory to list here, so lowerCaseNames stays null until the loader's
        // first URL attempt decides the case.
        rasterRenderer = getRasterRenderer();
    }

    /**
     * This constructor loads the DTED layer from an input stream.
     * @param    input    The input stream to load the layer from.
     * @throws   IlvReadFileException If the read operation fails.
     */
    public IlvDTEDLayer(IlvInputStream input) throws IlvReadFileException {
        super(input);
        lowerCaseNames = null;
        // Reads the fields that write stores, under the same names.
        dtedLevel = input.readInt("dtedLevel");
        try {
            // write stores an empty string for a missing URL, and building a URL from it throws
            // here, so url returns to null.
            url = new URL(input.readString("url"));
        } catch (Exception exc) {
            url = null;
        }
        directoryName = input.readString("dirName");
        // An empty name is the marker write uses for null, so it is turned back into null and no
        // listing is tried.
        if (directoryName.equals("")) {
            directoryName = null;
        }
        else detectNameCase();
        try {
            // write skips a renderer that is not persistent, so a missing field falls back to the
            // default raster renderer.
            rasterRenderer = (IlvFeatureRenderer)input.readPersistentObject("Renderer");
        } catch (IlvFieldNotFoundException exc) {
            rasterRenderer = getRasterRenderer();
        }
        // The loader is not persistent, so it is recreated here rather than read from the stream.
        getTileController().setTileLoader(new DTEDTileLoader());
    }

    private static IlvTileCache getSharedTileCache() {
        if (sharedTileCache == null)
            sharedTileCache = new IlvDefaultTileCache(8);
        return sharedTileCache;
    }

    /**
     * Only the first entry of the listing decides the case, for example "w003" gives TRUE and
     * "W003" gives FALSE. An empty, missing or unreadable directory leaves the value unchanged.
     */
    private void detectNameCase() {
        if (directoryName != null) {
            File dir = new File(directoryName);
            String[] fileList = dir.list();
            if (fileList != null && fileList.length != 0) {
                char first = fileList[0].charAt(0);
                if (Character.isLowerCase(first))
                    lowerCaseNames = Boolean.TRUE;
                else lowerCaseNames = Boolean.FALSE;
            }
        }
    }

    /**
     * Writes the layer to an output stream.
     * @param    output    The output stream to write the layer to.
     * @throws   IOException
     */
    public void write(IlvOutputStream output) throws IOException {
        // The superclass state is written first, then the fields that the stream constructor reads
        // back.
        super.write(output);
        output.write("dtedLevel", dtedLevel);
        if (url != null)
            output.write("url", url.toString());
        else output.write("url", "");
        if (directoryName != null)
            output.write("dirName", directoryName);
        else output.write("dirName", "");
        if (rasterRenderer != null)
            if (rasterRenderer.isPersistent())
                output.write("Renderer", rasterRenderer);
    }

    /**
     * Specifies the renderer for the raster.
     * @param renderer The renderer
     */
    public void setRasterRenderer(IlvFeatureRenderer renderer) {
        rasterRenderer = renderer;
    }

    /**
     * Returns the renderer for the raster.
     */
    public IlvFeatureRenderer getRasterRenderer() {
        // Lazily creates a default renderer, so the constructors that call this always end with a
        // non-null renderer.
        if (rasterRenderer == null)
            rasterRenderer = new IlvDefaultRasterRenderer();
        return rasterRenderer;
    }

    /**
	 * Returns the file name that contains the DTED data for the passed longitude and latitude.
	 */
    public String getFileName(int latitude, int longitude) {
        // Builds "<lon dir>/<lat file>". Longitude is a hemisphere letter plus three digits, and
        // latitude is a letter plus two digits and the extension. For example, latitude 45 and
        // longitude -3 at level 0 give "w003/n45.dt0" when the case is lower or unknown, and
        // "W003/N45.DT0" for upper case. Zero counts as east and north, for example "e000/n00".
        String result = "";
        if (longitude < 0) {
            int l = -longitude;
            // This is true only for FALSE, so an unknown case produces lower-case names.
            if (lowerCaseNames != Boolean.TRUE && lowerCaseNames != null)
                result += "W";
            else result += "w";
            if (l < 10) {
                result += "00";
            }
            else {
                if (l < 100) {
                    result += "0";
                }
            }
            result += l;
        }
        else {
            if (lowerCaseNames != Boolean.TRUE && lowerCaseNames != null)
                result += "E";
            else result += "e";
            if (longitude < 10) {
                result += "00";
            }
            else {
                if (longitude < 100) {
                    result += "0";
                }
            }
            result += longitude;
        }
        if (latitude < 0) {
            int l = Math.abs(latitude);
            if (lowerCaseNames != Boolean.TRUE && lowerCaseNames != null) {
                result += "/S";
                if (l < 10) {
                    result += "0";
                }
                result += l + ".DT" + dtedLevel;
            }
            else {
                result += "/s";
                if (l < 10) {
                    result += "0";
                }
                result += l + ".dt" + dtedLevel;
            }
        }
        else {
            if (lowerCaseNames != Boolean.TRUE && lowerCaseNames != null) {
                result += "/N";
                if (latitude < 10)
                    result += "0";
                result += latitude + ".DT" + dtedLevel;
            }
            else {
                result += "/n";
                if (latitude < 10)
                    result += "0";
                result += latitude + ".dt" + dtedLevel;
            }
        }

        return result;
    }

    /**
     * Loads and releases tile contents for the tile controller. It reads the enclosing layer's
     * directory, URL, renderer and case fields.
     */
    final class DTEDTileLoader implements IlvTileLoader {
        public void load(IlvTile tile) throws Exception{
            int x = tile.getColumn();
            // Rows run opposite to latitude and are shifted by one. Row -46 gives latitude 45, and
            // row 0 gives latitude -1.
            int y = -tile.getRow()-1;
            // Values of exactly ±180 or ±90 still pass and produce file names. Tiles outside the
            // range stay empty and are never marked complete.
            if (Math.abs(x) > 180 || Math.abs(y) > 90) {
                // outside the valid longitude/latitude range
                return;
            }
            else {
                IlvDTEDReader reader = null;
                // The name is computed with the current case guess. For URLs it may be recomputed
                // after a failure.
                currentFileName = getFileName(y, x);
                if (directoryName != null) {
                    try {
                        reader = new IlvDTEDReader(directoryName + "/" + currentFileName);
                    } catch (Exception e) {
                        tile.notifyError(e);
                    }
                } else {
                    if (url != null) {
                        String fileName = url.getFile() + "/" + currentFileName;
                        try {
                            // The relative name is appended to the URL's path, keeping its
                            // protocol, host and port.
                            reader = new IlvDTEDReader(new URL(url.getProtocol(), url.getHost(), url.getPort(), fileName));
                            // A successful first attempt with an unknown case fixes the case as
                            // lower for all later tiles.
                            if (reader != null && lowerCaseNames == null)
                                lowerCaseNames = Boolean.TRUE;
                        } catch (Exception e) {
                            tile.notifyError(e);
                        }
                        // lower-case names failed: retry with upper-case names
                        if (lowerCaseNames == null) {
                            // The case is still unknown only when the first attempt threw, so the
                            // same cell is tried again with upper-case names.
                            lowerCaseNames = Boolean.FALSE;
                            currentFileName = getFileName(y, x);
                            fileName = url.getFile() + "/" + currentFileName;
                            try {
                                reader = new IlvDTEDReader(new URL(url.getProtocol(), url.getHost(), url.getPort(), fileName));
                                if (reader == null)
                                    currentFileName = null;
                            } catch (Exception e) {
                                // Both letter cases failed, so the case goes back to unknown and
                                // the next tile tries lower case first again.
                                currentFileName = null;
                                lowerCaseNames = null;
                            }
                        }
                    }
                }
                // When no reader could be opened, the error has already been reported and the tile
                // is left without loadComplete.
                if (reader != null) {
                    IlvManager manager = tile.getController().getManager();
                    IlvRect r = new IlvRect();
                    tile.boundingBox(r);
                    IlvMapFeature feature = reader.getNextFeature();
                    try {
                        // The DTED file holds one raster feature. It is drawn with a
                        // transformation created from two null coordinate systems.
                        tile.addObject(rasterRenderer.makeGraphic(
                                           feature,
                                           IlvCoordinateTransformation
                                           .CreateTransformation(null, null)),
                                       null);
                    } catch (IlvProjectionException e) {
                        tile.notifyError(e);
                    }
                    // Closes the file or stream once the single feature is rendered.
                    reader.dispose();
                    tile.loadComplete();
                    manager.invalidateRegion(r);
                }
            }
        }

        /**
         * Removes every object from the tile and repaints its bounding box. The box is taken
         * before deletion.
         */
        public void release(IlvTile tile) {
            IlvManager manager = tile.getController().getManager();
            IlvRect r = new IlvRect();
            tile.boundingBox(r);
            tile.deleteAll();
            manager.invalidateRegion(r);
        }

        /**
         * Not saved with the layer. The stream constructor installs a fresh loader instead.
         */
        public boolean isPersistent() {
            return false;
        }

        public void write(IlvOutputStream os) {
        }
    }
}
