/*
 * Point rendering style that holds the settings for a marker (type, size, color) and for a font
 * character (font, paints, rotation, antialiasing). The settings are saved to and restored from
 * IlvOutputStream and IlvInputStream through paired named fields. The stream constructor reads the
 * fields in the same order that write writes them. Only the font may be absent from the stream,
 * and then it reads back as null.
 */
package ilog.views.maps.rendering;

import ilog.views.graphic.IlvMarker;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapGraphicUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;

/**
 * A rendering style for points: a marker (type, size, color), or a
 * character of a font (paints, rotation, antialiasing).
 */
public class IlvMapPointRenderingStyle extends IlvMapRenderingStyle {
    /**
     * The defaults below are what a style built with no arguments uses: a 4-pixel black filled
     * square, a '+' character, and no font.
     */
    private int markerType = IlvMarker.FILLED_SQUARE;
    private int markerSize = 4;
    private Color markerColor = Color.black;
    private char character = '+';
    private Font font = null;
    private boolean antialiasing = false;
    private Paint fillPaint = Color.black;
    private Paint strokePaint = null;
    private double rotation = 0;

    public IlvMapPointRenderingStyle() {
    }

    /**
     * Every field except "font" must be present in the stream, or reading throws
     * IlvReadFileException.
     */
    public IlvMapPointRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        markerType = in.readInt("markerType");
        markerSize = in.readInt("markerSize");
        markerColor = in.readColor("markerColor");
        // The character is stored as its int code. For example, '+' is written as 43 and cast back
        // to a char here.
        character = (char)in.readInt("char");
        // The font is optional because write omits it when it is null. A missing field therefore
        // means null rather than an error.
        try {
            font = in.readFont("font");
        } catch (IlvFieldNotFoundException e) {
            font = null;
        }
        antialiasing = in.readBoolean("antialiasing");
        // Paints are read through IlvMapGraphicUtility under the same field names that write
        // passes to WritePaint, "fill" and "stroke".
        fillPaint = IlvMapGraphicUtility.ReadPaint("fill", in);
        strokePaint = IlvMapGraphicUtility.ReadPaint("stroke", in);
        rotation = in.readDouble("rotation");
    }

    public void write(IlvOutputStream out) throws IOException {
        out.write("markerType", markerType);
        out.write("markerSize", markerSize);
        out.write("markerColor", markerColor);
        out.write("char", (int)character);
        // Skipping a null font pairs with the IlvFieldNotFoundException catch in the stream
        // constructor, so null survives a write and read round trip.
        if (font != null) {
            out.write("font", font);
        }
        out.write("antialiasing", antialiasing);
        IlvMapGraphicUtility.WritePaint("fill", out, fillPaint);
        IlvMapGraphicUtility.WritePaint("stroke", out, strokePaint);
        out.write("rotation", rotation);
    }

    public int getMarkerType() {
        return markerType;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    public Color getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * Returns the character drawn by a font marker.
     */
    public char getChar() {
        return character;
    }

    public void setChar(char c) {
        character = c;
    }

    /**
     * Returns the font of a font marker; null means no font marker.
     */
    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    /**
     * Returns the rotation of a font marker, in degrees.
     */
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }
}
