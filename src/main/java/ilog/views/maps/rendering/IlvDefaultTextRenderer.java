package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvZoomableLabel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.graphic.IlvMapLabel;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * This class implements the default rendering of text features. This class implements
 * the {@link IlvFeatureRenderer} interface.
 */
public class IlvDefaultTextRenderer implements IlvFeatureRenderer {
    
	private IlvMapTextRenderingStyle style;
	/**
	 * makeGraphic compares this by identity, so only IlvLabel, IlvZoomableLabel and IlvMapLabel
	 * themselves are accepted. Any other class, subclasses included, makes makeGraphic throw.
	 */
	private Class labelClass = IlvLabel.class;
	/**
	 * Overwritten by every makeGraphic call, so one instance must not render concurrently.
	 * transformer is reset with setValues before each use.
	 */
	private transient IlvPoint point = new IlvPoint();
	private transient IlvTransformer transformer = new IlvTransformer();
	
	public IlvDefaultTextRenderer() {  }

	/**
	 * Each field is optional. textColor, antialiasing and font go into the style created by
	 * getTextRenderingStyle.
	 */
	public IlvDefaultTextRenderer(IlvInputStream stream)
	  	 throws IlvReadFileException {
		try {
			Color c = stream.readColor("textColor");
			getTextRenderingStyle().setFillPaint(c);
		} catch ( IlvFieldNotFoundException ex ) {
		}
		try {
			boolean antiAliasing = stream.readBoolean("antialiasing");
			getTextRenderingStyle().setAntialiasing(antiAliasing);
		} catch ( IlvFieldNotFoundException ex ) {
		}
		try {
			Font f = stream.readFont("font");
			getTextRenderingStyle().setFont(f);
		} catch ( IlvFieldNotFoundException ex ) {
		}
		
		try {
			style = (IlvMapTextRenderingStyle)stream.readPersistentObject("textRenderingStyle");
		} catch ( IlvFieldNotFoundException e) {
		}
		
		// An unknown class name falls back to IlvLabel instead of failing the read. A known class
		// other than the three label types is kept and fails later in makeGraphic.
		try {
			String lclass = stream.readString("textClass");
			try {
			    labelClass = Class.forName(lclass);
			} catch (ClassNotFoundException ex) {
			    labelClass = IlvLabel.class;
			}
		} catch ( IlvFieldNotFoundException ex ) {
			labelClass = IlvLabel.class;
		}
	}
	
	public IlvGraphic makeGraphic(IlvMapFeature feature,
								  IlvCoordinateTransformation transformation)
		 throws IlvMapRenderException,
				IlvCoordinateTransformationException {
		
		IlvMapText text = null;
		try {
			 text = (IlvMapText)feature.getGeometry();
		} catch ( Exception ex ) {
			throw new IlvMapRenderException("not a text geometry");
		}
		IlvCoordinate position = text.getPoint();
		Rectangle2D.Float rectangle = text.getRectangle();
		// When both are set, the point anchor takes precedence over the rectangle.
		if ( position != null ) {
			// text drawn at a point.
			try {
				IlvProjectionUtil.ToViews(transformation,
										  position,
										  this.point);
			} catch ( IlvCoordinateTransformationException ex ) {
				throw new IlvMapRenderException("transform exception " + ex.getMessage());
			}
		} else if ( rectangle != null ){
			// text drawn centered in a rectangle.
			IlvCoordinate middle = new IlvCoordinate(
				rectangle.x + rectangle.width / 2,
				rectangle.y + rectangle.height / 2);
			// A rectangle at (10, 20) sized 40 by 10 has its center at (30, 25).
			try {
				IlvProjectionUtil.ToViews(transformation,
										  middle,
										  this.point);
			} catch ( IlvCoordinateTransformationException ex ) {
				throw new IlvMapRenderException("transform exception " + ex.getMessage());
			}
		} else {
			throw new IlvMapRenderException("The text geometry contains no anchor");
		}
		IlvGraphic g = null;
		IlvMapTextRenderingStyle style = getTextRenderingStyle();
		String content = text.getText();
		if ( labelClass == IlvLabel.class) {
			// plain labels are returned without scaling or rotation
			IlvLabel label = new IlvLabel(this.point, text.getText());
			try {
				// A fill paint that is not a Color, such as a gradient, cannot be a label
				// foreground, so black is used.
				label.setForeground((Color)style.getFillPaint());
			} catch ( ClassCastException ex ) {
				label.setForeground(Color.black);
			}
			label.setFont(style.getFont());
			label.setAntialiasing(style.isAntialiasing());
			return label;
		} else if ( labelClass == IlvZoomableLabel.class) {
			IlvZoomableLabel label = new IlvZoomableLabel(this.point, content);
			label.setFillPaint(style.getFillPaint());
			label.setFont(style.getFont());
			label.setAntialiasing(style.isAntialiasing());
			g = label;
		} else if ( labelClass == IlvMapLabel.class) {
			IlvMapLabel label;
			if ( position != null ) {
				label = new IlvMapLabel(this.point, content);
			} else {
				//
				// Compute the size of the rectangle
				//
				double rectForItsWidth = rectangle.width;
				double rectForItsHeight = rectangle.height;
				// Sizes pass through meters so that differing source and target units agree. For
				// example, a width of 2 in kilometres becomes 2000 meters, which is 2000 in a
				// target unit of meters.
				IlvCoordinateSystem srcCS = transformation.getSourceCS();
				IlvCoordinateSystem tgtCS = transformation.getTargetCS();
				// linear unit of the source coordinate system.
				IlvLinearUnit linearUnit = IlvProjectionUtil.GetLinearUnit(srcCS);
				// rectangle sizes in meters in the source coordinate system
				rectForItsWidth = linearUnit.toMeters(rectForItsWidth);
				rectForItsHeight = linearUnit.toMeters(rectForItsHeight);
				// linear unit of the target coordinate system.
				linearUnit = IlvProjectionUtil.GetLinearUnit(tgtCS);
				// rectangle sizes in the target coordinate system
				rectForItsWidth = linearUnit.fromMeters(rectForItsWidth);
				rectForItsHeight = linearUnit.fromMeters(rectForItsHeight);
				//
				// Build the rectangle and the map label.
				//
				IlvRect rect = new IlvRect(this.point.x - (float)rectForItsWidth / 2,
				                           this.point.y - (float)rectForItsHeight / 2,
				                           (float)rectForItsWidth,
				                           (float)rectForItsHeight);
				// rect is centered on the projected anchor. A center of (50, 30) with size 20 by
				// 10 gives a rectangle starting at (40, 25).
				label = new IlvMapLabel(rect, content);
			}
			label.setFillPaint(style.getFillPaint());
			label.setStrokePaint(style.getStrokePaint());
			label.setBackgroundPaint(style.getBackgroundPaint());
			label.setFramePaint(style.getFramePaint());
			label.setAlignment(style.getAlignment());
			label.setInterline(style.getInterline());
			label.setFont(style.getFont());
			label.setAttachment(style.getAttachment());
			label.setAntialiasing(style.isAntialiasing());
			label.setMaximumHeight(style.getMaximumHeight());
			label.setMinimumHeight(style.getMinimumHeight());
			label.setInnerMargin(style.getInnerMargin());
			g = label;
		} else {
			throw new IlvMapRenderException("Unexpected label class " + labelClass.getName());
		}
		
		// Scaling and rotation below both pivot on viewPoint, so the anchor stays where it was
		// projected.
		double factor = style.getScaleFactor(transformation.getTargetCS());
		double angle  = style.getAngle();
		
		IlvCoordinate viewPoint = new IlvCoordinate();
		// For a point anchor, the pivot is the position transformed with y negated. Otherwise it
		// is the projected rectangle center.
		if ( position != null ) {
			toViewCoordinate(transformation, position, viewPoint);
		} else {
			viewPoint.x = this.point.x;
			viewPoint.y = this.point.y;
		}
		
		// If the text is drawn at a point.
		if (rectangle == null) {
			// Scales by factor about viewPoint, and the translation viewPoint * (1 - factor) keeps
			// that point fixed. With factor 2 and x = 10, x0 is -10, and 2 * 10 - 10 = 10.
			transformer.setValues(factor, 0,
									   0, factor,
									   viewPoint.x * (1 - factor),
									   viewPoint.y * (1 - factor));
		} else { // If the text is drawn centered in a rectangle.
			//
			// Compute the scaling factors to ensure the text fits within rectangle.
			//
			Rectangle2D.Float ref = g.boundingBox();
			IlvCoordinate refUL = new IlvCoordinate(ref.x, ref.y);
			IlvCoordinate refLR = new IlvCoordinate(ref.x + ref.width, ref.y + ref.height);
			double refWidth = rectangle.width;
			double refHeight = rectangle.height;
			transformation.transform(refUL, refUL);
			transformation.transform(refLR, refLR);
			// Each axis scales by the rectangle size over the transformed size of the label's
			// bounding box, so the label fills the rectangle. A label twice the rectangle's width
			// gets scaleX = 0.5.
			double scaleX = refWidth / (refLR.x - refUL.x);
			double scaleY = refHeight / (refLR.y - refUL.y);
			transformer.setValues(scaleX, 0,
								  0, scaleY,
								  viewPoint.x * (1 - scaleX),
								  viewPoint.y * (1 - scaleY));
		}
		// Add the transformation due to the rotation.
		if ( angle != 0 ) {
			// Rotates by angle degrees about viewPoint, and the translation terms keep the pivot
			// fixed. At 90 degrees about (10, 0), cos is 0, sin is 1, x0 is 10 and y0 is -10, so
			// (10, 0) maps to itself.
			double rad = IlvUtil.degreesToRadians(angle);
			double cosA = Math.cos(rad);
			double sinA = Math.sin(rad);
			IlvTransformer rotation = new IlvTransformer();
			rotation.setValues(
				cosA, -sinA,
				sinA,  cosA,
				viewPoint.x * (1 - cosA) + sinA * viewPoint.y,
				-sinA * viewPoint.x + viewPoint.y * (1 - cosA));
			// Combines the rotation with the scale set above. An angle of 0 skips this step.
			transformer.compose(rotation);
		}
		// Apply the total transformation.
		g.applyTransform(transformer);
		return g;
	}

	public void setTextRenderingStyle(IlvMapTextRenderingStyle style) {
		this.style = style;
	}

	/**
	 * Returns the used text rendering style.
	 */
	public IlvMapTextRenderingStyle getTextRenderingStyle() {
		if ( style == null ) {
            style = new IlvMapTextRenderingStyle();
        }
		return style;
	}

	/**
	 * Returns the class used to build the labels.
	 */
	public Class getLabelClass() {
		return labelClass;
	}

	/**
	 * Sets the class used to build the labels.
	 */
	public void setLabelClass(Class lclass) {
		labelClass = lclass;
	}
	
	/**
	 * A null style writes no textRenderingStyle key. textClass is always written by name, and the
	 * stream constructor resolves it with Class.forName.
	 */
	public void write(IlvOutputStream stream) throws IOException {
		if ( style != null ) {
            stream.write("textRenderingStyle", style);
        }
		stream.write("textClass", labelClass.getName());
	}
	public boolean isPersistent() {
		return true;
	}
	
	/**
	 * @return The current color used to render the label text.
	 */
	public Color getTextColor() { 
		// Returns null when the fill paint is not a Color, such as a gradient.
		Paint p = getTextRenderingStyle().getFillPaint();
	    return ( p instanceof Color) ? (Color)p : null;
	}

	/**
	 * Sets the text color  
	 * @param color the text color
	 */
	public void setTextColor(Color color) { 
		getTextRenderingStyle().setFillPaint(color);
	}

	/**
	 * Tells whether anti-aliasing should be used or not
	 */
	public void setTextAntialiasing(boolean anti) {
		getTextRenderingStyle().setAntialiasing(anti);
	}

	/**
	 * @return <code>true</code> if this renderer uses anti-aliasing
	 */
	public boolean isTextAntialiasing() {
		return getTextRenderingStyle().isAntialiasing();
	}
	
	/**
	 * Sets the text font
	 * @param font the font to use when rendering the text of the labels
	 */
	public void setTextFont(Font font) { 
		getTextRenderingStyle().setFont(font);
	}

	public Font getTextFont() {
		return getTextRenderingStyle().getFont();
	}
	
	/**
	 * Writes c1 into c2 with y negated. A null transform only negates y, so (5, 3) becomes (5,
	 * -3).
	 */
	private static void toViewCoordinate(IlvCoordinateTransformation transform,
            IlvCoordinate c1,
            IlvCoordinate c2)
			 throws IlvCoordinateTransformationException {
		if ( transform != null ) {
		IlvCoordinate geoCoord = new IlvCoordinate();
		transform.transform(c1, geoCoord);
		// Use the features projection to transform the feature
		// into a graphic.
		c2.x = geoCoord.x;
		c2.y = -geoCoord.y; // Take care of change of orientation of y
		} else {
		c2.x = c1.x;
		c2.y = -c1.y;
		}
	}
	
	private void transformCoordinate(IlvTransformer tr, IlvCoordinate c) {
		if ( tr.isIdentity() ) {
            return;
        } 
		if ( tr.isTranslation() ) {
		c.x += tr.getx0();
		c.y += tr.gety0();
		} else if ( tr.isScale() ) {
		c.x *= tr.getx11();
		c.x += tr.getx0();
		c.y *= tr.getx22();
		c.y += tr.gety0();
		} else {
		double tmpX = c.x;
		c.x *= tr.getx11();
		c.x += c.y * tr.getx12() + tr.getx0();
		c.y *= tr.getx22();
		c.y += tmpX * tr.getx21() + tr.gety0();
		}
	}
	
}
