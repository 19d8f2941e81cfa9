/*
 * Parses the whole text once, in the constructor, into nested blocks: each block maps keys to
 * strings, nulls, lists or child blocks, and the top-level fields form a block with no class name.
 * The read methods then look up keys in the current block and convert the stored strings to
 * numbers, colors, fonts and other AWT values. readPersistentObject makes an object's block
 * current while that object's constructor runs, so the constructor's own read calls see its
 * fields, and then restores the outer block. nextToken and parseValue share the pos cursor.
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
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the text that an <code>IlvOutputStream</code> writes. The fields of
 * the object being read are looked up by key, in any order; a key that the
 * object does not hold throws an <code>IlvFieldNotFoundException</code>.
 * A persistent object is created through its public constructor taking an
 * <code>IlvInputStream</code>, while its block of fields is the current one.
 *
 * @see IlvOutputStream
 */
public class IlvInputStream
{
    /** A persistent object as read: its class name and its fields. */
    private static final class Block
    {
        final String className;
        /**
         * Maps each key to a String (a word or an unquoted string), null, a List of such values,
         * or a nested Block; a later duplicate key replaces the earlier value.
         */
        final Map fields = new HashMap();

        Block(String className)
        {
            this.className = className;
        }
    }

    private final String text;
    /**
     * Cursor into text, shared by nextToken and parseValue; both run only during construction,
     * which leaves it at the end of text.
     */
    private int pos;
    /**
     * The block whose fields the read methods look up; create swaps it during a nested read.
     */
    private Block current;
    private URL documentBase;

    /**
     * Reads the whole stream, as UTF-8 text.
     */
    public IlvInputStream(InputStream in) throws IOException
    {
        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // The top-level fields are held in a block with no class name, so the read methods work
        // the same at the top as inside an object.
        current = new Block(null);
        String token;
        // Each top-level entry is a key token followed by one value; the loop stops when nextToken
        // returns null at the end of text, so an empty stream gives no fields.
        while ((token = nextToken()) != null)
            current.fields.put(token, parseValue(nextToken()));
    }

    /**
     * Returns the URL that relative file names in the stream are resolved
     * against, or <code>null</code>.
     */
    public URL getDocumentBase()
    {
        return documentBase;
    }

    public void setDocumentBase(URL documentBase)
    {
        this.documentBase = documentBase;
    }

    public boolean readBoolean(String key) throws IlvReadFileException
    {
        // Any word other than true, in any letter case, reads as false; a null value throws
        // through word.
        return Boolean.parseBoolean(word(key));
    }

    public int readInt(String key) throws IlvReadFileException
    {
        // The number is parsed as a double and cast, so 3.7 reads as 3 and -3.7 as -3; a value
        // beyond the int range clamps to Integer.MAX_VALUE or MIN_VALUE.
        return (int)number(word(key), key);
    }

    public short readShort(String key) throws IlvReadFileException
    {
        // The double-to-short cast goes through int and keeps only the low 16 bits, so 70000 reads
        // as 4464.
        return (short)number(word(key), key);
    }

    public float readFloat(String key) throws IlvReadFileException
    {
        return (float)number(word(key), key);
    }

    public double readDouble(String key) throws IlvReadFileException
    {
        return number(word(key), key);
    }

    public String readString(String key) throws IlvReadFileException
    {
        return (String)value(key, String.class);
    }

    public String[] readStringArray(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        // A null field gives a null array; null elements stay null.
        return l == null ? null : (String[])l.toArray(new String[l.size()]);
    }

    public float[] readFloatArray(String key) throws IlvReadFileException
    {
        return floats(value(key, List.class), key);
    }

    public short[] readShortArray(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        short[] a = new short[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = (short)number(l.get(i), key);
        return a;
    }

    public Color readColor(String key) throws IlvReadFileException
    {
        return color(value(key, List.class), key);
    }

    public Color[] readColorArray(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        Color[] a = new Color[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = color(l.get(i), key);
        return a;
    }

    public Font readFont(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        // The list holds name, style and size; the Font constructor only takes an integer size, so
        // the font is built at size 1 and deriveFont restores the stored float size, keeping a
        // size such as 10.5.
        return new Font((String)l.get(0), (int)number(l.get(1), key), 1)
            .deriveFont((float)number(l.get(2), key));
    }

    public IlvPoint readPoint(String key) throws IlvReadFileException
    {
        float[] a = readFloatArray(key);
        // Uses the first two numbers of the array, as x and y.
        return a == null ? null : new IlvPoint(a[0], a[1]);
    }

    public IlvRect readRect(String key) throws IlvReadFileException
    {
        float[] a = readFloatArray(key);
        return a == null ? null : new IlvRect(a[0], a[1], a[2], a[3]);
    }

    public IlvTransformer readTransformer(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        // The six numbers come in the order IlvOutputStream writes them: x11, x12, x21, x22, x0,
        // y0.
        double[] a = new double[6];
        for (int i = 0; i < 6; i++)
            a[i] = number(l.get(i), key);
        return new IlvTransformer(a[0], a[1], a[2], a[3], a[4], a[5]);
    }

    public Stroke readStroke(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        // The list holds width, cap, join, miter limit, dash array and dash phase; a null dash
        // array comes back from floats as null, which BasicStroke takes as a solid line.
        return new BasicStroke((float)number(l.get(0), key),
                               (int)number(l.get(1), key),
                               (int)number(l.get(2), key),
                               (float)number(l.get(3), key), floats(l.get(4), key),
                               (float)number(l.get(5), key));
    }

    public Paint readGradient(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        // The list holds the first point, its color, the second point, its color and the cyclic
        // flag, which is true only for the word true.
        return new GradientPaint((float)number(l.get(0), key),
                                 (float)number(l.get(1), key),
                                 color(l.get(2), key),
                                 (float)number(l.get(3), key),
                                 (float)number(l.get(4), key),
                                 color(l.get(5), key),
                                 Boolean.parseBoolean((String)l.get(6)));
    }

    public IlvPattern readPattern(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        // The list holds the pattern type, then the foreground and background colors.
        return new IlvPattern((int)number(l.get(0), key), color(l.get(1), key),
                              color(l.get(2), key));
    }

    public IlvTexture readTexture(String key) throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        // The list holds width, height, the pixel list, and the anchor rectangle's x, y, width and
        // height at indexes 3 to 6.
        int w = (int)number(l.get(0), key), h = (int)number(l.get(1), key);
        List pixels = (List)l.get(2);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (int)number(pixels.get(y * w + x), key));
        return new IlvTexture(img, new Rectangle2D.Double(
            number(l.get(3), key), number(l.get(4), key),
            number(l.get(5), key), number(l.get(6), key)));
    }

    /**
     * Reads a persistent object, created through its
     * <code>(IlvInputStream)</code> constructor.
     */
    public IlvPersistentObject readPersistentObject(String key)
        throws IlvReadFileException
    {
        // A null field returns null through create; a field holding anything but a block throws
        // bad value.
        return create((Block)value(key, Block.class));
    }

    public IlvPersistentObject[] readPersistentObjects(String key)
        throws IlvReadFileException
    {
        List l = (List)value(key, List.class);
        if (l == null)
            return null;
        IlvPersistentObject[] a = new IlvPersistentObject[l.size()];
        // A null element gives a null entry in the array.
        for (int i = 0; i < a.length; i++)
            a[i] = create((Block)l.get(i));
        return a;
    }

    private IlvPersistentObject create(Block block) throws IlvReadFileException
    {
        if (block == null)
            return null;
        // The outer block is saved so that nested objects can each take over current and still
        // hand it back.
        Block outer = current;
        // While the constructor runs, its read calls look up keys in this object's block.
        current = block;
        try {
            // The class is loaded and initialized through this class's loader, by the name written
            // before the block.
            Class c = Class.forName(block.className, true,
                                    IlvInputStream.class.getClassLoader());
            // Needs a public constructor taking an IlvInputStream; a class that is not an
            // IlvPersistentObject fails the cast and is reported as cannot create.
            return (IlvPersistentObject)
                c.getConstructor(IlvInputStream.class).newInstance(this);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the constructor arrives wrapped, so its cause is
            // unwrapped and reported as a read failure of that class.
            throw readError("cannot read " + block.className, e.getCause());
        } catch (Exception e) {
            // A missing class, a missing or inaccessible constructor, an abstract class and a
            // failed cast all land here.
            throw readError("cannot create " + block.className, e);
        } finally {
            // Restored on every path, so a failed nested read leaves the outer block current.
            current = outer;
        }
    }

    private static IlvReadFileException readError(String message, Throwable cause)
    {
        // The cause's text goes into the message and initCause links the cause itself, so both the
        // message and the stack trace show it.
        IlvReadFileException e =
            new IlvReadFileException(message + ": " + cause);
        e.initCause(cause);
        return e;
    }

    private Object value(String key, Class type) throws IlvReadFileException
    {
        // containsKey separates a missing key, which throws IlvFieldNotFoundException, from a key
        // stored with null, which returns null.
        if (!current.fields.containsKey(key))
            throw new IlvFieldNotFoundException(key);
        Object v = current.fields.get(key);
        // A null passes any type; a present value of another kind, such as a list read as a
        // string, throws.
        if (v != null && !type.isInstance(v))
            throw new IlvReadFileException("bad value for " + key);
        return v;
    }

    private String word(String key) throws IlvReadFileException
    {
        String s = (String)value(key, String.class);
        // Numbers and booleans cannot be null, so a stored null throws here instead of reaching
        // the parse.
        if (s == null)
            throw new IlvReadFileException("no value for " + key);
        return s;
    }

    private static double number(Object v, String key) throws IlvReadFileException
    {
        try {
            // A null, a list or a block in place of a word throws a runtime exception from the
            // cast or the parse, and every such failure becomes a read error naming the key and
            // value.
            return Double.parseDouble((String)v);
        } catch (RuntimeException e) {
            throw new IlvReadFileException("bad number for " + key + ": " + v);
        }
    }

    private static float[] floats(Object v, String key) throws IlvReadFileException
    {
        // A null list gives a null array.
        if (v == null)
            return null;
        List l = (List)v;
        float[] a = new float[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = (float)number(l.get(i), key);
        return a;
    }

    private static Color color(Object v, String key) throws IlvReadFileException
    {
        if (v == null)
            return null;
        List l = (List)v;
        // A color is a list of red, green, blue and alpha, each cast to int; java.awt.Color throws
        // IllegalArgumentException for a component outside 0 to 255.
        return new Color((int)number(l.get(0), key), (int)number(l.get(1), key),
                         (int)number(l.get(2), key), (int)number(l.get(3), key));
    }

    /**
     * Parses the value that starts with <code>token</code>: a quoted string,
     * <code>null</code>, a word, an array <code>[...]</code>, or a class name
     * followed by a block <code>{...}</code>.
     */
    private Object parseValue(String token) throws IlvReadFileException
    {
        // A closing bracket or the end of text where a value should start means the text is cut
        // short; an unclosed array also ends here, since its loop passes the null token on.
        if (token == null || token.equals("]") || token.equals("}"))
            throw new IlvReadFileException("unexpected end of value");
        // nextToken marks quoted strings with a leading quote, so stripping it here keeps a quoted
        // null or [ as text rather than as null or an array.
        if (token.charAt(0) == '"')
            return token.substring(1);
        if (token.equals("null"))
            return null;
        // Array elements are parsed recursively until the matching ], so nested arrays and blocks
        // are allowed.
        if (token.equals("[")) {
            List l = new ArrayList();
            String t;
            while (!"]".equals(t = nextToken()))
                l.add(parseValue(t));
            return l;
        }
        // A word is a class name only if { follows; otherwise pos goes back so the peeked token is
        // read again as the next key or value.
        int mark = pos;
        if (!"{".equals(nextToken())) {
            pos = mark;
            return token;
        }
        // Block entries are key and value pairs up to the closing brace, as at the top level.
        Block b = new Block(token);
        String k;
        while (!"}".equals(k = nextToken())) {
            // Reaching the end of text inside a block throws, naming the class whose block is
            // open.
            if (k == null)
                throw new IlvReadFileException("unclosed block of " + token);
            b.fields.put(k, parseValue(nextToken()));
        }
        return b;
    }

    /**
     * Returns the next token, or <code>null</code> at the end. A quoted
     * string comes back unescaped, after a leading quote character.
     */
    private String nextToken() throws IlvReadFileException
    {
        int n = text.length();
        // Whitespace between tokens, including the indentation IlvOutputStream writes, is skipped.
        while (pos < n && Character.isWhitespace(text.charAt(pos)))
            pos++;
        if (pos == n)
            return null;
        char c = text.charAt(pos);
        // Brackets and braces are one-character tokens even with no space around them, so [1 2]
        // splits into [, 1, 2 and ].
        if (c == '[' || c == ']' || c == '{' || c == '}') {
            pos++;
            return String.valueOf(c);
        }
        StringBuilder b = new StringBuilder();
        // A quoted token keeps its opening quote as a marker, which parseValue strips.
        if (c == '"') {
            b.append('"');
            for (pos++; pos < n && (c = text.charAt(pos)) != '"'; pos++) {
                // A backslash escapes the next character: n and r give newline and carriage
                // return, and any other character, such as a quote or a backslash, stands for
                // itself.
                if (c == '\\' && pos + 1 < n) {
                    c = text.charAt(++pos);
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                b.append(c);
            }
            // pos is at the closing quote unless the text ran out; the post-increment steps past
            // that quote, and a pos already at the end means no closing quote was found.
            if (pos++ == n)
                throw new IlvReadFileException("unclosed string");
            return b.toString();
        }
        // A word runs up to whitespace, a bracket, a brace or a quote, so key"x" splits into the
        // word key and a quoted string.
        while (pos < n && !Character.isWhitespace(c = text.charAt(pos))
               && "[]{}\"".indexOf(c) < 0) {
            b.append(c);
            pos++;
        }
        return b.toString();
    }
}
