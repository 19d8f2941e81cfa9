package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.graphic.IlvPathDecoration;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;

/**
 * A rendering style specific to map line styles.
 * <br> It holds the foreground color, line width, dash array, end cap, line join,
 * scale factor, paint, stroke and path decoration used to render lines.
 */

public class IlvMapLineRenderingStyle extends IlvMapRenderingStyle {
    private Color foreground = Color.black;
    private float lineWidth = 0.f;
    private float[] lineStyle = null;
    private int endCap = BasicStroke.CAP_SQUARE;
    private int lineJoin = BasicStroke.JOIN_MITER;
    /**
     * The default 1e-6 is the factor the getScaled methods convert with the linear unit; see the
     * worked example in getScaledLineWidth.
     */
    private float scale = 1.0e-6f;
    private Paint paint = null;
    private boolean paintAbsolute = false;
    private boolean paintZoomed = false;
    /**
     * A new style defaults to true, but the stream constructor reads an absent lineWidthZoomed
     * field as false.
     */
    private boolean lineWidthZoomed = true;
    private java.awt.Stroke stroke = null;
    private IlvPathDecoration pathDecoration = null;

    /**
     * Creates a new line style.
     */
    public IlvMapLineRenderingStyle() {
        super();
    }

    /**
     * Writes this line style to the given stream.
     */
    public void write(IlvOutputStream out) throws IOException {
        out.write("color", foreground);
        out.write("lineWidth", lineWidth);
        // A null dash array writes no lineStyle field, and the stream constructor turns the
        // missing field back into null.
        if (lineStyle != null) {
            out.write("lineStyle", lineStyle);
        }
        out.write("endCap", endCap);
        // The join is written under java2lineJoin as a BasicStroke constant, and the reader tries
        // this name first.
        out.write("java2lineJoin", lineJoin);
        out.write("scale", scale);
        // A null paint writes no paint field. readPaint then throws not-found, and the constructor
        // maps that to null.
        if (paint != null) {
            IlvMapRenderingStyle.writePaint(out, paint);
        }
        out.write("paintAbsolute", paintAbsolute);
        out.write("paintZoomed", paintZoomed);
        out.write("lineWidthZoomed", lineWidthZoomed);
        if (stroke != null) {
            IlvMapRenderingStyle.writeStroke(out, stroke);
        }
        // A decoration that is not an IlvPersistentObject is not written and reads back as null.
        if (pathDecoration != null &&
            pathDecoration instanceof IlvPersistentObject) {
            out.write("pdeco", (IlvPersistentObject)pathDecoration);
        }
    }

    /**
     * Creates a new line style from its persistent form.
     */
    public IlvMapLineRenderingStyle(IlvInputStream in)
        throws IlvReadFileException {
        super();
        // color, lineWidth, endCap and scale have no fallback. If any is absent, the read
        // exception propagates and no style is built.
        foreground = in.readColor("color");
        lineWidth = in.readFloat("lineWidth");
        try {
            lineStyle = in.readFloatArray("lineStyle");
        } catch (IlvFieldNotFoundException exc) {
            lineStyle = null;
        }
        endCap = in.readInt("endCap");
        try {
            lineJoin = in.readInt("java2lineJoin");
        } catch (IlvFieldNotFoundException exc) {
            // Only the older lineJoin field is present here. Codes other than 0, 1 and 2 are kept
            // unchanged.
            lineJoin = in.readInt("lineJoin");
            // convert the line join codes of the older format to BasicStroke values
            if (lineJoin == 0)
                lineJoin = BasicStroke.JOIN_BEVEL;
            else if (lineJoin == 1)
                lineJoin = BasicStroke.JOIN_MITER;
            else if (lineJoin == 2)
                lineJoin = BasicStroke.JOIN_ROUND;
        }
        scale = in.readFloat("scale");
        try {
            // readPaint throws not-found when none of its five field names is present.
            paint = IlvMapRenderingStyle.readPaint(in);
        } catch (IlvFieldNotFoundException exc) {
            paint = null;
        }
        try {
            paintAbsolute = in.readBoolean("paintAbsolute");
        } catch (IlvFieldNotFoundException exc) {
            paintAbsolute = false;
        }
        try {
            paintZoomed = in.readBoolean("paintZoomed");
        } catch (IlvFieldNotFoundException exc) {
            paintZoomed = false;
        }
        try {
            // An absent field yields false here, not the true default of the no-argument
            // constructor.
            lineWidthZoomed = in.readBoolean("lineWidthZoomed");
        } catch (IlvFieldNotFoundException exc) {
            lineWidthZoomed = false;
        }
        try {
            stroke = IlvMapRenderingStyle.readStroke(in);
        } catch (IlvFieldNotFoundException exc) {
            stroke = null;
        }
        try {
            // The cast throws ClassCastException if the stored object is not an IlvPathDecoration.
            // An absent field leaves the field null.
            pathDecoration = (IlvPathDecoration)
                in.readPersistentObject("pdeco");
        } catch (IlvFieldNotFoundException exc) {
        }
    }

    /**
     * Sets the stroke.
     * @param stroke The stroke.
     */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    /**
     * Gets the stroke.
     * @return The stroke.
     */
    public Stroke getStroke() {
        return stroke;
    }

    /**
     * Sets the paint.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Gets the paint.
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Sets the path decoration for this line style.
     * @param name The decoration.
     * @see ilog.views.maps.graphic.IlvPathDecoration
     */  
    public void setPathDecoration(IlvPathDecoration name) {
        this.pathDecoration = name;
    }

    /**
     * Returns the path decoration of this line style.
     * @see ilog.views.maps.graphic.IlvPathDecoration
     */ 
    public IlvPathDecoration getPathDecoration() {
        return pathDecoration;
    }

    /**
     * Specifies whether the line width is to be zoomed during map zooms.
     * The default value is <code>true</code>.
     * @see #isLineWidthZoomed()
     */ 
    public void setLineWidthZoomed(boolean zoom) {
        lineWidthZoomed = zoom;
    }

    /**
     * Returns whether the line width is zoomed during map zooms.
     * The default value is <code>true</code>.
     * @see #setLineWidthZoomed(boolean)
     */ 
    public boolean isLineWidthZoomed() {
        return lineWidthZoomed;
    }

    /**
     * Specifies whether the <code>paint</code> style property of a line style is absolute to the map.
     * The default value is <code>false</code>.
     * @see #isPaintAbsolute
     */  
    public void setPaintAbsolute(boolean absolute) {
        paintAbsolute = absolute;
    }

    /**
     * Returns whether the <code>paint</code> property of this style is <i>absolute</i> to the map.
     * The default value is <code>false</code>.
     * @see #setPaintAbsolute(boolean)
     */  
    public boolean isPaintAbsolute() {
        return paintAbsolute;
    }

    /**
     * Specifies whether the line style's paint is to be zoomed during map zooms.
     * The default value is <code>false</code>.
     * @see #isPaintZoomed()
     */  
    public void setPaintZoomed(boolean zoom) {
        paintZoomed = zoom;
    }

    /**
     * Returns whether the line style's paint is to be zoomed during map zooms.
     * The default value is <code>false</code>.
     * @see #setPaintZoomed(boolean)
     */  
    public boolean isPaintZoomed() {
        return paintZoomed;
    }

    /**
     * Sets the foreground color.
     */
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * Gets the foreground color.
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * Sets the line width.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Gets the line width.
     */
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Sets the end cap style.
     * @see java.awt.BasicStroke
     * @see #getEndCap()
     */
    public void setEndCap(int endCap) {
        this.endCap = endCap;
    }

    /**
     * Returns the end cap style.
     * @see java.awt.BasicStroke
     * @see #setEndCap(int)
     */
    public int getEndCap() {
        return endCap;
    }

    /**
     * Sets the line join style.
     * @see java.awt.BasicStroke
     * @see #getLineJoin()
     */
    public void setLineJoin(int lineJoin) {
        this.lineJoin = lineJoin;
    }

    /**
     * Returns the line join style.
     * @see java.awt.BasicStroke
     * @see #setLineJoin(int)
     */
    public int getLineJoin() {
        return lineJoin;
    }

    /**
     * Sets the line style.
     * @param lineStyle the array of the segments of the style.
     */
    public void setLineStyle(float[] lineStyle) {
        // The array is stored, not copied, so later changes by the caller alter this style.
        this.lineStyle = lineStyle;
    }

    /**
     * Returns the line style.
     */
    public float[] getLineStyle() {
        return lineStyle;
    }

    /**
     * Sets the scale factor.
     *
     * <br> This value is used to scale the line style and the line width
     * into screen pixel units.
     *
     * <br> The default value is 1e-6.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Gets the scale factor.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Gets the line style scaled in screen pixel units using
     * the scale factor.
     */
    public float[] getScaledLineStyle(IlvCoordinateSystem defaultCs,
                                      IlvCoordinateSystem cs) {
        // A null array returns null, and an empty array yields a new empty array.
        if (lineStyle == null)
            return lineStyle;
        // cs takes precedence, and defaultCs is used only when cs is null.
        IlvCoordinateSystem trueCs = cs;
        if (trueCs == null)
            trueCs = defaultCs;
        // Without a coordinate system or linear unit, the stored array itself is returned
        // unscaled, not a copy.
        if (trueCs == null)
            return lineStyle;
        IlvLinearUnit lu = IlvProjectionUtil.GetLinearUnit(trueCs);
        if (lu == null)
            return lineStyle;
        // If toMeters(1e-6) gives 1e-6 m and the screen pixel is 0.25 mm, pixelSize = 1e-6 * 1000
        // / 0.25 = 0.004, so a dash of 3 becomes 750.
        double pixelSize = lu.toMeters(scale) * 1000 /
            IlvScaleController.GetScreenPixelSizeMM();
        // A new array is built on each call, so the stored dash array is left untouched.
        float[] array = new float[lineStyle.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = lineStyle[i] / (float)pixelSize;
        }
        return array;
    }

    /**
     * Gets the line width scaled in screen pixel units using
     * the scale factor.
     */
    public float getScaledLineWidth(IlvCoordinateSystem defaultCs,
                                    IlvCoordinateSystem cs) {
        // Zero returns before any unit lookup, so a zero width stays zero whatever the scale.
        if (lineWidth == 0)
            return lineWidth;
        IlvCoordinateSystem trueCs = cs;
        if (trueCs == null)
            trueCs = defaultCs;
        if (trueCs == null)
            return lineWidth;
        IlvLinearUnit lu = IlvProjectionUtil.GetLinearUnit(trueCs);
        if (lu == null)
            return lineWidth;
        // If toMeters(1e-6) gives 1e-6 m and the screen pixel is 0.25 mm, pixelSize = 0.004 and a
        // width of 2 becomes 500. A zero scale makes pixelSize 0, and the float division then
        // gives Infinity.
        double pixelSize = lu.toMeters(scale) * 1000 /
            IlvScaleController.GetScreenPixelSizeMM();
        return lineWidth / (float)pixelSize;
    }

    /**
     * Gets the line width scaled in screen pixel units using
     * the scale factor.
     */
    public float getScaledLineWidth(IlvProjection defaultProjection,
                                    IlvProjection projection) {
        if (lineWidth == 0)
            return lineWidth;
        IlvProjection trueProjection = projection;
        if (trueProjection == null)
            trueProjection = defaultProjection;
        if (trueProjection == null)
            return lineWidth;
        // Unlike the coordinate system overload, the unit from getUnit is used without a null
        // check.
        double pixelSize = trueProjection.getUnit().toMeters(scale) * 1000 /
            IlvScaleController.GetScreenPixelSizeMM();
        return lineWidth / (float)pixelSize;
    }

    /**
     * Gets the line style scaled in screen pixel units using
     * the scale factor.
     */
    public float[] getScaledLineStyle(IlvProjection defaultProjection,
                                      IlvProjection projection) {
        if (lineStyle == null)
            return lineStyle;
        IlvProjection trueProjection = projection;
        if (trueProjection == null)
            trueProjection = defaultProjection;
        // When neither projection is given, the stored array itself is returned unscaled.
        if (trueProjection == null)
            return lineStyle;
        double pixelSize = trueProjection.getUnit().toMeters(scale) * 1000 /
            IlvScaleController.GetScreenPixelSizeMM();
        float[] array = new float[lineStyle.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = lineStyle[i] / (float)pixelSize;
        }
        return array;
    }
}
