/*
 * Text rendering style that holds the paints, font, line layout, height limits, inner margin, map
 * scale and angle of map labels. The settings are saved to and restored from streams through
 * paired named fields in one fixed order. Unlike the point style, every field is mandatory when
 * reading. getScaleFactor turns the stored scale and the linear unit of a coordinate system into a
 * size factor for texts.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvToolkit;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.internalutil.IlvMapGraphicUtility;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;

/**
 * A rendering style for texts: paints, font, layout of the lines, size
 * limits, map scale and angle of the labels.
 */
public class IlvMapTextRenderingStyle extends IlvMapRenderingStyle {
    private Paint fillPaint = Color.black;
    private Paint strokePaint = null;
    private Paint backgroundPaint = null;
    private Paint framePaint = null;
    /**
     * The defaults for alignment and attachment are raw ints, kept as they are.
     */
    private int alignment = 2;
    private float interline = 1.0f;
    private Font font = IlvToolkit.defaultFont;
    private int attachment = 16;
    private boolean antialiasing = false;
    /**
     * By default the height limits span 0 to Integer.MAX_VALUE, the full non-negative int range.
     */
    private int maximumHeight = Integer.MAX_VALUE;
    private int minimumHeight = 0;
    private float innerMargin = 0f;
    /**
     * The map scale at which a text has its font size on the screen; 0
     * leaves texts unscaled.
     */
    private float scale = 0f;
    private double angle = 0;

    public IlvMapTextRenderingStyle() {
    }

    /**
     * Reads the fields in the same order and under the same names as write. The font is required
     * here, so a stream written with a null font cannot be read back.
     */
    public IlvMapTextRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        fillPaint = IlvMapGraphicUtility.ReadPaint("fill", in);
        strokePaint = IlvMapGraphicUtility.ReadPaint("stroke", in);
        backgroundPaint = IlvMapGraphicUtility.ReadPaint("background", in);
        framePaint = IlvMapGraphicUtility.ReadPaint("frame", in);
        alignment = in.readInt("alignment");
        interline = in.readFloat("interline");
        font = in.readFont("font");
        attachment = in.readInt("attachment");
        antialiasing = in.readBoolean("antialiasing");
        maximumHeight = in.readInt("maximumHeight");
        minimumHeight = in.readInt("minimumHeight");
        innerMargin = in.readFloat("innerMargin");
        scale = in.readFloat("scale");
        angle = in.readDouble("angle");
    }

    /**
     * Each field name must match the one read by the stream constructor.
     */
    public void write(IlvOutputStream out) throws IOException {
        IlvMapGraphicUtility.WritePaint("fill", out, fillPaint);
        IlvMapGraphicUtility.WritePaint("stroke", out, strokePaint);
        IlvMapGraphicUtility.WritePaint("background", out, backgroundPaint);
        IlvMapGraphicUtility.WritePaint("frame", out, framePaint);
        out.write("alignment", alignment);
        out.write("interline", interline);
        out.write("font", font);
        out.write("attachment", attachment);
        out.write("antialiasing", antialiasing);
        out.write("maximumHeight", maximumHeight);
        out.write("minimumHeight", minimumHeight);
        out.write("innerMargin", innerMargin);
        out.write("scale", scale);
        out.write("angle", angle);
    }

    /**
     * Returns the factor that gives a text its font size on the screen at
     * the map scale of this style, in the unit of <code>cs</code>; 1 when
     * the scale is 0 or the unit unknown.
     */
    public double getScaleFactor(IlvCoordinateSystem cs) {
        // An exact comparison with 0 is used, so any nonzero scale, however small, takes the
        // computation path.
        if (scale == 0 || cs == null)
            return 1;
        // When the unit of the coordinate system cannot be found, 1 is returned, the same as when
        // no scale is set.
        IlvLinearUnit lu = IlvProjectionUtil.GetLinearUnit(cs);
        if (lu == null)
            return 1;
        // Converts the scale to meters, then to millimeters, and divides by the screen pixel size
        // in millimeters. For example, with a metre unit, a scale of 2 and a 0.25 mm pixel, this
        // gives 2 * 1000 / 0.25 = 8000.
        double pixelSize = lu.toMeters(scale) * 1000 /
            IlvScaleController.GetScreenPixelSizeMM();
        // The factor is the reciprocal, so the example above returns 1/8000 = 0.000125.
        return 1 / pixelSize;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint paint) {
        fillPaint = paint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(Paint paint) {
        strokePaint = paint;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public void setBackgroundPaint(Paint paint) {
        backgroundPaint = paint;
    }

    public Paint getFramePaint() {
        return framePaint;
    }

    public void setFramePaint(Paint paint) {
        framePaint = paint;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public float getInterline() {
        return interline;
    }

    public void setInterline(float interline) {
        this.interline = interline;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getAttachment() {
        return attachment;
    }

    public void setAttachment(int attachment) {
        this.attachment = attachment;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public void setMaximumHeight(int height) {
        maximumHeight = height;
    }

    public int getMinimumHeight() {
        return minimumHeight;
    }

    public void setMinimumHeight(int height) {
        minimumHeight = height;
    }

    public float getInnerMargin() {
        return innerMargin;
    }

    public void setInnerMargin(float margin) {
        innerMargin = margin;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Returns the angle of the texts, in degrees.
     */
    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
}
