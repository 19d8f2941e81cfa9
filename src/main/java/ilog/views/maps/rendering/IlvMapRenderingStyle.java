/*
 * Base type for persistent map rendering styles. Its package-level static helpers store a stroke
 * or a paint under a field key chosen by its runtime type, and read it back by probing those keys
 * one after another. IlvMapLineRenderingStyle calls the write helpers from write and the read
 * helpers from its stream constructor, so each reader must probe every key its writer can produce.
 */
package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;

/**
 * A rendering style.
 * <br> Provides helpers to read and write strokes and paints in persistent form.
 *
 */

public abstract class IlvMapRenderingStyle implements IlvPersistentObject {
    /**
     * Each stroke goes under exactly one key: null writes a marker string under nstroke, a
     * persistent stroke goes under pstroke, and any other stroke is cast to BasicStroke, so it
     * must be one.
     */
    static void writeStroke(IlvOutputStream out, Stroke st)
        throws IOException {
        if (st == null) {
            out.write("nstroke", "__null");
        } else if (st instanceof IlvPersistentObject) {
            out.write("pstroke", (IlvPersistentObject)(st));
        } else {
            out.write("stroke", (BasicStroke)(st));
        }
    }

    static Stroke readStroke(IlvInputStream in) 
        throws IlvReadFileException {
        // Probes stroke, then pstroke, then nstroke; both a found nstroke marker and a stream with
        // none of the three keys leave the result null, and no field-not-found exception escapes.
        Stroke stroke = null;
        try {
            stroke = in.readStroke("stroke");
        } catch (IlvFieldNotFoundException exc) {
            try {
                stroke = (Stroke)in.readPersistentObject("pstroke");
            } catch (IlvFieldNotFoundException exc2) {
                try {
                    in.readString("nstroke");
                } catch (IlvFieldNotFoundException exc3) {
                    stroke = null;
                }
            }
        }
        return stroke;
    }

    static void writePaint(IlvOutputStream out, Paint paint)
        throws IOException
    {
        // A Color is checked first, so a plain color is stored as fillColor; a null paint, or one
        // that matches no branch, writes nothing.
        if (paint instanceof Color) {
            out.write("fillColor", (Color)paint);
        } else if (paint instanceof IlvPersistentObject) {
            out.write("ppaint", (IlvPersistentObject)paint);
        } else if (paint instanceof GradientPaint) {
            out.write("gradient", (GradientPaint)paint);
        } else  if (paint instanceof IlvPattern) {
            out.write("pattern", (IlvPattern)paint);
        } else  if (paint instanceof IlvTexture) {
            out.write("texture", (IlvTexture)paint);
        }
    }

    static Paint readPaint(IlvInputStream in) 
        throws IlvReadFileException
    {
        Paint paint = null;
        try {
            paint = (Paint)in.readColor("fillColor");
        } catch (IlvFieldNotFoundException exc) {
            try {
                paint = in.readGradient("gradient");
            } catch (IlvFieldNotFoundException exc2) {
                
                try {
                    paint = (Paint)in.readPattern("pattern");
                } catch (IlvFieldNotFoundException exc3) {
                    try {
                        paint = (Paint)in.readTexture("texture");
                    } catch (IlvFieldNotFoundException exc4) {
                        // This last probe is not caught, so a stream with no paint key at all
                        // throws IlvFieldNotFoundException to the caller;
                        // IlvMapLineRenderingStyle's stream constructor catches it and keeps a
                        // null paint.
                        paint = (Paint)in.readPersistentObject("ppaint");
                    }
                }
            }
        }
        return paint;
    }
}
