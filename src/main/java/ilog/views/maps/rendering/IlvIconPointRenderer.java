package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvFixedSizeGraphic;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The <code>IlvIconPointRenderer</code> class represents a renderer for map
 * features that are points when represented in the map coordinate system.
 */
public class  IlvIconPointRenderer
	implements IlvFeatureRenderer
{
    /** Width of icon  in device units */
    private int iconWidth = 0;
    /** Height icon in device units */
    private int iconHeight = 0;
    /** Icon to use to draw point features */
    private URL iconURL = null;
    /** Icon to use to draw point features */
    private String iconFileName = null;

    /**
     * Stays null until getImageRenderingStyle creates a default, or when the stream has no
     * "imageStyle" field. write() omits the field while it is null.
     */
    private IlvMapImageRenderingStyle imageRenderingStyle = null;
	
    /**
     * Overwritten by every makeGraphic call as the projection target, so its value is only
     * meaningful until the next call.
     */
    private IlvPoint viewPoint = new IlvPoint();
    
    /**
     * Constructs a renderer for points given a point icon.
     * @param iconURL URL of an image for point icon in device units.
     */
    public IlvIconPointRenderer(URL iconURL) 
    {
	this.iconURL = iconURL;
    }

    /**
     * Constructs a renderer for points given a point icon.
     * @param iconFileName name of a file for point icon in device units.
     */
    public IlvIconPointRenderer(String iconFileName) 
    {
	this.iconFileName = iconFileName;
    }
	
    /**
     * Constructs a point renderer by reading it from the given input stream.
     * @param stream a stream to use to read the rendering style from
     * @throws IlvReadFileException If anything prevents the renderer to be
     * restored from the given stream.
     */
    public IlvIconPointRenderer(IlvInputStream stream)
	throws IlvReadFileException
    {
	iconWidth = stream.readInt("width");
	iconHeight = stream.readInt("height");
	// "iconLocation" may hold an absolute URL, a location relative to the stream's document base,
	// or a plain file name.
	String thisIconFileName = stream.readString("iconLocation");
	
	// First try it as an absolute URL. If that fails, resolve it against the document base when
	// the stream has one.
	try {
	    iconURL = new URL(thisIconFileName);
	} catch (MalformedURLException exc) {
	    iconURL = null;
	    if (stream.getDocumentBase() != null) {
		try {
		    iconURL =
			new URL(stream.getDocumentBase(), thisIconFileName);
		} catch (MalformedURLException exc2) {
		    iconURL = null;
		}
	    }	        
	}
	
	// The string is kept as a file name only when neither URL form parses, so exactly one of
	// iconURL and iconFileName ends up set.
	if(iconURL==null)
	    iconFileName = thisIconFileName;
	
	// "imageStyle" is optional, matching write(), which skips it when no style is set.
	try {
	    imageRenderingStyle = (IlvMapImageRenderingStyle)
		stream.readPersistentObject("imageStyle");
	} catch (IlvFieldNotFoundException nfe) {}
    }
    
    /**
     * Writes the renderer to the given output stream.
     * @param stream a stream to set fields into
     * @throws IOException If anything prevents the renderer to be
     * written to the given stream.
     */
    public void write(IlvOutputStream stream) throws IOException
    {
	stream.write("width", iconWidth);
        stream.write("height", iconHeight);
	String thisIconFileName = null;
	// The URL takes precedence over the file name, the same precedence the reading constructor and
	// makeGraphic use.
	if (iconURL!=null)
	    thisIconFileName = iconURL.toString();
	else
	    thisIconFileName = iconFileName;
	stream.write("iconLocation", thisIconFileName);
	if (imageRenderingStyle!=null) {
	    stream.write("imageStyle",imageRenderingStyle);
	}
    }
    
    public IlvGraphic makeGraphic(IlvMapFeature feature,
				  IlvCoordinateTransformation transfo)
	throws IlvMapRenderException, IlvCoordinateTransformationException
    {
	// A non-positive size means the image must be measured. The location setters reset both to -1
	// so the next call measures the new image.
	if (iconWidth <= 0 || iconHeight <= 0) {

	    Toolkit tk = Toolkit.getDefaultToolkit();
	    
	    Image iconImage = null;
	    if(iconURL!=null) {
		iconImage = tk.getImage(iconURL);
	    } else {
		iconImage = tk.getImage(iconFileName);
	    }
	    
	    // Starts loading the image. getWidth and getHeight return -1 until the size is known.
	    tk.prepareImage(iconImage, -1, -1, null);
	    iconWidth = iconImage.getWidth(null);
	    iconHeight = iconImage.getHeight(null);
	    // The 16-unit fallback at the end of the body makes both sizes positive, so this loop
	    // sleeps at most once.
	    while (iconWidth <= 0 || iconHeight <= 0) {

		try {
		    java.lang.Thread.currentThread().yield();
		    java.lang.Thread.currentThread().sleep(100);
		}
		catch (InterruptedException ex) {
		    // An interrupt aborts rendering instead of continuing with an unknown size.
		    throw new IlvMapRenderException(ex.getMessage());
		}
		
		if (iconWidth <= 0) {
		    iconWidth = iconImage.getWidth(new ImageObserver() {
			public boolean imageUpdate(Image img,
					   	   int infoflags,
					   	   int x,
					   	   int y,
					   	   int width,
						   int height) {
			    // Returning false stops further notifications for an image that failed to load.
			    if ((infoflags & ImageObserver.ERROR) > 0) {
				/* Stop observing when the image fails to load */
				return false;
			    }
			    return true;
			}
		    });
		}
		if (iconHeight <= 0) {
		    iconHeight = iconImage.getHeight(new ImageObserver() {
			public boolean imageUpdate(Image img,
					   	   int infoflags,
					   	   int x,
					   	   int y,
					   	   int width,
						   int height) {
			    if ((infoflags & ImageObserver.ERROR) > 0) {
				/* Stop observing when the image fails to load */
				return false;
			    }
			    return true;
			}
		    });
		}
		if (iconWidth <= 0) iconWidth = 16;
		if (iconHeight <= 0) iconHeight = 16; 
	    }
	}
	IlvCoordinate point;
	try {
	    // Any failure here is reported as "not a point", including a geometry that is not an
	    // IlvMapPoint.
	    point = ((IlvMapPoint)feature.getGeometry()).getPoint();
	} catch (Exception ecs) {
	    throw new IlvMapRenderException("not a point");
	}
	IlvProjectionUtil.ToViews(transfo, point, viewPoint);
	// Centers the icon on the projected point. For example, a 20x10 icon at (100,50) gets bounds
	// (90,45,20,10).
	IlvRect bounds = new IlvRect(viewPoint.x - iconWidth / 2.0f,
				   viewPoint.y - iconHeight / 2.0f,
				   iconWidth, iconHeight);
	IlvIcon icon;
	if (iconURL!=null)
	    icon = new IlvIcon(iconURL, bounds);
	else
	    icon = new IlvIcon(iconFileName, bounds);
	// getImageRenderingStyle creates a default style when none is set, so this never dereferences
	// null.
	icon.setHighQualityRendering(getImageRenderingStyle().isHighQualityRendering());
	return new IlvFixedSizeGraphic(icon,
				       16,
				       viewPoint);
    }
    
    public boolean isPersistent()
    {
	return true;
    }
    
    public void setIconWidth(int w)
    {
	iconWidth = w;
    }

    public int  getIconWidth()
    {
	return iconWidth;
    }

    public void setIconHeight(int h)
    {
	iconHeight = h;
    }

    public int  getIconHeight()
    {
	return iconHeight;
    }

    public String getIconFileName() {
	return iconFileName;
    }

    public void setIconFileName(String fileName) {
	// Setting a file name clears the URL, because the URL would otherwise win. The size is reset
	// to -1 so the new image is measured.
	iconURL = null;
	iconFileName = fileName;
	iconWidth = -1;
	iconHeight = -1;
    }
    
    public URL getIconURL() {
	return iconURL;
    }

    public void setIconURL(URL iconURL) {
	// Clears the file name and resets the size to -1 so makeGraphic measures the new image.
	this.iconURL = iconURL;
	iconFileName = null;
	iconWidth = -1;
	iconHeight = -1;
    }
    
    /** 
     * Returns the image rendering style for the icon image.
     */
    public IlvMapImageRenderingStyle getImageRenderingStyle() {
	if (imageRenderingStyle == null) {
	    imageRenderingStyle = new IlvMapImageRenderingStyle();
	}
	return imageRenderingStyle;
    }

    /** 
     * Sets the image rendering style for the icon image.
     */
    public void setImageRenderingStyle(IlvMapImageRenderingStyle style) {
	imageRenderingStyle = style;
    }
    
}
