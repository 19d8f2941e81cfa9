/*
 * Writes each field as an indented line holding a key, a space and a value, in the token forms
 * that IlvInputStream parses back: words for numbers and booleans, quoted and escaped strings,
 * bracketed lists, and a class name with a braced block for a persistent object. The depth field
 * tracks nesting; it sets the indentation and is raised while an array or an object's write method
 * runs. Text goes through a UTF-8 writer and is flushed each time a top-level field is complete.
 */
package ilog.views.io;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * Writes persistent objects as keyed, nested text. Each field is a key
 * followed by its value; a persistent object is its class name followed by
 * the block of fields that its <code>write</code> method writes:
 * <pre>
 *   label ilog.views.maps.graphic.IlvMapLabel {
 *     text "Paris"
 *     color [255 0 0 255]
 *   }
 * </pre>
 * An <code>IlvInputStream</code> reads the text back.
 *
 * @see IlvInputStream
 */
public class IlvOutputStream
{
    /**
     * All text goes through this writer, which buffers it until end or flush pushes it on.
     */
    private final Writer out;
    /**
     * Nesting level: each level adds two spaces of indentation, and end flushes only when the
     * level is back at zero.
     */
    private int depth;

    /**
     * Creates a stream writing UTF-8 text to <code>out</code>.
     */
    public IlvOutputStream(OutputStream out)
    {
        // UTF-8 matches the charset IlvInputStream decodes with.
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    /**
     * Flushes the text written so far to the underlying stream.
     */
    public void flush() throws IOException
    {
        // Pushes out text buffered for an object or array that is still open; completed top-level
        // fields are already flushed by end.
        out.flush();
    }

    public void write(String key, boolean value) throws IOException
    {
        // Written as the word true or false, which readBoolean parses back.
        field(key, String.valueOf(value));
    }

    public void write(String key, int value) throws IOException
    {
        field(key, String.valueOf(value));
    }

    public void write(String key, float value) throws IOException
    {
        // String.valueOf can give exponent forms such as 1.0E10, which Double.parseDouble reads
        // back.
        field(key, String.valueOf(value));
    }

    public void write(String key, double value) throws IOException
    {
        field(key, String.valueOf(value));
    }

    public void write(String key, String value) throws IOException
    {
        // A null string is written as the bare word null, while the string "null" is quoted, so
        // the reader tells them apart.
        field(key, quote(value));
    }

    public void write(String key, String[] value) throws IOException
    {
        StringBuilder b = null;
        if (value != null) {
            b = new StringBuilder("[");
            // Elements are quoted one by one, so a null element becomes the word null inside the
            // list; an empty array writes [ ].
            for (int i = 0; i < value.length; i++)
                b.append(' ').append(quote(value[i]));
            b.append(" ]");
        }
        // A null array passes a null builder, which field writes as null.
        field(key, b);
    }

    public void write(String key, float[] value) throws IOException
    {
        field(key, floats(value));
    }

    public void write(String key, short[] value) throws IOException
    {
        StringBuilder b = null;
        if (value != null) {
            b = new StringBuilder("[");
            for (int i = 0; i < value.length; i++)
                b.append(' ').append(value[i]);
            b.append(" ]");
        }
        field(key, b);
    }

    public void write(String key, Color value) throws IOException
    {
        field(key, color(value));
    }

    public void write(String key, Color[] value) throws IOException
    {
        StringBuilder b = null;
        if (value != null) {
            b = new StringBuilder("[");
            for (int i = 0; i < value.length; i++)
                b.append(' ').append(color(value[i]));
            b.append(" ]");
        }
        field(key, b);
    }

    public void write(String key, Font value) throws IOException
    {
        // Written as name, style and the float size from getSize2D, so readFont can restore a
        // fractional size.
        field(key, value == null ? null : "[" + quote(value.getName()) + " "
              + value.getStyle() + " " + value.getSize2D() + "]");
    }

    public void write(String key, IlvPoint value) throws IOException
    {
        field(key, value == null ? null : "[" + value.x + " " + value.y + "]");
    }

    public void write(String key, IlvRect value) throws IOException
    {
        field(key, value == null ? null : "[" + value.x + " " + value.y + " "
              + value.width + " " + value.height + "]");
    }

    public void write(String key, IlvTransformer t) throws IOException
    {
        // The order x11, x12, x21, x22, x0, y0 is the order readTransformer passes to the
        // IlvTransformer constructor.
        field(key, t == null ? null : "[" + t.getx11() + " " + t.getx12() + " "
              + t.getx21() + " " + t.getx22() + " " + t.getx0() + " "
              + t.gety0() + "]");
    }

    /**
     * Writes a stroke as its width, cap, join, miter limit, dash array and
     * dash phase.
     */
    public void write(String key, BasicStroke s) throws IOException
    {
        StringBuilder b = null;
        if (s != null) {
            // A null dash array is written by floats as the word null inside the list.
            b = new StringBuilder("[").append(s.getLineWidth()).append(' ')
                .append(s.getEndCap()).append(' ').append(s.getLineJoin())
                .append(' ').append(s.getMiterLimit()).append(' ')
                .append(floats(s.getDashArray()))
                .append(' ').append(s.getDashPhase()).append(']');
        }
        field(key, b);
    }

    public void write(String key, GradientPaint p) throws IOException
    {
        // The points are written as doubles, and the cyclic flag as true or false.
        field(key, p == null ? null : "[" + p.getPoint1().getX() + " "
              + p.getPoint1().getY() + " " + color(p.getColor1()) + " "
              + p.getPoint2().getX() + " " + p.getPoint2().getY() + " "
              + color(p.getColor2()) + " " + p.isCyclic() + "]");
    }

    public void write(String key, IlvPattern p) throws IOException
    {
        field(key, p == null ? null : "[" + p.getType() + " "
              + color(p.getForeground()) + " " + color(p.getBackground()) + "]");
    }

    /**
     * Writes a texture as the size and ARGB pixels of its image, then its
     * anchor rectangle.
     */
    public void write(String key, IlvTexture t) throws IOException
    {
        StringBuilder b = null;
        if (t != null) {
            BufferedImage img = t.getImage();
            int w = img.getWidth(), h = img.getHeight();
            // Width and height come first so the reader can size the image before taking the
            // pixels.
            b = new StringBuilder("[").append(w).append(' ').append(h).append(" [");
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    b.append(' ').append(img.getRGB(x, y));
            Rectangle2D a = t.getAnchorRect();
            // The anchor rectangle follows the closing bracket of the pixel list.
            b.append(" ] ").append(a.getX()).append(' ').append(a.getY())
                .append(' ').append(a.getWidth()).append(' ')
                .append(a.getHeight()).append(']');
        }
        field(key, b);
    }

    /**
     * Writes a persistent object as its class name and the block of fields
     * that its <code>write</code> method writes.
     */
    public void write(String key, IlvPersistentObject o) throws IOException
    {
        // The key and the object share one line; object writes the class name, the nested fields
        // and the closing brace, and the newline and flush are added here.
        indent();
        out.write(key);
        out.write(' ');
        object(o);
        out.write('\n');
        end();
    }

    public void write(String key, IlvPersistentObject[] objects)
        throws IOException
    {
        if (objects == null) {
            // A null array becomes the word null, which readPersistentObjects reads back as null.
            field(key, null);
            return;
        }
        beginArray(key);
        for (int i = 0; i < objects.length; i++)
            arrayElement(objects[i]);
        endArray();
    }

    /**
     * Writes the persistent objects of an enumeration as an array, read back
     * by <code>IlvInputStream.readPersistentObjects</code>.
     */
    public void write(String key, Enumeration objects) throws IOException
    {
        // The enumeration must not be null, and every element must be an IlvPersistentObject or
        // null, or the cast throws ClassCastException.
        beginArray(key);
        while (objects.hasMoreElements())
            arrayElement((IlvPersistentObject)objects.nextElement());
        endArray();
    }

    private void beginArray(String key) throws IOException
    {
        indent();
        out.write(key);
        out.write(" [\n");
        // Elements are indented one level deeper than the key.
        depth++;
    }

    private void arrayElement(IlvPersistentObject o) throws IOException
    {
        indent();
        object(o);
        out.write('\n');
    }

    private void endArray() throws IOException
    {
        // The closing bracket is written at the key's level, and end then flushes if this array
        // was at the top.
        depth--;
        indent();
        out.write("]\n");
        end();
    }

    private void object(IlvPersistentObject o) throws IOException
    {
        if (o == null) {
            // A null object is the word null, which the reader turns into a null object.
            out.write("null");
            return;
        }
        // The runtime class name is what IlvInputStream loads with Class.forName, so that class
        // needs a public constructor taking an IlvInputStream.
        out.write(o.getClass().getName());
        out.write(" {\n");
        depth++;
        // The object's own write method writes its fields through this stream, one level deeper.
        o.write(this);
        depth--;
        indent();
        // No newline follows the brace; the caller ends the line.
        out.write('}');
    }

    private void field(String key, Object text) throws IOException
    {
        indent();
        out.write(key);
        out.write(' ');
        // text can be any object whose toString gives the value, such as a StringBuilder; null
        // becomes the word null.
        out.write(text == null ? "null" : text.toString());
        out.write('\n');
        end();
    }

    private void end() throws IOException
    {
        // Nested fields are not flushed on their own, so a partly written object stays in the
        // writer until its top-level field ends.
        if (depth == 0)
            out.flush();
    }

    private void indent() throws IOException
    {
        // Indentation only helps people reading the file; IlvInputStream skips whitespace.
        for (int i = 0; i < depth; i++)
            out.write("  ");
    }

    private static String floats(float[] value)
    {
        if (value == null)
            return "null";
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < value.length; i++)
            b.append(' ').append(value[i]);
        // Elements are separated by spaces, so {1.5, 2} gives [ 1.5 2.0 ].
        return b.append(" ]").toString();
    }

    private static String color(Color c)
    {
        // Components are written as ints from 0 to 255 in red, green, blue, alpha order, matching
        // the reader's Color constructor.
        return c == null ? "null" : "[" + c.getRed() + " " + c.getGreen() + " "
            + c.getBlue() + " " + c.getAlpha() + "]";
    }

    private static String quote(String s)
    {
        if (s == null)
            return "null";
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Quotes and backslashes get a backslash, and newline and carriage return become \n
            // and \r, the escapes nextToken undoes; so the text a"b is written as "a\"b", and tabs
            // pass as is, since whitespace inside quotes is kept.
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c == '\n')
                b.append("\\n");
            else if (c == '\r')
                b.append("\\r");
            else
                b.append(c);
        }
        return b.append('"').toString();
    }
}
