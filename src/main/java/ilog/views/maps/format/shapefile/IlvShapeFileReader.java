package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.internalutil.IlvBufferedRandomAccessFile;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Reads a set of ESRI Shape files (SHP, DBF, ...) (see the Shape file
 * format description)
 * as a single unified iterator.
 * Attributes contained in the DBF file are merged with geometries contained
 * in the SHP file. Information about attributes (such as type names,
 * etc.) are also available.
 */
public class IlvShapeFileReader implements IlvLookAheadFeatureIterator {

    private IlvDBFReader dbfReader = null;
    private IlvSHPReader shpReader = null;
    private IlvShapeFileIndex shapeIndex = null;
    private IlvCoordinateSystem coordinateSystem = null;

    private IlvAttributeInfoProperty			attributeInfo			= null;
    private IlvFeatureAttributeProperty		attributeProperty	= null;
    private IlvFeatureAttribute []				attributes				= null;

    /**
     * Constructor for a given pair of SHP and DBF files.
     * @param shpFilename The SHP file (geometries).
     * @param dbfFilename The DBF file  (attributes).
     * A null value means ignore this file.
     */
    public IlvShapeFileReader(String shpFilename, String dbfFilename)
        throws IOException {

	// Without an index, getFeatureAt throws UnsupportedOperationException; only sequential reading
	// is possible.
	shpReader = new IlvSHPReader(shpFilename);
	if (dbfFilename != null) {
	    try {
		dbfReader = new IlvDBFReader(dbfFilename);
	    } catch (IOException ex) {
		// The DBF failure is rethrown naming the file; the original exception is not chained.
		throw new IOException("Cannot open file "+dbfFilename);
	    }
		
	}
    }

    /**
     * Constructor for a given pair of SHP and DBF files.
     * @param shpFilename The SHP file (geometries).
     * @param dbfFilename The DBF file  (attributes).
     * @param indexFilename The file which contains the index (.shx)
     * for the SHP file. This file has to store this index to allow
     * feature reading using method getFeatureAt(i).
     */
    public IlvShapeFileReader(String shpFilename, 
			      String dbfFilename, 
			      String indexFilename)
        throws IOException {


	shpReader = new IlvSHPReader(shpFilename);
	if (dbfFilename != null) {
	    // Unlike the two-name constructor, a missing DBF file is accepted here and features are
	    // read without attributes.
	    if (new File(dbfFilename).exists()) {
		try {
		    dbfReader = new IlvDBFReader(dbfFilename);
		} catch (IOException ex) {
		    throw new IOException("Cannot open file "+dbfFilename);
		}
	    } else
		dbfReader = null;
	}
	// A missing or unreadable index file makes construction fail, since getFeatureAt needs it.
	shapeIndex = new IlvShapeFileIndex(indexFilename);
    }

    /**
     * Constructor for a couple of SHP and DBF readers.
     */
    public IlvShapeFileReader(IlvSHPReader shpReader, IlvDBFReader dbfReader)
        throws IOException {
	this.shpReader = shpReader;
	this.dbfReader = dbfReader;
    }

    /**
     * Constructor for a couple of SHP and DBF readers and a shape index.
     */
    public IlvShapeFileReader(IlvSHPReader shpReader, 
			      IlvDBFReader dbfReader,
			      IlvShapeFileIndex shapeIndex)
        throws IOException {
	this.shpReader = shpReader;
	this.dbfReader = dbfReader;
	this.shapeIndex = shapeIndex;
    }


    /**
     * Constructor for a given SHP or DBF URL file.
     * @param shpUrl The SHP file URL (geometries).
     * @param dbfUrl The DBF file URL (attributes).
     * A null values means ignore this file.
     */
    public IlvShapeFileReader(URL shpUrl, URL dbfUrl)
        throws IOException {
	shpReader = new IlvSHPReader(shpUrl);
	if (dbfUrl != null)
	    dbfReader = new IlvDBFReader(dbfUrl);
    }

    /* (non-Javadoc)
     * @see ilog.views.maps.IlvLookAheadFeatureIterator#getNextFeature()
     */
    public IlvMapFeature getNextFeature() throws IOException {
	IlvMapFeature	feature		= null;
	IlvFeatureAttributeProperty attributes = null;

	// The SHP reader drives iteration and DBF records are taken in the same order, so records pair
	// by position; every skip must advance both readers together.
	feature = getSHPReader().getNextFeature();
	if (feature == null)
	    return null;
	if (dbfReader != null) {
	    attributes = dbfReader.getNextRecord();
	    mergeAttributes(feature, attributes);
	}
	return feature;
    }

    /**
     * Returns the IlvMapFeature number index of this feature. 
     * Note: <CODE>index</CODE> gets numbers located from 0 to n-1 if you get n
     * features.
     * @param index feature index
     * @return The feature whose index is i.
     * @exception UnsupportedOperationException if there is no random access
     * provided.
     */
    public IlvMapFeature getFeatureAt(int index) 
        throws IOException {
	if (shapeIndex == null)
	    throw new UnsupportedOperationException("No index file.");

	// Valid indexes are 0 to getRecordCount() - 1; the upper bound shown in the message is
	// exclusive.
	if (index < 0 || index >= shapeIndex.getRecordCount()) {
	    throw new IllegalArgumentException("Index out of range : index = "+index+
					       " and should be between 0 and "+shapeIndex.getRecordCount());
	} else {
	    long recordOffset = shapeIndex.getRecordOffset(index);
	    DataInput input = getSHPReader().getInput().getInput();
	    // Seeking needs the SHP input to be an IlvBufferedRandomAccessFile; any other input
	    // raises.
	    if (input instanceof IlvBufferedRandomAccessFile) {
		((IlvBufferedRandomAccessFile)input).seek(recordOffset);
		getSHPReader().nextIndex = index;
		IlvMapFeature	feature		= null;
		IlvFeatureAttributeProperty attributes = null;

		feature = getSHPReader().getNextFeature();
		if (feature == null)
		    return null;
		if (dbfReader != null) {
		    // The DBF record is read by index here rather than sequentially, so random reads do
		    // not shift the DBF position used by getNextFeature.
		    attributes = dbfReader.readRecord(index);
		    mergeAttributes(feature, attributes);
		}
		return feature;
	    } else
		throw new UnsupportedOperationException("Not a random access file.");
	}	    
    }

    public int getNextFeatureIndex() {
	return getSHPReader().getNextFeatureIndex();
    }

    /* (non-Javadoc)
     * @see ilog.views.maps.IlvLookAheadFeatureIterator#getNextFeatureId()
     */
    public Object getNextFeatureId() throws IOException {
	return getSHPReader().getNextFeatureId();
    }

    public void setCoordinateSystem(IlvCoordinateSystem csys) {
	getSHPReader().setCoordinateSystem(csys);
    }

    /* (non-Javadoc)
     * @see ilog.views.maps.IlvLookAheadFeatureIterator#skipNextFeature()
     */
    public boolean skipNextFeature() throws IOException {
	return skipFeatureAndRecord(true);
    }

    private boolean skipFeatureAndRecord(boolean doSkipRecord) 
        throws IOException {
	boolean result = getSHPReader().skipNextFeature();
	// With a DBF, the matching record is read and discarded so SHP and DBF stay aligned.
	if (doSkipRecord && dbfReader != null)
	    dbfReader.getNextRecord();
	return result;
    }
    
    // Append the attributes and merge the Attribute info from the
    // feature with the ones from the attribute
    private void mergeAttributes(IlvMapFeature feature, IlvFeatureAttributeProperty attributes) {
	
	// The combined attribute info is built once, from the first feature merged, and reused for all
	// later features. SHP attributes come first, then DBF ones; e.g. 2 SHP and 3 DBF attributes
	// give 5 slots with DBF values at 2 to 4. All are marked mandatory.
	if (attributeInfo == null) {
	    // Update the attribute info
	    if (feature.getAttributeInfo() != null) {
		IlvAttributeInfoProperty fattinfo = feature.getAttributeInfo();
		int fcount = fattinfo.getAttributesCount();
		IlvAttributeInfoProperty pattinfo = attributes.getInfo();
		int pcount = pattinfo.getAttributesCount();
		String [] names = new String [fcount+pcount];
		Class [] classes = new Class [fcount+pcount];
		boolean [] mandatory = new boolean[fcount+pcount];
		int i,k;
		for (i=0; i<fcount; i++) {
		    classes[i]   = fattinfo.getAttributeClass(i);
		    names[i]     = fattinfo.getAttributeName(i);
		    mandatory[i] = true;
		}
		for (i=0; i<pcount; i++) {
		    k = i+fcount;
		    classes[k]   = pattinfo.getAttributeClass(i);
		    names[k]     = pattinfo.getAttributeName(i);
		    mandatory[k] = true;
		}
		attributeInfo = new IlvAttributeInfoProperty(names, classes, mandatory);
		// One attribute array and property are shared by every merged feature; each merge
		// overwrites their contents.
		this.attributes = new IlvFeatureAttribute [fcount+pcount];
		attributeProperty = new IlvFeatureAttributeProperty(attributeInfo, this.attributes);
	    } else
		// The feature has no attribute info
		attributeInfo = attributes.getInfo();
	}	

	feature.setAttributeInfo(attributeInfo);

	// The choice between merging and plain DBF attributes follows the SHP reader's attribute info.
	if (getSHPReader().getAttributeInfo() != null) {
	    // Merge the feature attributes with the DBF record
	    int pcount = attributes.getInfo().getAttributesCount();
	    IlvFeatureAttributeProperty fattributes = feature.getAttributes();
	    int fcount = fattributes.getInfo().getAttributesCount();
	    int i,k;
	    for (i=0; i<fcount; i++) 
		this.attributes[i] = fattributes.getAttribute(i);
	    for (i=0, k=fcount; i<pcount; i++, k++) 
		this.attributes[k] = attributes.getAttribute(i);
	    feature.setAttributes(attributeProperty);
	} else
	    feature.setAttributes(attributes);
    }

    /**
     * Returns <CODE>true</CODE> if the attributes are loaded.</B>
     * @return <CODE>true</CODE> if the attributes are loaded.</B>
     */
    public boolean isLoadingAttributes() {
	// Attributes load only when a DBF reader exists.
	return (dbfReader != null);
    }

    /* (non-Javadoc)
     * @see ilog.views.maps.IlvLookAheadFeatureIterator#isGeoreferenced()
     */
    public boolean isGeoreferenced() {
        return getSHPReader().isGeoreferenced();
    }

    /**
     * Returns the projection or <code>null</code> if not georeferenced.
     * @return The projection or <code>null</code> if not georeferenced.
     */
    public IlvProjection getProjection() {
	return getSHPReader().getProjection();
    }

    /**
     * Returns the coordinate system.
     * @return The coordinate system.
     */
    public IlvCoordinateSystem getCoordinateSystem() {
	return getSHPReader().getCoordinateSystem();
    }

    /**
     * Returns the upperLeft Coordinate of the bounding rectangle of 
     * this shape file.
     * @return The upperLeft corner of the bounding rectangle.
     */
    public IlvCoordinate getUpperLeftCorner () {
	return getSHPReader().getUpperLeftCorner();
    }

    /**
     * Returns the lower right Coordinate of the bounding rectangle of 
     * this shape file.
     * @return The lower right corner of the bounding rectangle.
     */
    public IlvCoordinate getLowerRightCorner () {
	return getSHPReader().getLowerRightCorner();
    }

    /**
     * Returns the default feature renderer to use for drawing shapes included
     * in this file.
     * @return The default renderer.
     */
    public IlvFeatureRenderer getDefaultFeatureRenderer () {
	return getSHPReader().getDefaultFeatureRenderer();
    }

    /**
     * Releases the resources used by this IlvShapeFileReader.
     */
    public void dispose() {
	// References are cleared so repeated calls, including from finalize, do nothing more.
	if (shpReader != null) {
	    shpReader.dispose();
	    shpReader = null;
	}
	if (dbfReader != null) {
	    dbfReader.dispose();
	    dbfReader = null;
	}
    }

    /**
     * Returns the IlvSHPReader associated to this iterator.
     * @return The IlvSHPReader

     */
    public IlvSHPReader getSHPReader() {
	return shpReader;
    }

    /**
     * Returns the IlvDBFReader associated to this iterator
     * or null if not available.
     * @return The IlvDBFReader or null if not available.
     */
    public IlvDBFReader getDBFReader() {
	return dbfReader;
    }

    public void finalize() {
	dispose();
    }
}
