/*
 * Turns the text of declarations into typed values. A static block registers one
 * PropertyEditorSupport subclass per AWT or numeric type with IlvPropertyEditorManager when the
 * class loads, and each editor's setAsText delegates to the shared integer-list and color parsers.
 * Instances also carry a PropertyChangeSupport whose events name the instance as source, for
 * subclasses to fire.
 */
package ilog.views.util.css;

import ilog.views.util.css.beans.IlvPropertyEditorManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The base of the style engine: property change support, and the property editors that convert
 * the text of declarations into property values. Loading this class registers the editors with
 * {@link IlvPropertyEditorManager}.
 */
public class BeansInterpretation
{
    static {
        // This runs once, when the class is initialized, so a lookup through
        // IlvPropertyEditorManager before then finds none of these editors. Primitive and wrapper
        // types are registered separately because the registry keys on the exact Class.
        register(Color.class, ColorPropertyEditor.class);
        register(Paint.class, PaintEditor.class);
        register(Font.class, FontEditor.class);
        register(Insets.class, InsetsEditor.class);
        register(Point.class, PointEditor.class);
        register(Rectangle.class, RectangleEditor.class);
        register(Dimension.class, DimensionEditor.class);
        register(URL.class, URLEditor.class);
        register(Float.class, FloatEditor.class);
        register(Float.TYPE, FloatEditor.class);
        register(Double.class, DoubleEditor.class);
        register(Double.TYPE, DoubleEditor.class);
        register(Character.class, CharEditor.class);
        register(Character.TYPE, CharEditor.class);
    }

    private static void register(Class type, Class editorClass)
    {
        IlvPropertyEditorManager.registerEditor(type, editorClass);
    }

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Adds a listener of the changes of this interpretation, such as its style sheets.
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        support.addPropertyChangeListener(l);
    }

    /**
     * Removes a property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        support.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        support.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Parses <code>count</code> integers separated by commas or spaces.
     */
    static int[] parseInts(String text, int count)
    {
        // The separator is one comma or whitespace character with optional spaces around it, so
        // "1, 2" and "1  2" both give two parts, but "1,,2" gives an empty part that
        // Integer.parseInt rejects with NumberFormatException.
        String[] parts = text.trim().split("\\s*[,\\s]\\s*");
        // A wrong count throws IllegalArgumentException, and a part that is not an integer throws
        // NumberFormatException, which is a subclass of it.
        if (parts.length != count) {
            throw new IllegalArgumentException("expected " + count + " integers: " + text);
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    /**
     * Parses a color: a name of a <code>java.awt.Color</code> constant (<code>red</code>,
     * <code>lightGray</code>), <code>#rrggbb</code>, or red, green, blue and an optional alpha,
     * with or without <code>rgb(...)</code> around them.
     */
    static Color parseColor(String text)
    {
        String s = text.trim();
        if (s.startsWith("#")) {
            // Parsed as an int RGB value; Color(int) uses only the low 24 bits and sets alpha to
            // 255, so #ff0000 gives opaque red.
            return new Color(Integer.parseInt(s.substring(1), 16));
        }
        // Only the text between the first opening parenthesis and the final character is kept, so
        // rgb(...) and rgba(...) both reduce to the bare list.
        if (s.startsWith("rgb") && s.endsWith(")")) {
            s = s.substring(s.indexOf('(') + 1, s.length() - 1);
        }
        if (s.length() > 0 && Character.isDigit(s.charAt(0))) {
            String[] parts = s.split("\\s*,\\s*");
            // Counting comma-separated parts only chooses between three and four components, and
            // parseInts then enforces that count. "255 0 0" has one comma part, so it asks for
            // three, and parseInts, which also splits on spaces, finds three; "255,0,0,128" asks
            // for four and takes 128 as alpha.
            int[] v = parseInts(s, parts.length == 4 ? 4 : 3);
            // Components outside 0 to 255 make the Color constructor throw
            // IllegalArgumentException.
            return new Color(v[0], v[1], v[2], parts.length == 4 ? v[3] : 255);
        }
        try {
            // Other text is looked up by exact name as a public static field of Color, so red and
            // RED both work but Red does not. Any failure, including a field that is not a Color,
            // becomes IllegalArgumentException.
            return (Color) Color.class.getField(s).get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a color: " + text);
        }
    }

    /**
     * Edits colors.
     */
    public static class ColorPropertyEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            setValue(parseColor(text));
        }
    }

    /**
     * Edits paints, written as colors.
     */
    public static class PaintEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            // Only solid colors are accepted here, which works because Color implements Paint.
            setValue(parseColor(text));
        }
    }

    /**
     * Edits fonts, written as <code>Font.decode</code> reads them, such as
     * <code>Dialog-BOLD-12</code>.
     */
    public static class FontEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            // Unlike the other editors, this one does no check of its own; Font.decode decides how
            // unknown parts are treated.
            setValue(Font.decode(text.trim()));
        }
    }

    /**
     * Edits insets written as top, left, bottom, right.
     */
    public static class InsetsEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            // The order follows the Insets constructor, so "1, 2, 3, 4" gives top 1, left 2,
            // bottom 3 and right 4.
            int[] v = parseInts(text, 4);
            setValue(new Insets(v[0], v[1], v[2], v[3]));
        }
    }

    /**
     * Edits points written as x, y.
     */
    public static class PointEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            int[] v = parseInts(text, 2);
            setValue(new Point(v[0], v[1]));
        }
    }

    /**
     * Edits rectangles written as x, y, width, height.
     */
    public static class RectangleEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            int[] v = parseInts(text, 4);
            setValue(new Rectangle(v[0], v[1], v[2], v[3]));
        }
    }

    /**
     * Edits dimensions written as width, height.
     */
    public static class DimensionEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            int[] v = parseInts(text, 2);
            setValue(new Dimension(v[0], v[1]));
        }
    }

    /**
     * Edits URLs; a text that is not a URL is taken as a file name.
     */
    public static class URLEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            try {
                try {
                    setValue(new URL(text.trim()));
                } catch (MalformedURLException e) {
                    // Text that is not a valid URL, such as a relative path with no scheme,
                    // becomes a file: URL resolved against the working directory. Only a failure
                    // of that conversion reaches the caller.
                    setValue(new File(text.trim()).toURI().toURL());
                }
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Edits floats.
     */
    public static class FloatEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            setValue(Float.valueOf(text.trim()));
        }
    }

    /**
     * Edits doubles.
     */
    public static class DoubleEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            setValue(Double.valueOf(text.trim()));
        }
    }

    /**
     * Edits characters, written as a single character.
     */
    public static class CharEditor extends PropertyEditorSupport
    {
        public void setAsText(String text)
        {
            // The text is not trimmed, so a single space is a valid character and " a" is
            // rejected.
            if (text.length() != 1) {
                throw new IllegalArgumentException("not a character: " + text);
            }
            setValue(Character.valueOf(text.charAt(0)));
        }
    }
}
