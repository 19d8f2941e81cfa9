/*
 * Serves a tiled map layer from a shapefile by reading only the records that a spatial index
 * assigns to each tile. Either constructor stores the file names and then calls loadIndex, which
 * opens the spatial index for the loader's lifetime and reads the layer's corners from the .shx
 * header. For each tile, getFeatureIterator takes the record ids for the tile's column and row,
 * opens a new IlvShapeFileReader, and wraps both in SHPTileReader. That iterator reads each id by
 * random access through the .shx index. write and the stream constructor persist the file names,
 * with the DBF name and string encoding optional.
 */
package ilog.views.maps.format.shapefile;

import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapTileLoader;
import ilog.views.maps.internalutil.LODResolver;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.tiling.IlvTile;

import java.io.IOException;
import java.net.URL;

/**
 * Loads the shapes of a shapefile  (see the Shape file format description)
 * as a layer.
 */
public class IlvShapeFileTileLoader
    extends IlvMapTileLoader
{
    private String				shpFilename;
    private String				shxFilename;
    private String				dbfFilename;
    private String				indexFilename;
    private String              stringEncoding    = null;
    private IlvCoordinateSystem coordinateSystem  = null;
    /**
     * Filled by loadIndex with copies of the .shx header corners, and stay null only if the index
     * returns no corner.
     */
    private IlvCoordinate       upperLeft		= null;
    private IlvCoordinate       lowerRight	= null;

    private IlvShapeSpatialIndex	spatialIndex	= null;

    /**
     * Set only by the stream constructor and null otherwise. loadIndex and getReader resolve every
     * file name against it.
     */
    private URL documentBase = null;

    /**
     * Create a new IlvMapTileLoader instance for reading a shapefile.
     * @param shpFilename the shapefile data
     * @param dbfFilename the attributes file.
     * @param shxFilename the shapefile index  (see the Shape file format description)
     * @param indexFilename the spatial index.
     * @exception IOException if an I/O error occurs.
     */
    public IlvShapeFileTileLoader (String shpFilename,
                                   String dbfFilename,
                                   String shxFilename,
                                   String indexFilename)
	throws IOException {
	this.shpFilename	   = shpFilename;
	this.shxFilename	   = shxFilename;
	this.dbfFilename	   = dbfFilename;
	this.indexFilename     = indexFilename;
	this.stringEncoding    = null;
	loadIndex();
    }

    /**
     * Constructor used by <code>IlvInputStream</code>, allowing to restore
     * an <code>IlvShapeFileTileLoader</code>.
     * @param stream The input stream.
     * @exception IlvReadFileException if a stream error occurs.
     * @exception IOException if an I/O error occurs.
     */
    public IlvShapeFileTileLoader (IlvInputStream stream)
	throws IlvReadFileException, IOException {
	super(stream);
	// This must be assigned before loadIndex runs at the end of the constructor, because loadIndex
	// resolves the index file names against it.
	documentBase = stream.getDocumentBase();
        
	shpFilename	= stream.readString("shpFilename");
	shxFilename	= stream.readString("shxFilename");

	// The field is optional because write omits it for a layer without attributes. A missing field
	// restores null, and getReader then opens no DBF file.
	try {
	    dbfFilename = stream.readString("dbfFilename");
	} catch (IlvFieldNotFoundException ex) {
	    // This is that case where a shapefile has no attributes.
	    dbfFilename = null;
	}

	indexFilename	= stream.readString("indexFilename");

	// Like dbfFilename, the encoding is written only when set, so an absent field means null.
	try {
	    stringEncoding=stream.readString("stringEncoding");
	} catch (IlvFieldNotFoundException ex) {
	    // The stream holds no string encoding.
	    stringEncoding = null;
	}
	loadIndex();
    }

    /**
     * Writes this loader to the stream out.
     * @param out The output stream.
     * @exception IOException The I/O exception.
     */
    public void write(IlvOutputStream out)
	throws IOException {
	super.write(out);

	out.write("shpFilename", shpFilename);
	out.write("shxFilename", shxFilename);

	// Null fields are left out here rather than written. The stream constructor turns their
	// absence back into null.
	if (dbfFilename != null) {
	    out.write("dbfFilename", dbfFilename);
	}
	out.write("indexFilename", indexFilename);

	if (stringEncoding != null) {
	    out.write("stringEncoding", stringEncoding);
	}
    }

    private void loadIndex() throws IOException {
        String indexFileName =
            LODResolver.ResolvePath(documentBase, indexFilename);
        String shxFileName =
            LODResolver.ResolvePath(documentBase, shxFilename);
	// The spatial index is kept for later tile lookups. The .shx index is opened only to copy its
	// header corners and is disposed immediately.
	spatialIndex = new IlvShapeSpatialIndex(indexFileName);
	IlvShapeFileIndex index = new IlvShapeFileIndex(shxFileName);
	
	IlvCoordinate coordinate = index.getUpperLeftCorner();
	if (coordinate != null)
	    upperLeft = new IlvCoordinate(coordinate);
	coordinate = index.getLowerRightCorner();
	if (coordinate != null)
	    lowerRight = new IlvCoordinate(coordinate);
	index.dispose();
	index = null;
    }

    /**
     * The y component is negated. For example, a spatial index origin of (10, 50) with 5 by 5
     * tiles gives the rect (10, -50, 5, 5).
     */
    public IlvRect getTileOrigin() {
	IlvCoordinate origin			= spatialIndex.getOrigin();
	return new IlvRect((float)origin.x,
                           -(float)origin.y,
                           (float)spatialIndex.getTileWidth(),
                           (float)spatialIndex.getTileHeight());
    }

    public IlvCoordinate getUpperLeftCorner() {
	// Returns a copy, so callers cannot change the stored corner.
	return (upperLeft != null ? new IlvCoordinate(upperLeft) : null);
    }

    public IlvCoordinate getLowerRightCorner() {
	return (lowerRight != null ? new IlvCoordinate(lowerRight) : null);
    }

    public IlvMapFeatureIterator getFeatureIterator(IlvTile tile)
	throws Exception {
	int column		   = tile.getColumn();
	int row			   = tile.getRow();
	int [] idArray			   = spatialIndex.getIdArray(column, row);
	
	// An empty tile yields a null iterator, and no shapefile reader is opened for it.
	if (idArray == null)
            return null;
	int length = idArray.length;

	// Each tile gets its own reader, with its own file handles, and SHPTileReader.dispose releases
	// it.
	IlvShapeFileReader reader = getReader(shpFilename, dbfFilename, shxFilename);
	return new SHPTileReader(idArray, reader);
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
	return new IlvDefaultFeatureRenderer();
    }

    public boolean isPersistent()
    {
	return true;
    }

    public void setStringEncoding(String stringEncoding) {
        this.stringEncoding = stringEncoding;
    }

    public String getStringEncoding() {
        return stringEncoding;
    }

    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Create a new ShapeFileReader.
     */
    protected IlvShapeFileReader getReader(String shpFilename, 
                                           String dbfFilename, 
                                           String shxFilename)
        throws IOException {

        String shpfile = LODResolver.ResolvePath(documentBase, shpFilename);
        // dbfFilename may be null. IlvShapeFileReader's three-argument constructor then opens no
        // DBF, and it does the same when the resolved file does not exist.
        String dbffile = LODResolver.ResolvePath(documentBase, dbfFilename);
        String shxfile = LODResolver.ResolvePath(documentBase, shxFilename);

        IlvShapeFileReader reader = new IlvShapeFileReader(shpfile, dbffile, shxfile);
        reader.setCoordinateSystem(getCoordinateSystem());
        // The encoding is applied only when a DBF reader was actually opened.
        if (reader.getDBFReader() != null)
            reader.getDBFReader().setStringEncoding(getStringEncoding());
        return reader;
    }

    public final String getSHPFilename() {
        return shpFilename;
    }

    public final String getSHXFilename() {
        return shxFilename;
    }

    public final String getDBFFilename() {
        return dbfFilename;
    }

    public final String getSpatialIndexFilename() {
        return indexFilename;
    }


    /**
     * Walks the tile's id array in order, with position pointing at the next id to return. The
     * reader it wraps is owned by this iterator.
     */
    private class SHPTileReader implements IlvLookAheadFeatureIterator {
	int []						ids;
	IlvShapeFileReader reader;
	int							position		= 0;

	public SHPTileReader(int [] ids, IlvShapeFileReader reader) {
	    this.ids			= ids;
	    this.reader			= reader;
	    this.position		= 0;
	}

	public IlvMapFeature getNextFeature() throws IOException {
	    IlvMapFeature feature;
	    if (position >= ids.length)
		return null;
	    // getFeatureAt seeks to the record through the .shx index and reads the matching DBF
	    // record by the same index. It throws if the id falls outside the index's record count.
	    feature		= reader.getFeatureAt(ids[position]);
	    (position)++;
	    return feature;
	}

	public Object getNextFeatureId() throws IOException {	                
	    if (position >= ids.length)
		return null;
	    // This only peeks at the next id and does not advance position, so a later getNextFeature
	    // returns the feature with this id.
	    return new Integer(ids[position]);
	}

	public boolean skipNextFeature() throws IOException {	                

	    // Skipping just advances position and reads no file data, because every read seeks by id.
	    if (position >= ids.length)
		return false;
	    (position)++;
	    return true;
	}

	public void dispose () {
	    // The reader's SHP and DBF files are closed through IlvShapeFileReader.dispose.
	    ids			= null;
	    if (reader != null)
		reader.dispose();
	}

	public IlvCoordinate getUpperLeftCorner () {	                
	    return reader.getUpperLeftCorner();
	}

	public IlvCoordinate getLowerRightCorner () {	                
	    return reader.getLowerRightCorner();
	}

	public IlvCoordinateSystem getCoordinateSystem() {
	    return reader.getCoordinateSystem();
	}

	public boolean isGeoreferenced() {
            return reader.isGeoreferenced();
	}

	public IlvFeatureRenderer getDefaultFeatureRenderer() {
	    return reader.getDefaultFeatureRenderer();
	}

	/**
	 * @see ilog.views.maps.IlvLookAheadFeatureIterator#getProjection()
	 */
	public IlvProjection getProjection() {
		return reader.getProjection();
	}
    }	
}
