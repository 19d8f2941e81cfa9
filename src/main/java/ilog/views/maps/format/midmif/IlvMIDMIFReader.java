package ilog.views.maps.format.midmif;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;

/**
 * This API class implements a reader of MID/MIF data. The data set is
 * composed of two parts
 * <ol>
 * <li>The .MIF file contains the geographic information, like
 * locations or shapes, and the description of the attributes.
 * <li>The .MID file contains the attribute values associated with
 * each feature of the .MIF file.
 * </ol>
 */

public class IlvMIDMIFReader
	implements IlvMapFeatureIterator
{

    private IlvMIFReader mifReader;
    private IlvMIDReader midReader;
    
    /**
     * Constructs a new IlvMIDMIFReader from a MIF file and an optional MID file.
     * @param mifFileName the name of the MIF file.
     * @param midFileName the name of the MID file, or null to read no attributes.
     * @exception IOException An I/O error occurred while opening, reading or closing the file.
     * @exception IlvMapFormatException the file is not in the MIF format or contains errors.
     */
    public IlvMIDMIFReader(String mifFileName,
            String midFileName
	)
      throws IOException, IlvMapFormatException
    {
    super();
        // The MIF reader must be built first. The MID reader takes its attribute descriptions,
        // delimiter and charset from the parsed MIF header.
        mifReader = new IlvMIFReader(mifFileName);
        // With a null MID file name the features carry no attributes.
        midReader = null;
        if (midFileName!=null){
            midReader = new IlvMIDReader(midFileName, mifReader.getAttributeInfo(), mifReader.getDelimiter(), mifReader.getJavaCharset());
        }
    }

    /**
     * Constructs a new IlvMIDMIFReader from its constituent elements.
     * @param mifReader the MIF reader
     * @param midReader the MID reader
     * @exception IllegalArgumentException mifReader cannot be null
     */
    public IlvMIDMIFReader(IlvMIFReader mifReader, IlvMIDReader midReader) {	
      // Only the MIF reader is required; a null MID reader means features without attributes.
      if (mifReader == null)
        throw new IllegalArgumentException("null reader not allowed");
        
      this.mifReader = mifReader;
      this.midReader = midReader;
    }

    /**
     * Returns the IlvMIFReader used by this IlvMIDMIFReader.
     */
    public IlvMIFReader getMIFReader() {
      return mifReader;
    }

    /**
     * Returns the IlvMIDReader used by this IlvMIDMIFReader.
     */
    public IlvMIDReader getMIDReader() {
      return midReader;
    }

    /**
     * Called once this IlvMIDMIFReader is not used anymore. Calling
     * dispose allow the reader releasing all opened file resources.
     */
    public void dispose() {
      // The null checks make dispose safe to call twice, which happens when finalize runs after an
      // explicit dispose.
      if (mifReader != null)
        mifReader.dispose();
      mifReader = null;
      if (midReader != null)  
        midReader.dispose();
      midReader = null;
    }
    
    /**
     * Releases the resources of this reader when it is garbage collected.
     */
    public void finalize() {
      dispose();
    }

    /**
     * Returns the upper left corner of the data in the MIF file
     */
    public IlvCoordinate getUpperLeftCorner() {
	return mifReader.getUpperLeftCorner();
    }

    /**
     * Returns the lower right corner of the data in the MIF file
     */
    public IlvCoordinate getLowerRightCorner() {
	return mifReader.getLowerRightCorner();
    }
    
    /**
     * Returns the default feature renderer for this iterator.
	 * 
     * Default feature renderer for feature read by this iterator is
     * IlvMIFFeatureRenderer.
     * 
     * @see ilog.views.maps.format.midmif.IlvMIFFeatureRenderer
     */
    public IlvFeatureRenderer getDefaultFeatureRenderer() {
	return new IlvMIFFeatureRenderer();
    }
    // ---------------------------------------------------------------
    // This section implements IlvMapFeatureIterator
    // ---------------------------------------------------------------
	
    /**
     * Returns the projection of the underlying IlvMIFReader if any. If not projection is
     * associates, the returns null.
     * @return the projection of the underlying IlvMIFReader if any, null otherwise.
     */
    public IlvProjection getProjection(){
	return mifReader.getProjection();
    }
    
    /**
     * Returns the coordinate system in which the coordinates
     * provided by the underlying IlvMIFReader are expressed.
     */
    public IlvCoordinateSystem getCoordinateSystem() {
	return mifReader.getCoordinateSystem();
    }
    
    /**
     * Returns true if the iterator of features provides
     * georeference information for it elements, that is if
     * a projection is available.
     * @return true if features provides georeference information, false otherwise.
     */
    public boolean isGeoreferenced() {
	// Unlike the image reader, only the projection is checked here.
	return getProjection()!=null;
    }

    /**
     * Returns the next <code>IlvMapFeature</code> found in the
     * feature iterator.
     *
     * @return the next map feature
     * @exception IOException If no map feature is readable.
     * This exception may also be raised for feature that cannot be succesfully
     * produce for some other reasons.
     */
    public IlvMapFeature getNextFeature() 
      throws IOException, IlvMapFormatException 
    {
      // The MIF file drives iteration. Iteration ends when it has no more features, whatever
      // remains in the MID file.
      IlvMapFeature feature = mifReader.getNextFeature();
      if (feature == null)
        return null;
      Object attributeBuffer = null;
      if (midReader != null) {
        // One MID record is consumed per MIF feature, so the two files are read in lockstep by
        // position.
        IlvFeatureAttributeProperty attributes = midReader.getNextRecord();
        // When the MID file runs out first, the feature is returned with no attributes set here.
        if (attributes != null) {
          feature.setAttributeInfo(attributes.getInfo());
          // The MID reader reuses this property object, so the next call overwrites these values.
          feature.setAttributes(attributes);
        }
      }
      return feature;
    }
}
