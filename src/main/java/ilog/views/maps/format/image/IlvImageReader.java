package ilog.views.maps.format.image;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * This API class implements a reader of an image file associated with its two corner
 * coordinates.
 * 
 * The image file can be in any format supported by
 * the <code>java.awt.Toolkit</code> class.
 */

public class IlvImageReader implements IlvMapFeatureIterator {

	private Image image;
	private IlvProjection projection;
	private IlvCoordinateSystem coordinateSystem;
	private IlvCoordinate upperLeftCorner;
	private IlvCoordinate lowerRightCorner;
	private boolean featureReturned;

	// buffers
	private IlvMapFeature feature = new IlvMapFeature();
	private IlvMapImage mapImage = new IlvMapImage();

	/**
	 * Constructs a new IlvImageReader from an image file.
	 * 
	 * @param imageFileName
	 *            the name of the image file.
	 * @param upperLeftCorner
	 *            the upper left coordinate of the image.
	 * @param lowerRightCorner
	 *            the lower right coordinate of the image.
	 * @exception FileNotFoundException
	 *                The specified image file does not exist.
	 * @exception IOException
	 *                An I/O error occurred while opening, reading or closing
	 *                the file.
	 * @exception IlvMapFormatException
	 *                the file is not in a supported image format.
	 */
	public IlvImageReader(String imageFileName, IlvCoordinate upperLeftCorner,
			IlvCoordinate lowerRightCorner) throws IOException,
			IlvMapFormatException, FileNotFoundException {
		// The file-name constructor checks that the file exists, because Toolkit.createImage
		// defers loading and would not report a missing file here. The URL constructor makes no
		// such check.
		super();
		if (!(new File(imageFileName).exists()))
			throw new FileNotFoundException(imageFileName);
		// Toolkit loads the image lazily, so errors in the image data do not surface in this
		// constructor.
		image = Toolkit.getDefaultToolkit().createImage(imageFileName);
		this.upperLeftCorner = upperLeftCorner;
		this.lowerRightCorner = lowerRightCorner;
	}

	/**
	 * Constructs a new IlvImageReader from a URL on an image file.
	 * 
	 * @param imageURL
	 *            URL on image file.
	 * @param upperLeftCorner
	 *            the upper left coordinate of the image.
	 * @param lowerRightCorner
	 *            the lower right coordinate of the image.
	 * @exception IOException
	 *                An I/O error occurred while opening, reading or closing
	 *                the file.
	 * @exception IlvMapFormatException
	 *                the file is not in a supported image format.
	 */
	public IlvImageReader(URL imageURL, IlvCoordinate upperLeftCorner,
			IlvCoordinate lowerRightCorner) throws IOException,
			IlvMapFormatException {
		super();		
		image = Toolkit.getDefaultToolkit().createImage(imageURL);
		this.upperLeftCorner = upperLeftCorner;
		this.lowerRightCorner = lowerRightCorner;
	}

	// ---------------------------------------------------------------
	// This section implements IlvMapFeatureIterator
	// ---------------------------------------------------------------

	/**
	 * Returns the next {@link ilog.views.maps.IlvMapFeature} found in the
	 * feature iterator.
	 * <p>
	 * The image is returned as a single feature; subsequent calls return null.
	 * 
	 * @return the next map feature
	 * @exception IOException
	 *                If no map feature is readable. This exception may also be
	 *                raised for feature that cannot be succesfully produce for
	 *                some other reasons.
	 */
	public IlvMapFeature getNextFeature() throws IOException {

		// featureReturned is never reset, so the reader yields exactly one feature in its
		// lifetime.
		if (featureReturned)
			return null;

		// The same feature and geometry buffers are reused for the one feature this reader
		// returns.
		feature.setGeometry(mapImage);
		feature.setCoordinateSystem(coordinateSystem);
		// The corners are copied field by field, so the returned geometry does not share the
		// reader's coordinate objects.
		mapImage.upperLeftCorner.x = upperLeftCorner.x;
		mapImage.upperLeftCorner.y = upperLeftCorner.y;
		mapImage.lowerRightCorner.x = lowerRightCorner.x;
		mapImage.lowerRightCorner.y = lowerRightCorner.y;
		mapImage.setImage(image);
		featureReturned = true;
		return feature;
	}

	/**
	 * Sets the projection of this IlvImageReader. Setting this value to a non
	 * null value indicates this reader iterates over georeferenced image
	 * coordinates.
	 * 
	 * @see #isGeoreferenced
	 */
	public void setProjection(IlvProjection projection) {
		// The coordinate system is derived from the projection so the two stay consistent. Calling
		// setCoordinateSystem afterwards overwrites both.
		this.projection = projection;
		this.coordinateSystem = IlvProjectionUtil
				.GetCoordinateSystemFromProjection(projection);
	}

	/**
	 * Sets the coordinate system of this IlvImageReader. Setting this value to a
	 * non null value indicates this reader iterates over georeferenced image
	 * coordinates.
	 * 
	 * @see #isGeoreferenced
	 */
	public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
		// This also replaces the projection with one derived from the coordinate system,
		// discarding any projection set earlier.
		this.coordinateSystem = coordinateSystem;
		this.projection = IlvProjectionUtil
				.GetProjectionFromCoordinateSystem(coordinateSystem);
	}

	/**
	 * Returns the projection of this IlvImageReader if any. If not projection is
	 * associates, the returns null.
	 * 
	 * @return the projection of this IlvImageReader if any, null otherwise.
	 */
	public IlvProjection getProjection() {
		return projection;
	}

	/**
	 * Returns the lower right corner of the image
	 */
	public IlvCoordinate getLowerRightCorner() {
		return lowerRightCorner;
	}

	/**
	 * Returns the upper left corner of the image
	 */
	public IlvCoordinate getUpperLeftCorner() {
		return upperLeftCorner;
	}

	/**
	 * Returns the default feature renderer for the image files formats,
	 * which is IlvDefaultImageRenderer
	 * @see ilog.views.maps.rendering.IlvDefaultImageRenderer
	 */
	public IlvFeatureRenderer getDefaultFeatureRenderer() {
		// A new renderer is created on every call; callers do not share one instance.
		return new IlvDefaultImageRenderer();
	}

	/**
	 * Returns true if the iterator of features provides georeference information
	 * for it elements, that is if a projection or a coordinate system is set.
	 * 
	 * @return true if features provides georeference information, false
	 *         otherwise.
	 */
	public boolean isGeoreferenced() {
		// Either field makes the reader georeferenced, since each setter fills in the other when
		// it can.
		return projection != null || coordinateSystem != null;
	}

	/**
	 * Returns the coordinate system in which the coordinates provided by
	 * this reader are expressed, or null if none is set.
	 */
	public IlvCoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	/**
	 * Called once this IlvImageReader is not used anymore. Calling dispose
	 * releases all references held by the reader.
	 */
	public void dispose() {
		// Drops every reference so the image can be collected. The reader is not meant to produce
		// features after this.
		image = null;
		projection = null;
		coordinateSystem = null;
		upperLeftCorner = null;
		lowerRightCorner = null;
		feature = null;
		mapImage = null;
	}
}
