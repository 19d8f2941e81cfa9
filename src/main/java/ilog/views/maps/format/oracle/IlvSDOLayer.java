package ilog.views.maps.format.oracle;

import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTileController;
import ilog.views.tiling.IlvTileLoader;
import ilog.views.tiling.IlvTileLockFilter;
import ilog.views.tiling.IlvTiledLayer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A tiled layer to access spatial data stored in an Oracle database, loading
 * on demand only the portions of the data set needed for each tile.
 * @see IlvSDOTileLoader
 * @see IlvSDOFeatureIterator
 */
public class IlvSDOLayer
    extends IlvTiledLayer
{
    private IlvSDOConnection        connection = null;
    private IlvFeatureRenderer      featureRenderer = null;
    
    /**
     * Creates a new SDO layer.
     * @param connection the Spatial Connection to use.
     * @param tableName the name of the table to use in the layer.
     */
    public IlvSDOLayer(IlvSDOConnection connection, String tableName) throws SQLException
    {
	this(connection, tableName, IlvDefaultTileCache.GetDefaultCache());
    }
    
    /**
     * Creates a new SDO layer.
     * @param connection the Spatial Connection to use.
     * @param tableName the name of the table to use in the layer.
     * @param cache the tile cache to use in the layer.
     */
    public IlvSDOLayer(IlvSDOConnection connection, 
		       String tableName, IlvTileCache cache) throws SQLException
    {
	this(connection,new IlvDefaultSDOTileLoader(connection,tableName),cache);
    }
    
    /**
     * Creates a new SDO layer.
     * @param connection the Spatial Connection to use.
     * @param loader the tile loader to use in the layer.
     * @param cache the tile cache to use in the layer.
     */
    public IlvSDOLayer(IlvSDOConnection connection, IlvSDOTileLoader loader, IlvTileCache cache)
	throws SQLException
    {
	// The base class needs the loader's tile origin before anything else is set up.
	super(loader.getTileOrigin(),cache);
	this.connection = connection;
	setSize(loader.getSize());
	setTileLoader(loader);
	// The tile listener is attached only for the default loader type.
	if (loader instanceof IlvDefaultSDOTileLoader) {
	    _SDOTileListener listener = new _SDOTileListener((IlvDefaultSDOTileLoader)getTileLoader());
	    getTileController().addTileListener(listener);
	}
    }
    
    /** 
     * Reads the layer from the given input stream.
     */
    public IlvSDOLayer(IlvInputStream stream)
	throws IlvReadFileException
    {
	// The origin is applied later, once the connection is known to be live.
	super((IlvRect)null, // Set later from the tile loader
	      ((IlvTileCache)stream.readPersistentObject("cache")));
	IlvTileLoader loader = (IlvTileLoader)stream.readPersistentObject("sdoTileLoader");
	try {
	    if (loader instanceof IlvDefaultSDOTileLoader) {
		_SDOTileListener listener = new _SDOTileListener((IlvDefaultSDOTileLoader)loader);
		getTileController().addTileListener(listener);
	    }
	}
	catch (SQLException sqle) {
	    throw new IlvReadFileException(sqle.getMessage());
	}
	
	// Set the tile loader
	setTileLoader(loader);
	// Set the size
	try { setSize(getSDOTileLoader().getSize()); } catch (SQLException e) {}
	// lock filter
	try {
	    // The lock filter and renderer are optional because write stores them only when
	    // persistent.
	    getTileController().setLockFilter((IlvTileLockFilter)stream.readPersistentObject("lockFilter"));
	} catch (IlvFieldNotFoundException e) {}
	// renderer
	try {
	    featureRenderer = (IlvFeatureRenderer)stream.readPersistentObject("renderer");
	} catch (IlvFieldNotFoundException e) {} 

	connection = (IlvSDOConnection)stream.readPersistentObject("connection");
	try {
	    // The observer resets size and origin whenever the connection is restored later.
	    connection.addConnectionObserver(new _ConnectionObserver());
	    // If the connection is already live, the restore work is done at once rather than waiting
	    // for the observer.
	    if (connection.getConnection() != null) {
		getSDOTileLoader().connectionRestored();
		// reset origin
		setSize(getSDOTileLoader().getSize());
		applyTileOrigin(getSDOTileLoader().getTileOrigin());
	    }
	}
	catch (SQLException sqle) {
	    throw new IlvReadFileException("SQL: "+sqle.getMessage());
	}
	
    }
    
    // Persistency
    public void write(IlvOutputStream stream) throws IOException
    {
	IlvTileController tc = getTileController();
	stream.write("cache",tc.getCache());
	stream.write("sdoTileLoader",tc.getTileLoader());
	// Non-persistent lock filters and renderers are skipped; the reading constructor tolerates
	// their absence.
	if (tc.getLockFilter() != null && tc.getLockFilter().isPersistent())
	    stream.write("lockFilter",tc.getLockFilter());
	if (featureRenderer != null && featureRenderer.isPersistent()) 
	    stream.write("renderer", featureRenderer);
	stream.write("connection",connection);
    }
    
    private void applyTileOrigin(IlvRect tileOrigin) {
	initTileOrigin(tileOrigin);
    }
    
    /**
     * Sets the feature renderer for this layer.
     */
    public void setFeatureRenderer(final IlvFeatureRenderer renderer)
    {
	this.featureRenderer = renderer;
    }
    
    /**
     * Returns the feature renderer for this layer.
     */
    public IlvFeatureRenderer getFeatureRenderer()
    {
	// A default renderer is created lazily, so this getter never returns null.
	if (featureRenderer == null)
	    featureRenderer = new IlvDefaultFeatureRenderer();
	return featureRenderer;
    }
    
    /**
     * Returns the spatial connection for this layer.
     */
    public IlvSDOConnection getConnection()
    {
	return connection;
    }
    
    final IlvSDOTileLoader getSDOTileLoader() {
	return (IlvSDOTileLoader)getTileLoader();
    }
    
    final class _ConnectionObserver implements ConnectionObserver
    {
	public void connectionUpdate(IlvSDOConnection connection,
				     int updateFlag) throws SQLException {
	    // 1: the connection has been restored
	    if (updateFlag == 1) {
		// Other update flags are ignored.
		getSDOTileLoader().connectionRestored();
		// reset origin
		setSize(getSDOTileLoader().getSize());
		applyTileOrigin(getSDOTileLoader().getTileOrigin());
	    }
	    
	}
    }

    /**
     * Gives package code access to the private applyTileOrigin.
     */
    static void applyTileOriginTo(IlvSDOLayer layer, IlvRect tileOrigin) {
	layer.applyTileOrigin(tileOrigin);
    }
}
