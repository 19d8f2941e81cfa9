package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

/**
 * The class implementing the default rendering of raster features. This class implements
 * the {@link IlvFeatureRenderer} interface.
 * <p> Note that the image is drawn into a rectangle so that it maybe affected by the projection.
 */
public class IlvDefaultRasterRenderer implements IlvFeatureRenderer {

	private ColorModel				colorModel 	= null;
	/**
	 * bounds and point are overwritten by every makeGraphic call, so one instance must not render
	 * concurrently.
	 */
	private IlvRect 				bounds 		= new IlvRect();
	private IlvPoint 				point 		= new IlvPoint();
	private boolean 				synchronous;
	private MediaTracker 			mediaTracker;
	private IlvMapImageRenderingStyle image_style      = null;
	/**
	 * Set once for the class on the first MakeImage call. It picks which image source feeds the
	 * toolkit.
	 */
	private static Boolean 			msToolkit = null;

	/**
	 * Creates an empty <code>IlvDefaultRasterRenderer</code>.
	 */
	public IlvDefaultRasterRenderer(){
	}

	/**
	 * Creates an <code>IlvDefaultRasterRenderer</code> from an input stream.
	 * @param stream the input stream
	 * @throws IlvReadFileException in case of an error during the reading
	 */
	public IlvDefaultRasterRenderer(IlvInputStream stream) throws IlvReadFileException {
		// Each field is optional. Without colorModel, getColorModel supplies the elevation model.
		// Without synchronous, images load asynchronously. Without imageStyle, the style is
		// created on first access.
		try {
			colorModel = (ColorModel)stream.readPersistentObject("colorModel");
		} catch ( IlvFieldNotFoundException ex ) {
			colorModel = null;
		}
		try {
			synchronous = stream.readBoolean("synchronous");
		} catch ( IlvFieldNotFoundException ex ) {
			synchronous = false;
		}
		try {
			image_style = (IlvMapImageRenderingStyle)stream.readPersistentObject("imageStyle");
		} catch ( IlvFieldNotFoundException ex ) {
		}
	}

	public IlvGraphic makeGraphic(IlvMapFeature feature,
								  IlvCoordinateTransformation transformation)
		throws IlvMapRenderException,
			   IlvCoordinateTransformationException {
		IlvMapRaster raster;
		try {
			// Only a geometry of another type becomes a render exception here.
			raster = (IlvMapRaster)feature.getGeometry();
		} catch ( Exception ex ) {
			throw new IlvMapRenderException("Not a raster");
		}
		IlvIcon icon = null;
		Image image = MakeImage(raster, getColorModel());
		IlvCoordinate ulc = raster.getUpperLeftCorner();
		try {
			IlvProjectionUtil.ToViews(transformation,
									  ulc,
									  point);
		} catch ( IlvCoordinateTransformationException ex ) {
			throw new IlvMapRenderException("transform exception " + ex.getMessage());
		}
		// The upper-left corner gives the origin and the lower-right corner the extent. For
		// example, corners projected to (10, 20) and (110, 70) give a 100 by 50 rectangle. The
		// image is stretched to fit it, so the projection can distort it.
		bounds.x = point.x;
		bounds.y = point.y;
		IlvCoordinate lrc = raster.getLowerRightCorner();
		try {
			IlvProjectionUtil.ToViews(transformation,
									  lrc,
									  point);
		} catch ( IlvCoordinateTransformationException ex ) {
			throw new IlvMapRenderException("transform exception " + ex.getMessage());
		}
		bounds.width = point.x - bounds.x;
		bounds.height = point.y - bounds.y;
		// Blocks until the image is produced, then removes it so the tracker keeps no reference
		// between calls. An interrupt ends the wait early.
		if ( synchronous ) {
			if ( mediaTracker == null ) {
				// the media tracker only needs some component to be created
				mediaTracker = new MediaTracker(
					new Component() {});
			}
			mediaTracker.addImage(image, 0);
			try {
			    mediaTracker.waitForID(0);
			} catch (InterruptedException e) { }
			mediaTracker.removeImage(image);
		}
		icon = new IlvIcon(image, bounds);
		icon.setHighQualityRendering(
			getImageRenderingStyle().isHighQualityRendering());
		return icon;
	}
	/**
	 * Makes an image based on the specified data and model
	 * @param data the raster providing the size and the pixel values
	 * @param model the color model of the image
	 * @return the image created
	 */
	static public Image MakeImage(IlvMapRaster data,
								  ColorModel model) {
		// values must hold at least rows * columns entries, row by row. With 3 rows and 4 columns,
		// indices 0 to 11 are used, and row r starts at 4 * r, matching the scan size of columns.
		int size = data.getRows() * data.getColumns();
		int[] pixels = new int[size];
		short[] values = data.getValues();
		for ( int i = 0; i < size; i++ ) {
			// Widening a short keeps its sign, so -1 stays -1. The color model decides which color
			// each value gets.
			pixels[i] = (int)values[i];
		}
		if ( msToolkit == null ) {
			// A toolkit whose string form starts with this prefix gets _IlvRasterImageSource
			// instead of MemoryImageSource, with the same arguments.
			if ( Toolkit.getDefaultToolkit().toString().startsWith("com.ms.awt") ) {
				msToolkit = new Boolean(true);
			} else {
				msToolkit = new Boolean(false);
			}
		}
			
		Image image = null;
		if ( msToolkit.booleanValue() ) {
			image = Toolkit
				.getDefaultToolkit()
				.createImage(new _IlvRasterImageSource(
					data.getColumns(),
					data.getRows(),
					model,
					pixels,
					0,
					data.getColumns()));
		} else {
			image = Toolkit
				.getDefaultToolkit()
				.createImage(new MemoryImageSource(
					data.getColumns(),
					data.getRows(),
					model,
					pixels,
					0,
					data.getColumns()));
		}
		return image;
	}


	/**
	 * Sets the color model used by this raster renderer.
	 * @param model the color model
	 */
	public void setColorModel(ColorModel model) {
		colorModel = model;
	}
	
	/**
	 * @return the color model used by this raster renderer.
	 */
	public ColorModel getColorModel() {
		// The default elevation model is created on first access and is then also what write sees.
		if ( colorModel == null ) {
            colorModel = IlvIntervalColorModel.MakeElevationColorModel();
        }
		return colorModel;
	}
	/**
	 * Sets whether images should be loaded synchronously or
	 * asynchronously.
	 *
	 * @param s  A boolean flag; <code>true</code> loads images
	 * synchronously, <code>false</code> loads them asynchronously.
	 */
	public void setSynchronousImageLoading(boolean s) {
		synchronous = s;
	}

	/**
	 * Returns <code>true</code> if images are loaded synchronously,
	 * <code>false</code> if they are loaded asynchronously.
	 */
	public boolean isSynchronousImageLoading() {
		return synchronous;
	}

	public void write(IlvOutputStream stream)
		throws IOException {
		// Only a color model that is an IlvPersistentObject is saved. Reading a stream without one
		// falls back to the elevation default.
		if ( colorModel != null
			 && colorModel instanceof IlvPersistentObject ) {
			stream.write("colorModel", (IlvPersistentObject)colorModel);
		}
		stream.write("synchronous", synchronous);
		if ( image_style != null ) {
            stream.write("imageStyle", image_style);
        }
	}

	public boolean isPersistent() {
		return true;
	}

	/**
	 * Returns the image rendering style of this renderer.
	 */
	public IlvMapImageRenderingStyle getImageRenderingStyle() {
		if ( image_style == null ) {
            image_style = new IlvMapImageRenderingStyle();
        }
		return image_style;
	}

	/**
	 * Sets the image rendering style of this renderer.
	 */
	public void setImageRenderingStyle(IlvMapImageRenderingStyle mvs) {
		this.image_style = mvs;
	}
}
