package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.java2d.IlvPattern;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;

/**
 * Class describing the characteristics of an area feature.
 */
public class IlvMapAreaRenderingStyle
    extends IlvMapRenderingStyle
{
    /** The fill property */
    private boolean fillingObject	= true;
    /** The stroke property */
    private boolean drawingStroke	= false;
    /** The pattern used to fill the area */
    private  IlvPattern fillPattern = null;
    /** Line rendering style used to draw the area boundary. */
    private IlvMapLineRenderingStyle lineRenderingStyle = null;
    /**
     * The color of the fill pattern
     */
    private Color fillColor     = Color.black;
    /**
     * Both default to false and are read back as false when absent from the stream.
     */
    private boolean paintAbsolute = false;
    private boolean paintZoomed   = false;
    /**
     * A resource used to paint the feature.
     * @see #setPaint(Paint)
     */
    private Paint  paint	= null;

    /** Creates a new rendering style used to draw an area with default settings */
    public IlvMapAreaRenderingStyle() {
    }

    /** Creates a new rendering style with the settings of the given style */
    public IlvMapAreaRenderingStyle(IlvMapAreaRenderingStyle style) {
	fillingObject = style.fillingObject;
	drawingStroke = style.drawingStroke;
	fillPattern = style.fillPattern;
	lineRenderingStyle = style.lineRenderingStyle;
	fillColor = style.fillColor;
	paintAbsolute = style.paintAbsolute;
	paintZoomed = style.paintZoomed;
	paint = style.paint;
    }

    public void write(IlvOutputStream out) throws IOException  {
	out.write("fill", fillingObject);
	out.write("stroke", drawingStroke);
	out.write("color", fillColor);
	// Pattern, line style and paint are written only when set. The reading constructor maps their
	// absence to null.
	if (fillPattern!=null) {
	  out.write("fillPattern", fillPattern);
	}
	if (lineRenderingStyle != null) {
	    out.write("lineRenderingStyle", lineRenderingStyle);
	}
	if (paint!=null) {
	    // writePaint chooses its own field names, and readPaint reads them back in the
	    // constructor.
	    IlvMapRenderingStyle.writePaint(out, paint);
	}
	out.write("paintAbsolute", paintAbsolute);
	out.write("paintZoomed", paintZoomed);
    }

    /**
     * fill, stroke and color (the fill color) are required. Their read errors are not caught here and propagate
     * to the caller.
     */
    public IlvMapAreaRenderingStyle(IlvInputStream in) throws IlvReadFileException {
	fillingObject = in.readBoolean("fill");
	drawingStroke = in.readBoolean("stroke");
	fillColor     = in.readColor("color");
	try {
	    fillPattern = in.readPattern("fillPattern");
	}
	catch (IlvFieldNotFoundException ex) {
	  fillPattern = null;
	}
	try {
	    lineRenderingStyle =
		(IlvMapLineRenderingStyle)in.readPersistentObject("lineRenderingStyle");
	} catch (IlvFieldNotFoundException ex) {
	    lineRenderingStyle = null;
	}
	try {
	    paint  = IlvMapRenderingStyle.readPaint(in);
	} catch (IlvFieldNotFoundException ex) {
	    paint = null;
	}
	try {
	    paintAbsolute = in.readBoolean("paintAbsolute");
	} catch (IlvFieldNotFoundException ex) {
	    paintAbsolute = false;
	}
	try {
	    paintZoomed = in.readBoolean("paintZoomed");
	} catch (IlvFieldNotFoundException ex) {
	    paintZoomed  = false;
	}
    }

    /**
     * Sets the fill color for the area.
     * @see #setFillPattern
     */
    public void setFillColor(Color c) {
	fillColor = c;
    }

    /**
     * Returns the fill color for the area
     */
    public Color getFillColor() {
	return fillColor;
    }

    /**
     * Sets the <code>Paint</code> to use for filling the feature.
     */
    public void setPaint(Paint p) {
	paint = p;
    }

    /**
     * Returns the <code>Paint</code> to use for filling the feature.
     */
    public Paint getPaint() {
	return paint;
    }
    
    /**
     * Returns whether the <code>Paint</code> is zoomed when the map is zoomed.
     */
    public boolean isPaintZoomed() {
	return paintZoomed;
    }

    /**
     * Sets whether the <code>Paint</code> is zoomed when the map is zoomed.
     */
    public void setPaintZoomed(boolean zoom) {
	paintZoomed = zoom;
    }

    /**
     * Returns whether the <code>Paint</code> is painted in absolute map coordinates
     * instead of relative area coordinates.
     */
    public boolean isPaintAbsolute() {
	return paintAbsolute;
    }

    /**
     * Sets whether the <code>Paint</code> is painted in absolute map coordinates
     * instead of relative area coordinates.
     */
    public void setPaintAbsolute(boolean absolute) {
	paintAbsolute = absolute;
    }

    /**
     * Sets the fill attribute (<code>true</code> or <code>false</code>) of the area.
     */
    public void setFillingObject(boolean flag) {
	fillingObject = flag;
    }

    /**
     * Returns the fill attribute (<code>true</code> or <code>false</code>) of the area.
     * <p>Returns <code>true</code> if the area is filled.
     */
    public boolean isFillingObject() {
	return fillingObject;
    }

    /**
     * Sets the stroke attribute (<code>true</code> or <code>false</code>) of the area.
     */
    public void setDrawingStroke(boolean flag) {
	drawingStroke = flag;
    }

    /**
     * Returns the stroke attribute (<code>true</code> or <code>false</code>) of the area.
     * <p>Returns <code>true</code> if the boundary of the area is drawn.
     */
    public boolean isDrawingStroke() {
	return drawingStroke;
    }

    /**
     * Sets the pattern used to fill the area.
     */
    public void setFillPattern(IlvPattern pattern) {
	fillPattern = pattern;
    }

    /**
     * Returns the pattern used to fill the area.
     */
    public IlvPattern getFillPattern() {
	return fillPattern;
    }

    /**
     * Sets the rendering style used to draw the polygon boundary.
     */
    public void setLineRenderingStyle(IlvMapLineRenderingStyle style) {
	lineRenderingStyle = style;
    }
    
    /**
     * Returns the rendering style used to draw the polygon lines,
     * creating a default one if none is set.
     */
    public IlvMapLineRenderingStyle getLineRenderingStyle() {
	// Created on demand, so this getter never returns null, even after
	// setLineRenderingStyle(null).
	if (lineRenderingStyle == null) {
	    lineRenderingStyle = new IlvMapLineRenderingStyle();
	}
	return lineRenderingStyle;
    }
}
