/*
 * Displays one CADRG coverage as a tiled layer in which each tile corresponds to one frame of the
 * coverage. The constructors size the tile grid from the coverage corners and install a tile
 * loader. On demand, that loader reads a frame's image features and passes them through the image
 * renderer, adding the resulting graphics to the tile. A visibility filter hides the layer when a
 * tile would be drawn too small. When saved, the layer stores only the table-of-contents source
 * and the coverage index; the stream constructor reopens that table through a static list of
 * readers shared by all layers.
 */
package ilog.views.maps.format.cadrg;

import ilog.views.IlvLayerVisibilityFilter;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.projection.IlvGeographicProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTileLoader;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * The <code>IlvCADRGLayer</code> class is a layer that handles a Compressed ARC
 * Digitized Raster Graphic (CADRG) archive file.
 * <p>
 * To create a <code>IlvCADRGLayer</code>, you should have previously loaded a
 * <code>.TOC</code> file with an <code>IlvCADRGTocReader</code>, which gives
 * the list of coverages of the archive. Each layer displays one
 * <code>IlvCADRGCoverage</code>.
 */
public class IlvCADRGLayer
    extends IlvTiledLayer
{
    //---------------------
    // Properties
    //---------------------
    private IlvCADRGCoverage coverage;
    /**
     * Passed to each frame reader when a tile is loaded, so changing it affects only tiles loaded
     * afterwards.
     */
    private boolean transparencyEnabled = false;
    /**
     * Stays null until it is requested or read from a stream; getImageRenderer then creates the
     * default.
     */
    private IlvFeatureRenderer imageRenderer = null;
    /**
     * Shared by every layer built with the one-argument constructor, and created lazily in
     * getDefaultTileCache.
     */
    private static IlvDefaultTileCache tileCache = null;
    /**
     * Holds readers already opened by openTocReader, matched by their source string; every tile
     * load empties it through resetTocReaders.
     */
    private static Vector tocReaders = new Vector();

    /**
     * Constructor
     */
    public IlvCADRGLayer(IlvCADRGCoverage coverage) {
    	// computeBounds is static because the superclass needs the first tile's rectangle before
    	// the coverage field is set; fitTileSize then extends the controller to the whole
    	// coverage.
    	super(computeBounds(coverage), getDefaultTileCache());
	this.coverage = coverage;
	fitTileSize(coverage);
        getTileController().setTileLoader(new CADRGTileLoader());
	addVisibilityFilter(new CADRGVisibilityFilter());
    }

    /**
     * Constructor that lets you specify a cache controller
     */
    public IlvCADRGLayer(IlvCADRGCoverage coverage,
			 IlvTileCache cache)
    {
    	// Same setup as the one-argument constructor, except that tiles go to the given cache
    	// instead of the shared one.
    	super(computeBounds(coverage), cache);
	this.coverage = coverage;
	fitTileSize(coverage);
        getTileController().setTileLoader(new CADRGTileLoader());
	addVisibilityFilter(new CADRGVisibilityFilter());
    }
    
    public IlvCADRGLayer(IlvInputStream inputStream)
	throws IlvReadFileException
    {
	// The fields below are read in the same order and under the same names that write() stores
	// them, so a change on one side needs the same change on the other.
	super(inputStream);
	this.transparencyEnabled = inputStream.readBoolean("transparency");
	boolean url = inputStream.readBoolean("url");
	String tocFile = inputStream.readString("cadrgTableOfContent");
	int zone = inputStream.readInt("coverageIndex");
	try {
	    // Reuses a reader already opened for the same source; otherwise it opens the file or the
	    // URL, as the url flag says.
	    IlvCADRGTocReader tocReader = openTocReader(tocFile, url);
	    IlvCADRGCoverage[] coverages = tocReader.getCoverages();
	    // The index comes from the stream, so it is checked against the coverages actually
	    // present; the IOException is rethrown below as an IlvReadFileException.
	    if (zone < 0 || zone >= coverages.length)
		throw new IOException("invalid coverage index: " + zone);
	    coverage = coverages[zone];
	    getTileController().setTileLoader(new CADRGTileLoader());
	    addVisibilityFilter(new CADRGVisibilityFilter());
	} catch (IOException e) {
	    throw new IlvReadFileException(e.getMessage());
	}
	// The renderer field is optional because write() stores it only when it is persistent; if it
	// is absent, the default renderer is created on demand.
	try {
	    imageRenderer = 
		(IlvFeatureRenderer)
		inputStream.readPersistentObject("imageRenderer");
	} catch (IlvFieldNotFoundException e) {
	    imageRenderer = null;
	}
    }
    //---------------------
    // Accessors
    //---------------------

    /**
     * Use this method to turn on or off the transparency mode during
     * rendering.
     */
    public void setTransparencyEnabled(boolean enabled) {
        transparencyEnabled = enabled;
    }

    /**
     * Checks whether this layer is in transparency mode or not.
     */
    public boolean isTransparencyEnabled() {
        return transparencyEnabled;
    }

    /**
     * Sets the feature renderer used by this layer to display its images.
     */
    public void setImageRenderer(IlvFeatureRenderer renderer) {
        this.imageRenderer = renderer;
    }

    /**
     * Returns the feature renderer used by this layer to display its images.
     * The default renderer is a default image renderer created by the layer.
     */
    public IlvFeatureRenderer getImageRenderer() {
        // Created on first use, so a layer read from a stream without a renderer still gets one.
        if (imageRenderer == null) {
            imageRenderer = new IlvDefaultImageRenderer();
        }
        return imageRenderer;
    }

    //---------------------
    // Internal Methods
    //---------------------

    /** Sets the size of the tile controller of the layer to fit the Coverage */
    private void fitTileSize(IlvCADRGCoverage coverage) {
	IlvCoordinate ulc = coverage.getUpperLeftCorner();
	IlvCoordinate lrc = coverage.getLowerRightCorner();
        // Y is negated and the height is ulc.y minus lrc.y; for example, corners (10, 50) and (20,
        // 40) give x 10, y -50, width 10 and height 10.
        IlvRect rect = new IlvRect((float)ulc.x,-(float)ulc.y,
				   (float)(lrc.x-ulc.x), (float)(ulc.y-lrc.y));
	getTileController().setSize(rect);
    }

    /** Computes the rectangle of the first tile of a CADRG Coverage */
    private static IlvRect computeBounds(IlvCADRGCoverage coverage) {
	// Takes the tile size from the frame at row 0, column 0. If that frame is absent, the coverage
	// extent is split evenly by columns and rows; for example, corners (0, 60) and (40, 40) with 4
	// columns and 2 rows give a 10 by 10 tile at (0, -60). Null is returned when either corner is
	// missing.
	IlvCADRGFrame lastFrame = coverage.getFrame(0, 0);
	if(lastFrame == null) {
	    IlvCoordinate ulc = coverage.getUpperLeftCorner();
	    IlvCoordinate lrc = coverage.getLowerRightCorner();
	    if(ulc == null || lrc == null) return null;

	    double xSize = (lrc.x-ulc.x)/coverage.getColumns();
	    double ySize = (ulc.y-lrc.y)/coverage.getRows();
	    return new IlvRect((float)ulc.x,-(float)ulc.y,
			       (float)xSize,(float)ySize);
	}

        IlvCoordinate ulc = lastFrame.getUpperLeftCorner();
        IlvCoordinate lrc = lastFrame.getLowerRightCorner();
	return new IlvRect((float)ulc.x,-(float)ulc.y,
			   (float)(lrc.x-ulc.x), (float)(ulc.y-lrc.y));
    }

    /** Returns an already opened TocReader for the file, or opens a new one */
    private static IlvCADRGTocReader openTocReader(String file,
						   boolean url)
	throws IOException
    {
	IlvCADRGTocReader tocReader = null;
	// After this loop, tocReader holds either the match or the last element, so the condition
	// below checks the source again before reusing it.
	for (int i=0; i<tocReaders.size(); i++) {
	    tocReader = (IlvCADRGTocReader)tocReaders.elementAt(i);
	    if (tocReader.source.equals(file))
		break;
	}

	if(tocReader == null || !tocReader.source.equals(file)) {
	    // We need to open the file...
	    if (url) {
		URL u = new URL(file);
		tocReader = new IlvCADRGTocReader(u);
	    } else {
		tocReader = new IlvCADRGTocReader(file);
	    }
	    // Cached so that later layers reading the same table share one reader and its coverage
	    // objects.
	    tocReaders.addElement(tocReader);
	}
	return tocReader;
    }

    private static void clearTocReaders() {
	tocReaders.setSize(0);
    }

    //---------------------
    // Public Method
    //---------------------



    public float getPreferredScale() {
	// Only the x-width of frame (0,0) affects the result: p2 is the centre point shifted by that
	// width, so p2.x minus point.x equals lrc.x minus ulc.x.
	Rectangle2D.Float r = getSize();
	IlvCoordinate point = 
	    new IlvCoordinate(r.x + r.width/2, r.y + r.height/2);
 	IlvCADRGFrame frame = coverage.getFrame(0, 0);

	// Without a frame at the origin no width is available, so a scale of 1 is returned.
	if(frame == null) return 1f;
        IlvCoordinate ulc = frame.getUpperLeftCorner();
        IlvCoordinate lrc = frame.getLowerRightCorner();
	IlvCoordinate p2 = new IlvCoordinate(point.x + lrc.x - ulc.x, point.y);
	// 1536 divided by the frame width in world units. Below, this is multiplied by the screen's
	// millimetres per pixel, divided by 1000 and converted from meters into the geographic
	// projection's unit.
	float scaleWorld = (float) Math.abs(1536/(p2.x-point.x));
	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	// Millimetres per pixel are averaged over height and width to give a single screen factor.
	Dimension sizeMM = IlvScaleController.GetScreenSizeMM();
	float scaleScreen = 
	    (sizeMM.height/(float)size.height+
	     sizeMM.width/(float)size.width)/2;
	float scale = scaleWorld*scaleScreen;
	return (float)
	    new IlvGeographicProjection().getUnit().fromMeters(scale/1000);
    }

    /**
     * Writes this CADRGLayer.
     */
    public void write(IlvOutputStream output) throws IOException {
        super.write(output);
        output.write("transparency", transparencyEnabled);
        // The coverage itself is not stored; the stream constructor rebuilds it from the remote
        // flag, the table path and the zone.
        output.write("url", coverage.isRemote());
        output.write("cadrgTableOfContent", coverage.tocPath);
        output.write("coverageIndex", coverage.zone); 
        // A non-persistent renderer is left out, so a reloaded layer falls back to the default
        // renderer.
        if (imageRenderer != null && imageRenderer.isPersistent())
            output.write("imageRenderer", imageRenderer);
    }

    private static IlvTileCache getDefaultTileCache() {
	if(tileCache == null) {
	    tileCache = new IlvDefaultTileCache(1);
	}
	return tileCache;
    }
    final class CADRGTileLoader implements IlvTileLoader {
	private final IlvCADRGLayer layer;

	CADRGTileLoader () {
	    layer = IlvCADRGLayer.this;
	}

	public void load(IlvTile tile) throws Exception {
	    // Empties the shared reader list before every load, so a later openTocReader call for the
	    // same source opens a fresh reader.
	    layer.resetTocReaders();
	    int col = tile.getColumn();
	    // Tile rows and coverage rows run in opposite directions: with 4 coverage rows, tile row 0
	    // reads coverage row 3 and tile row 3 reads row 0.
	    int row = layer.getCoverage(layer).getRows() - tile.getRow() - 1;
	    IlvCADRGFrame frame = 
		layer.getCoverage(layer).getFrame(row, col);
	    // A grid position without a frame gives an empty tile, which is still marked complete
	    // below.
	    if(frame != null) {
		IlvCADRGFrameReader fr = null;
		try {
		    fr = frame.makeReader(layer.isTransparent(layer));
		} catch(FileNotFoundException e){
		    tile.notifyError(e);
		    tile.loadComplete();
		    return;
		}
		IlvFeatureRenderer renderer = layer.getImageRenderer();
	
		// Each feature becomes a graphic through a transformation created from null source and
		// target systems. A projection failure on one feature is reported on the tile, and the
		// remaining features are still read.
		IlvMapFeature feature = fr.getNextFeature();
		while(feature != null) {
		    try {
			tile.addObject(renderer.makeGraphic(feature, 
				  	   IlvCoordinateTransformation
					   .CreateTransformation(null,null)),
					   null);
		    } catch (IlvProjectionException e) {
			tile.notifyError(e);
		    }
		    
		    feature = fr.getNextFeature();
		}
		fr.dispose();
	    }
	    // The bounding box is taken after the graphics are added, so the invalidated region covers
	    // them.
	    IlvManager mgr = tile.getController().getManager();
	    IlvRect bbox = new IlvRect();
	    tile.boundingBox(bbox);
	    tile.loadComplete();
	    mgr.invalidateRegion(bbox);
	}
	
	public void release(IlvTile tile) {
	    IlvManager mgr = tile.getController().getManager();
	    IlvRect bbox = new IlvRect();
	    tile.boundingBox(bbox);
	    // The bounds are captured before deleteAll, so the region that held the graphics is
	    // repainted.
	    tile.deleteAll();
	    mgr.invalidateRegion(bbox);
	}

	/**
	 * Not persistent: the stream constructor installs a new loader instead of reading one.
	 */
	public boolean isPersistent() {
	    return false;
	}

	public void write(IlvOutputStream str) {
	}
    }

    final class CADRGVisibilityFilter extends IlvLayerVisibilityFilter {
        private final IlvCADRGLayer layer;

	CADRGVisibilityFilter () {
	    layer = IlvCADRGLayer.this;
	}
	public boolean isVisible(IlvManagerLayer mgrLayer, IlvManagerView view) {
	    IlvTransformer t = view.getTransformer();
	    // With no transformer, the layer is always shown.
	    if(t == null) {
		return true;
	    } else {
		IlvRect r = layer.getTileController().getTileOrigin();
		if(r == null) {
		    return true;
		}
		// The tile origin is transformed into view coordinates; if a tile would be narrower or
		// shorter than 20 pixels, the whole layer is hidden.
		t.apply(r);
		if(r.width < 20 || r.height < 20) {
		    return false;
		} else {
		    return true;
		}
	    }

	}

	/**
	 * Not saved, since every constructor adds a new filter.
	 */
	public boolean isPersistent() {
	    return false;
	}
    }

    static void resetTocReaders() { clearTocReaders(); }
    /**
     * Static accessors that the inner loader calls with its own layer as the argument.
     */
    static IlvCADRGCoverage getCoverage(IlvCADRGLayer l) {
	return l.coverage;
    }
    static boolean isTransparent(IlvCADRGLayer l) {
	return l.transparencyEnabled;
    }
}
