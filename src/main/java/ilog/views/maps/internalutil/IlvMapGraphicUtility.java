/*
 * Stores one optional paint in a graphic's persistent stream, under a field named from the prefix
 * and the paint's kind, and reads it back by probing those names. WritePaint and ReadPaint share
 * the suffixes Color, PPaint, Gradient, Pattern and Texture; for example, prefix "fill" with a
 * Color writes the field "fillColor". A paint of any other kind writes nothing and so reads back
 * as null.
 */
package ilog.views.maps.internalutil;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.IOException;

/**
 * Reads and writes paints under field names that start with a prefix, so
 * that a graphic can store several of them. A null paint writes no field
 * and reads back as null.
 */
public final class IlvMapGraphicUtility
{
    private IlvMapGraphicUtility()
    {
    }

    public static void WritePaint(String prefix, IlvOutputStream out, Paint paint)
        throws IOException
    {
        // The order decides the field for a paint that matches several types: any persistent paint
        // that is not a Color is written as PPaint, even if it is also a gradient, pattern or
        // texture.
        if (paint instanceof Color)
            out.write(prefix + "Color", (Color)paint);
        else if (paint instanceof IlvPersistentObject)
            out.write(prefix + "PPaint", (IlvPersistentObject)paint);
        else if (paint instanceof GradientPaint)
            out.write(prefix + "Gradient", (GradientPaint)paint);
        else if (paint instanceof IlvPattern)
            out.write(prefix + "Pattern", (IlvPattern)paint);
        else if (paint instanceof IlvTexture)
            out.write(prefix + "Texture", (IlvTexture)paint);
    }

    public static Paint ReadPaint(String prefix, IlvInputStream in)
        throws IlvReadFileException
    {
        // Each absent field is skipped and the next name is tried; any other read error
        // propagates. A stream holding several of these fields under one prefix reads back the
        // first one in this order.
        try {
            return in.readColor(prefix + "Color");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            // The persistent object stored under PPaint must be a Paint for this cast to succeed.
            return (Paint)in.readPersistentObject(prefix + "PPaint");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            return in.readGradient(prefix + "Gradient");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            return in.readPattern(prefix + "Pattern");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            return in.readTexture(prefix + "Texture");
        } catch (IlvFieldNotFoundException e) {
        }
        return null;
    }
}
