package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.graphic.IlvFontMarker;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

/**
 * The class implementing the default rendering of point features. This class implements
 * the {@link IlvFeatureRenderer} interface.
 * <p>
 * The default renderer renders the features with a marker defined through an {@link IlvMapPointRenderingStyle},
 * or with a font marker when {@link #setUsingFontMarker(boolean)} is set.
 * @see IlvMapPointRenderingStyle
 *  */
public class IlvDefaultPointRenderer implements IlvFeatureRenderer {
	
	/**
	 * Created on first access by getPointRenderingStyle, so the marker accessors below never see
	 * null. Setting it to null makes the next access create a new default style.
	 */
	private IlvMapPointRenderingStyle style;
	
	private boolean usingFontMarker = false;
	
	/**
	 * Every makeGraphic call writes its projection result here, so one instance must not render
	 * from several threads at once.
	 */
	private IlvPoint point = new IlvPoint();

	/**
	 * @see IlvMapPointRenderingStyle
	 * @return The point rendering style used by this renderer, which enable to use
	 * the default marker. 
	 */
	public IlvMapPointRenderingStyle getPointRenderingStyle() {
		if ( style == null ) {
            style = new IlvMapPointRenderingStyle();
        }
		return style;
	}
	
	/**
	 * @param style Sets the point rendering style used by this renderer, which enable
	 * to use the default marker.
	 */
	public void setPointRenderingStyle(IlvMapPointRenderingStyle style) {
		this.style = style;
	}
	
	/**
	 * @param usingFontMarker Indicates whether this renderer should use a IlvFontMarker
	 * to represent the points. By default we use a simple marker.
	 * @see #isUsingFontMarker()
	 */
	public void setUsingFontMarker(boolean usingFontMarker){
		this.usingFontMarker = usingFontMarker;
	}
	/**
	 * @return <code>true</code> if this renderer should use a IlvFontMarker
	 * to represent the points. 
	 * @see #setUsingFontMarker(boolean)
	 */
	public boolean isUsingFontMarker() { 
		return usingFontMarker;
	}
	
	public IlvDefaultPointRenderer() {}
	
	/**
	 * Each field is optional. A missing pointStyle gives a new default style, and a missing
	 * useFontMarker gives a plain marker.
	 */
	public IlvDefaultPointRenderer(IlvInputStream stream)
	  	 throws IlvReadFileException {
		try {
			style = (IlvMapPointRenderingStyle)stream.readPersistentObject("pointStyle");
		} catch ( IlvFieldNotFoundException ex ) {
			style = new IlvMapPointRenderingStyle();
		}
	
		try {
			usingFontMarker = stream.readBoolean("useFontMarker");
		} catch ( IlvFieldNotFoundException ex ) {
			usingFontMarker = false;
		}
		// These three keys are read after pointStyle so that, when present, they override its
		// values. write never emits them.
		try {
			int markerType = stream.readInt("markerType");
			style.setMarkerType(markerType);
		} catch ( IlvFieldNotFoundException ex ) {
		}
		
		try {
			int markerSize = stream.readInt("markerSize");
			style.setMarkerSize(markerSize);
		} catch ( IlvFieldNotFoundException ex ) {
		}
	
		try {
			Color markerColor = stream.readColor("markerColor");
			style.setMarkerColor(markerColor);
		} catch ( IlvFieldNotFoundException ex) {
		}
	}
	
	public IlvGraphic makeGraphic(IlvMapFeature feature,
							      IlvCoordinateTransformation transformation)
		 throws IlvMapRenderException,
				IlvCoordinateTransformationException {
		IlvGraphic g = null;
	    IlvCoordinate coord;
	    try {
	    	// A geometry that is not an IlvMapPoint, or a null geometry, is reported as a render
	    	// exception.
	    	coord = ((IlvMapPoint)feature.getGeometry()).getPoint();
	    } catch ( Exception ex ) {
	    	throw new IlvMapRenderException("not a point");
	    }
		// A transformation failure leaves makeGraphic unchanged, as its throws clause declares.
		IlvProjectionUtil.ToViews(transformation,
								  coord,
								  this.point);
		IlvMapPointRenderingStyle pointStyle = getPointRenderingStyle();
		// Font-marker mode uses only the style's font, character, paints, rotation and
		// antialiasing. Marker type, size and color apply only to the plain marker.
		if (usingFontMarker) {
			Font markerFont = pointStyle.getFont();
			// A style without a font fails every point in this mode instead of falling back to a
			// plain marker.
			if ( markerFont == null ) {
                throw new IlvMapRenderException("Unspecified font for IlvFontMarker");
            }
			char markerChar = pointStyle.getChar();
			IlvFontMarker fontMarker = new IlvFontMarker(this.point, markerFont, markerChar);
			fontMarker.setStrokePaint(pointStyle.getStrokePaint());
			fontMarker.setFillPaint(pointStyle.getFillPaint());
			fontMarker.setRotation(pointStyle.getRotation());
			fontMarker.setAntialiasing(pointStyle.isAntialiasing());
			g = fontMarker;
		} else {
			IlvMarker marker = new IlvMarker(this.point, pointStyle.getMarkerType(), pointStyle.getMarkerSize());
			marker.setForeground(pointStyle.getMarkerColor());
			g = marker;
		}
		return g;
	}
	
	/** Writes this renderer to an output stream. 
	*/
	public void write(IlvOutputStream stream)
		 throws IOException {
		// A null style writes no pointStyle key, and reading then creates a default style.
		// useFontMarker is always written.
		if ( style != null ) {
            stream.write("pointStyle", style);
        }
		stream.write("useFontMarker", usingFontMarker);
	}
	
	/**
	 * Tell if this renderer is persistent.
	 * @return true.
	 */
	public boolean isPersistent() {
		return true;
	}
	
	
	/**
	 * @return the type of marker used to represent the point features
	 * @see IlvMapPointRenderingStyle 
	 * @see IlvMarker 
	 */
	public final int getMarkerType() { 
		return getPointRenderingStyle().getMarkerType();
	}
	
	/**
	 * Sets the type of marker used to represent the point features
	 * @param markerType the type of marker
	 * @see IlvMapPointRenderingStyle 
	 * @see IlvMarker 
	 */
	public void setMarkerType(int markerType) {
		getPointRenderingStyle().setMarkerType(markerType);
	}

	/**
	 * @return the size of markers of the points of the point set 
	 * @see IlvMapPointRenderingStyle 
	 * @see IlvMarker 
	 */
	public final int getMarkerSize() { 
		return getPointRenderingStyle().getMarkerSize();
	}
	
	/**
	 * Sets the size of markers of the points of the point set 
	 * @param size  the size of markers of the points of the point set 
	 * @see IlvMapPointRenderingStyle 
	 * @see IlvMarker
	 */
	public void setMarkerSize(int size) {
		getPointRenderingStyle().setMarkerSize(size);
	}

	/**
	 * @return the color of markers used to represent the points
	 * @see #setMarkerForeground(Color)
	 * @see IlvMapPointRenderingStyle 
	 * @see IlvMarker 
	 */
	public Color getMarkerForeground() {
		return getPointRenderingStyle().getMarkerColor();
	}
	
	/**
	 * @param color the color to use when displaying the point markers of the point features
	 * @see #getMarkerForeground()
	 * @see IlvMapPointRenderingStyle 
	 * @see IlvMarker 
	 */
	public void setMarkerForeground(Color color) {
		getPointRenderingStyle().setMarkerColor(color);
	}

}
