/*
 * Parses a MIF text file with a small tokenizer: read gives characters with one character of
 * push-back, next splits them into tokens, and peek keeps one token of look-ahead along with
 * whether it was quoted. The constructor reads the header up to Data, which sets the delimiter,
 * the charset that decode applies to every later string, the coordinate system, the bounds and the
 * columns. Each getNextFeature call reads one object keyword, its geometry and the style clauses
 * after it, leaving the next object's first token in the look-ahead.
 */
package ilog.views.maps.format.midmif;

import ilog.views.graphic.IlvMarker;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapEllipseRing;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.projection.IlvBadProjectionParameter;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.rendering.IlvMapAreaRenderingStyle;
import ilog.views.maps.rendering.IlvMapLineRenderingStyle;
import ilog.views.maps.rendering.IlvMapPointRenderingStyle;
import ilog.views.maps.rendering.IlvMapTextRenderingStyle;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.util.java2d.IlvPattern;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the MapInfo interchange file (.mif) of a MID/MIF pair: its header (version, charset,
 * delimiter, coordinate system, columns of the attributes kept in the .mid file) and its
 * objects, one feature each, in the order of the .mid records. The Pen, Brush, Symbol and
 * Font clauses of an object become the feature properties "MIFPenStyle", "MIFBrushStyle",
 * "MIFSymbolStyle" and "MIFTextStyle" that {@link IlvMIFFeatureRenderer} draws with.
 */
public class IlvMIFReader implements IlvMapFeatureIterator {

    /**
     * Alpha 0; used for pens with pattern 1 and for hatch backgrounds when a brush gives no back
     * color.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Null after dispose.
     */
    private Reader in;
    /** A token read ahead, or <code>null</code>. */
    private String peeked;
    /**
     * The quoted flag of the look-ahead token, kept apart because next overwrites quoted for every
     * token it reads.
     */
    private boolean peekedQuoted;
    /**
     * Set by next for the token it returned, so that a quoted "," or ")" is not taken as
     * punctuation.
     */
    private boolean quoted;
    /**
     * -2 means empty, since -1 is the end of input and characters are 0 or more; otherwise it
     * holds the character read just past the last token.
     */
    private int pushback = -2;

    /**
     * Tab unless the header's Delimiter clause gives another single character.
     */
    private char delimiter = '\t';
    /**
     * Null leaves strings as read, one character per byte.
     */
    private String javaCharset;
    /**
     * Never null once the header is read, because readHeader falls back to zero columns.
     */
    private IlvAttributeInfoProperty attributeInfo;
    /**
     * Stays null for NonEarth or Layout coordinates and when there is no CoordSys.
     */
    private IlvCoordinateSystem coordinateSystem;
    /**
     * upperLeft and lowerRight are the normalized corners of the CoordSys Bounds clause, or null
     * without one.
     */
    private IlvCoordinate upperLeft;
    private IlvCoordinate lowerRight;
    /**
     * Rank given to the next feature read.
     */
    private int nextId;

    /**
     * Opens a MIF file and reads its header.
     * @exception IlvMapFormatException if the header is not a MIF header.
     */
    public IlvMIFReader(String fileName) throws IOException {
        // bytes are read one to one as characters; strings are decoded with the charset
        in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),
                                                      StandardCharsets.ISO_8859_1));
        try {
            readHeader();
        } catch (IOException | RuntimeException e) {
            // Closes the file on any header failure before rethrowing, since the caller gets no
            // reader to dispose.
            dispose();
            throw e;
        }
    }

    // --- tokens ---------------------------------------------------------------

    private int read() throws IOException {
        // The pushed-back character, which may be -1 at the end of input, is returned before
        // anything more is read.
        if (pushback != -2) {
            int c = pushback;
            pushback = -2;
            return c;
        }
        return in.read();
    }

    /**
     * Returns the next word, number, quoted string (without its quotes, <code>quoted</code>
     * set) or one of "(", ")", ","; <code>null</code> at the end.
     */
    private String next() throws IOException {
        // A peeked token is returned with its own quoted flag.
        if (peeked != null) {
            String t = peeked;
            quoted = peekedQuoted;
            peeked = null;
            return t;
        }
        quoted = false;
        int c = read();
        while (c != -1 && Character.isWhitespace(c))
            c = read();
        if (c == -1)
            return null;
        if (c == '(' || c == ')' || c == ',')
            return String.valueOf((char)c);
        StringBuilder b = new StringBuilder();
        // Inside quotes a doubled quote stands for one quote: "a""b" gives a"b. The character
        // after the closing quote is pushed back, and at end of input the text read so far is
        // returned.
        if (c == '"') {
            quoted = true;
            while ((c = read()) != -1) {
                if (c == '"') {
                    c = read();
                    if (c != '"') {
                        pushback = c;
                        break;
                    }
                }
                b.append((char)c);
            }
            return b.toString();
        }
        // Words end at blanks, parentheses, commas and quotes; the character that ended the word
        // is pushed back so it starts the next token.
        while (c != -1 && !Character.isWhitespace(c) && c != '(' && c != ')' && c != ','
               && c != '"') {
            b.append((char)c);
            c = read();
        }
        pushback = c;
        return b.toString();
    }

    /**
     * Repeated calls return the same token until next consumes it.
     */
    private String peek() throws IOException {
        if (peeked == null) {
            peeked = next();
            // Copied because the next call to next changes quoted.
            peekedQuoted = quoted;
        }
        return peeked;
    }

    private String keyword() throws IOException {
        String t = next();
        // Locale.ROOT keeps keyword matching independent of the default locale, for example for
        // "I" under Turkish case rules.
        return t == null ? null : t.toLowerCase(Locale.ROOT);
    }

    private boolean peekIs(String word) throws IOException {
        String t = peek();
        // A quoted token never matches a keyword.
        return t != null && !peekedQuoted && t.equalsIgnoreCase(word);
    }

    private double number() throws IOException {
        String t = next();
        if (t == null)
            throw new IlvMapFormatException("Unexpected end of MIF file");
        // Commas before a number are skipped by recursing, so "1, 2" and "1 2" read alike; a
        // quoted "," is not skipped and fails to parse.
        if (!quoted && t.equals(","))
            return number();
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new IlvMapFormatException("Number expected: " + t);
        }
    }

    private int integer() throws IOException {
        // Truncates toward zero: 2.9 gives 2.
        return (int)number();
    }

    private boolean peekNumber() throws IOException {
        String t = peek();
        // Consumes one separating comma even when no number follows it.
        if (t != null && !peekedQuoted && t.equals(",")) {
            next();
            t = peek();
        }
        if (t == null || peekedQuoted)
            return false;
        try {
            Double.parseDouble(t);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String string() throws IOException {
        String t = next();
        // One comma before the string is skipped; the token must then be quoted.
        if (t != null && !quoted && t.equals(","))
            t = next();
        if (t == null || !quoted)
            throw new IlvMapFormatException("String expected: " + t);
        return t;
    }

    /**
     * Decodes a string read byte by byte with the charset of the file.
     */
    private String decode(String s) {
        // With UTF-8, the bytes C3 A9 were read as two characters; getBytes with ISO-8859-1
        // restores exactly those two bytes, and decoding them gives the single character é.
        if (javaCharset == null)
            return s;
        return new String(s.getBytes(StandardCharsets.ISO_8859_1),
                          java.nio.charset.Charset.forName(javaCharset));
    }

    /**
     * Reads a parenthesized list of numbers (as Double) and strings.
     */
    private List<Object> arguments() throws IOException {
        // Example: (1, 2, "Arial") gives [1.0, 2.0, "Arial"]; commas are dropped, quoted strings
        // are decoded, and a quoted ")" does not end the list.
        if (!"(".equals(next()) || quoted)
            throw new IlvMapFormatException("( expected");
        List<Object> args = new ArrayList<Object>();
        String t;
        while (!")".equals(t = next()) || quoted) {
            if (t == null)
                throw new IlvMapFormatException("Unexpected end of MIF file");
            if (quoted)
                args.add(decode(t));
            else if (!t.equals(","))
                try {
                    args.add(Double.valueOf(t));
                } catch (NumberFormatException e) {
                    throw new IlvMapFormatException("Number expected: " + t);
                }
        }
        return args;
    }

    private IlvCoordinate coordinate() throws IOException {
        // The local fixes the order: x is read before y.
        double x = number();
        return new IlvCoordinate(x, number());
    }

    // --- header ---------------------------------------------------------------

    private void readHeader() throws IOException {
        // Header keywords may come in any order until Data, which ends the header and is consumed,
        // so the next token starts the first object.
        for (;;) {
            String k = keyword();
            if (k == null)
                throw new IlvMapFormatException("No Data section");
            if (k.equals("data"))
                break;
            if (k.equals("version")) {
                // The version is read and ignored.
                integer();
            } else if (k.equals("charset")) {
                javaCharset = JavaCharset(string());
            } else if (k.equals("delimiter")) {
                String d = string();
                if (d.length() != 1)
                    throw new IlvMapFormatException("Bad delimiter \"" + d + "\"");
                delimiter = d.charAt(0);
            } else if (k.equals("unique") || k.equals("index") || k.equals("transform")) {
                // These clauses take a variable list of numbers, which are skipped together with
                // their commas.
                while (peekNumber())
                    number();
            } else if (k.equals("coordsys")) {
                readCoordSys();
            } else if (k.equals("columns")) {
                readColumns(integer());
            } else {
                throw new IlvMapFormatException("Bad MIF header keyword " + k);
            }
        }
        // Without a Columns clause an empty attribute description is built, so getAttributeInfo
        // never returns null after the header.
        if (attributeInfo == null)
            readColumns(0);
    }

    /**
     * Returns the Java name of a MapInfo charset, or <code>null</code> for the default.
     */
    private static String JavaCharset(String mifCharset) {
        // "WindowsLatin1" gives "windows-1252", "ISO8859_1" gives "ISO-8859-1" and "CodePage437"
        // gives "IBM437"; an unlisted name gives null, so strings stay undecoded.
        String c = mifCharset.toLowerCase(Locale.ROOT);
        if (c.startsWith("windows")) {
            String[] names = {"latin1", "latin2", "cyrillic", "greek", "turkish", "hebrew",
                              "arabic", "balticrim"};
            String[] pages = {"1252", "1250", "1251", "1253", "1254", "1255", "1256", "1257"};
            for (int i = 0; i < names.length; i++)
                if (c.equals("windows" + names[i]))
                    return "windows-" + pages[i];
        }
        if (c.startsWith("iso8859_"))
            return "ISO-8859-" + c.substring(8);
        if (c.startsWith("codepage"))
            return "IBM" + c.substring(8);
        if (c.equals("utf-8") || c.equals("utf8"))
            return "UTF-8";
        if (c.equals("macroman"))
            return "x-MacRoman";
        return null;
    }

    private void readCoordSys() throws IOException {
        // Reads Earth Projection type, datum, optional datum values, an optional quoted unit and
        // any number of parameters, or NonEarth or Layout with optional Units; either form may end
        // with Bounds.
        String k = keyword();
        if ("earth".equals(k)) {
            if (!peekIs("projection"))
                throw new IlvMapFormatException("Projection expected");
            next();
            // Only the value modulo 1000 is passed on: 1001 gives 1.
            int type = integer() % 1000;
            int datum = integer();
            double[] custom = null;
            // Datum 999 is followed by 4 extra numbers and 9999 by 9; other datums have none.
            if (datum == 999 || datum == 9999) {
                custom = new double[datum == 999 ? 4 : 9];
                for (int i = 0; i < custom.length; i++)
                    custom[i] = number();
            }
            // An optional quoted unit may follow, after an optional comma; all the numbers after
            // it are the projection parameters.
            String unit = null;
            String t = peek();
            if (",".equals(t) && !peekedQuoted) {
                next();
                t = peek();
            }
            if (t != null && peekedQuoted)
                unit = string();
            List<Double> params = new ArrayList<Double>();
            while (peekNumber())
                params.add(number());
            double[] p = new double[params.size()];
            for (int i = 0; i < p.length; i++)
                p[i] = params.get(i);
            try {
                coordinateSystem = new IlvMIFCoordinateSystemFactory()
                    .getCSFromMidMIF(type, datum, custom, unit, p);
            } catch (IlvBadProjectionParameter e) {
                // Rethrown as a format error so callers only handle IOException.
                throw new IlvMapFormatException(e.getMessage());
            }
        } else if ("nonearth".equals(k) || "layout".equals(k)) {
            // No coordinate system is built; an optional Units string is read and dropped.
            if (peekIs("units")) {
                next();
                string();
            }
        } else {
            throw new IlvMapFormatException("Bad CoordSys " + k);
        }
        if (peekIs("bounds")) {
            next();
            IlvCoordinate c1 = coordinateInParentheses();
            IlvCoordinate c2 = coordinateInParentheses();
            // Corners are normalized whatever their order: (10, 0) and (0, 20) give upper left (0,
            // 20) and lower right (10, 0).
            upperLeft = new IlvCoordinate(Math.min(c1.x, c2.x), Math.max(c1.y, c2.y));
            lowerRight = new IlvCoordinate(Math.max(c1.x, c2.x), Math.min(c1.y, c2.y));
        }
    }

    private IlvCoordinate coordinateInParentheses() throws IOException {
        List<Object> a = arguments();
        // Each corner must be exactly two numbers in parentheses.
        if (a.size() != 2 || !(a.get(0) instanceof Double) || !(a.get(1) instanceof Double))
            throw new IlvMapFormatException("Bad bounds");
        return new IlvCoordinate((Double)a.get(0), (Double)a.get(1));
    }

    private void readColumns(int count) throws IOException {
        if (count < 0)
            throw new IlvMapFormatException("Bad column count " + count);
        String[] names = new String[count];
        Class[] classes = new Class[count];
        boolean[] mandatory = new boolean[count];
        // Each column is a name, a type and, for some types, a parenthesized width that is
        // skipped; "Name Char(20)" gives a string attribute called Name. Date columns are kept as
        // strings, and every column is mandatory.
        for (int i = 0; i < count; i++) {
            String name = next();
            String type = keyword();
            if (name == null || type == null)
                throw new IlvMapFormatException("Unexpected end of MIF file");
            names[i] = decode(name);
            if ("(".equals(peek()))
                arguments();
            if (type.equals("integer") || type.equals("smallint"))
                classes[i] = IlvIntegerAttribute.class;
            else if (type.equals("float") || type.equals("decimal"))
                classes[i] = IlvDoubleAttribute.class;
            else if (type.equals("logical"))
                classes[i] = IlvBooleanAttribute.class;
            else if (type.equals("char") || type.equals("date"))
                classes[i] = IlvStringAttribute.class;
            else
                throw new IlvMapFormatException("Bad column type " + type);
            mandatory[i] = true;
        }
        attributeInfo = new IlvAttributeInfoProperty(names, classes, mandatory);
    }

    // --- header values -----------------------------------------------------------

    /**
     * Returns the description of the attributes of the .mid file.
     */
    public IlvAttributeInfoProperty getAttributeInfo() {
        return attributeInfo;
    }

    /**
     * Returns the delimiter of the fields of the .mid file; tab by default.
     */
    public char getDelimiter() {
        return delimiter;
    }

    /**
     * Returns the Java name of the charset of the files, or <code>null</code> for the
     * default one.
     */
    public String getJavaCharset() {
        return javaCharset;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public IlvProjection getProjection() {
        return coordinateSystem == null ? null
            : IlvProjectionUtil.GetProjectionFromCoordinateSystem(coordinateSystem);
    }

    public boolean isGeoreferenced() {
        return coordinateSystem != null;
    }

    /**
     * Returns the upper left corner of the bounds given in the header, or <code>null</code>.
     */
    public IlvCoordinate getUpperLeftCorner() {
        // A new coordinate on each call, so callers cannot change the stored bounds.
        return upperLeft == null ? null : new IlvCoordinate(upperLeft);
    }

    /**
     * Returns the lower right corner of the bounds given in the header, or <code>null</code>.
     */
    public IlvCoordinate getLowerRightCorner() {
        return lowerRight == null ? null : new IlvCoordinate(lowerRight);
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        // A new renderer on each call; it draws with the style properties this reader sets.
        return new IlvMIFFeatureRenderer();
    }

    public void dispose() {
        // Close errors are ignored, and the reader may be disposed more than once.
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
        in = null;
    }

    // --- objects ----------------------------------------------------------------

    /**
     * Reads the next object. Its identifier is its rank in the file, from 0.
     * @return the feature, or <code>null</code> after the last object.
     * @exception IlvMapFormatException on an object that is not a MIF object.
     */
    public IlvMapFeature getNextFeature() throws IOException {
        String k = keyword();
        // End of input after the last object gives null; any other token must name an object.
        if (k == null)
            return null;
        IlvMapFeature feature = new IlvMapFeature();
        // The geometry is read first, then the clauses; these only peek at the token that ends
        // them, so it stays for the next call.
        feature.setGeometry(readGeometry(k, feature));
        while (readClause(feature))
            ;
        // Every feature gets the header's coordinate system, which is null when the file is not
        // georeferenced.
        feature.setCoordinateSystem(coordinateSystem);
        // Ranks start at 0 and count None objects too, so they follow the .mid records one for
        // one.
        feature.setId(Integer.valueOf(nextId++));
        return feature;
    }

    private IlvMapGeometry readGeometry(String k, IlvMapFeature feature) throws IOException {
        // None gives a feature with no geometry, which keeps its place in the sequence.
        if (k.equals("none"))
            return null;
        if (k.equals("point"))
            return new IlvMapPoint(coordinate());
        if (k.equals("line"))
            return lineString(2);
        // "Pline n" reads one line of n points; "Pline Multiple k" reads k sections, each a point
        // count followed by its points.
        if (k.equals("pline")) {
            if (!peekIs("multiple"))
                return lineString(integer());
            next();
            int sections = integer();
            IlvMapMultiCurve curves = new IlvMapMultiCurve();
            for (int i = 0; i < sections; i++)
                curves.addCurve(lineString(integer()));
            return curves;
        }
        if (k.equals("region"))
            return region(integer());
        if (k.equals("multipoint")) {
            int n = integer();
            IlvMapMultiPoint points = new IlvMapMultiPoint();
            for (int i = 0; i < n; i++)
                points.addPoint(coordinate());
            return points;
        }
        if (k.equals("text")) {
            // The text string comes before its box.
            String text = decode(string());
            return new IlvMapText(box(), text);
        }
        if (k.equals("arc")) {
            // The box is read before the start and end angles.
            Rectangle2D.Float r = box();
            double start = number();
            return ellipse(r, start, number());
        }
        if (k.equals("ellipse"))
            return new IlvMapPolygon(new IlvMapEllipseRing(ellipse(box(), 0, 360)));
        if (k.equals("rect"))
            return roundRect(box(), 0);
        if (k.equals("roundrect")) {
            Rectangle2D.Float r = box();
            return roundRect(r, number());
        }
        throw new IlvMapFormatException("Unknown MIF object " + k);
    }

    private IlvMapLineString lineString(int n) throws IOException {
        // A negative count is rejected; zero gives an empty line.
        if (n < 0)
            throw new IlvMapFormatException("Bad number of points " + n);
        IlvMapLineString line = new IlvMapLineString();
        for (int i = 0; i < n; i++)
            line.addPoint(coordinate());
        return line;
    }

    /**
     * A polygon whose first point lies inside the polygon read before it is a hole of that
     * polygon; any other starts a new polygon.
     */
    private IlvMapGeometry region(int count) throws IOException {
        IlvMapMultiArea areas = new IlvMapMultiArea();
        IlvMapPolygon polygon = null;
        for (int i = 0; i < count; i++) {
            IlvMapLineString ring = lineString(integer());
            // Only the ring's first point is tested, and only against the exterior of the latest
            // new polygon. For rings A, B and C, where B starts inside A and C outside it, B
            // becomes a hole of A; A is then stored and C starts a new polygon.
            if (polygon != null && ring.getPointCount() > 0
                && polygon.getExteriorRing().contains(ring.getStartPoint())) {
                polygon.addInteriorRing(new IlvMapSegmentRing(ring));
            } else {
                if (polygon != null)
                    areas.addArea(polygon);
                polygon = new IlvMapPolygon(new IlvMapSegmentRing(ring));
            }
        }
        // Zero rings give null, a single polygon is returned alone, and several become a multi
        // area.
        if (polygon == null)
            return null;
        if (areas.getCardinal() == 0)
            return polygon;
        areas.addArea(polygon);
        return areas;
    }

    /**
     * Reads two opposite corners.
     */
    private Rectangle2D.Float box() throws IOException {
        IlvCoordinate c1 = coordinate();
        IlvCoordinate c2 = coordinate();
        Rectangle2D.Float r = new Rectangle2D.Float();
        // The corners may come in any order; the values are held as floats.
        r.setFrameFromDiagonal(c1.x, c1.y, c2.x, c2.y);
        return r;
    }

    private static IlvMapEllipse ellipse(Rectangle2D.Float r, double start, double end) {
        // Upper left is (minX, maxY) and lower right is (maxX, minY), with y growing upwards.
        return new IlvMapEllipse(new IlvCoordinate(r.getMinX(), r.getMaxY()),
                                 new IlvCoordinate(r.getMaxX(), r.getMinY()), start, end);
    }

    /**
     * A rectangle whose corners are quarter circles of diameter <code>d</code>.
     */
    private static IlvMapPolygon roundRect(Rectangle2D.Float r, double d) {
        // The radius is capped at half the shorter side: a 10 by 4 box with diameter 6 gives
        // radius 2, not 3.
        double radius = Math.min(d / 2, Math.min(r.width, r.height) / 2);
        if (radius <= 0) {
            // With no rounding, the result is a closed ring of five points, clockwise from the
            // upper left, with the last point repeating the first.
            IlvMapLineString ring = new IlvMapLineString();
            ring.addPoint(new IlvCoordinate(r.getMinX(), r.getMaxY()));
            ring.addPoint(new IlvCoordinate(r.getMaxX(), r.getMaxY()));
            ring.addPoint(new IlvCoordinate(r.getMaxX(), r.getMinY()));
            ring.addPoint(new IlvCoordinate(r.getMinX(), r.getMinY()));
            ring.addPoint(new IlvCoordinate(r.getMinX(), r.getMaxY()));
            return new IlvMapPolygon(new IlvMapSegmentRing(ring));
        }
        // corner centres, clockwise from the upper right, with the angle each arc starts at
        double[][] corners = {{r.getMaxX() - radius, r.getMaxY() - radius, 90},
                              {r.getMaxX() - radius, r.getMinY() + radius, 0},
                              {r.getMinX() + radius, r.getMinY() + radius, -90},
                              {r.getMinX() + radius, r.getMaxY() - radius, 180}};
        IlvMapCurveString outline = new IlvMapCurveString();
        IlvCoordinate last = null;
        // Each arc turns clockwise by 90 degrees from the angle in its row, passing through the
        // angle 45 less, and straight segments join each arc's end to the next arc's start. For
        // the upper right corner, the arc goes from (maxX - r, maxY) to (maxX, maxY - r).
        for (double[] c : corners) {
            IlvCoordinate start = onCircle(c, radius, c[2]);
            if (last != null)
                outline.joinSegment(new IlvMapLinearSegment(last, start));
            last = onCircle(c, radius, c[2] - 90);
            outline.joinSegment(new IlvMapArcSegment(start, onCircle(c, radius, c[2] - 45), last));
        }
        // Closes the outline back to the start of the first arc, at 90 degrees on the upper right
        // corner.
        outline.joinSegment(new IlvMapLinearSegment(last, onCircle(corners[0], radius, 90)));
        return new IlvMapPolygon(new IlvMapSegmentRing(outline));
    }

    private static IlvCoordinate onCircle(double[] centre, double radius, double degrees) {
        // Angles are in degrees, counterclockwise from the x axis.
        double a = Math.toRadians(degrees);
        return new IlvCoordinate(centre[0] + radius * Math.cos(a),
                                 centre[1] + radius * Math.sin(a));
    }

    // --- clauses ----------------------------------------------------------------

    /**
     * Reads the clause that follows an object, if any.
     * @return whether there was one.
     */
    private boolean readClause(IlvMapFeature feature) throws IOException {
        String t = peek();
        // A quoted token cannot start a clause, so it ends the clauses.
        if (t == null || peekedQuoted)
            return false;
        // Clause names are matched case-insensitively, and the token is consumed only once it is
        // known.
        String k = t.toLowerCase(Locale.ROOT);
        if (k.equals("pen")) {
            next();
            feature.setProperty("MIFPenStyle", pen(arguments()));
        } else if (k.equals("brush")) {
            next();
            feature.setProperty("MIFBrushStyle", brush(arguments()));
        } else if (k.equals("symbol")) {
            next();
            feature.setProperty("MIFSymbolStyle", symbol(arguments()));
        } else if (k.equals("font")) {
            next();
            feature.setProperty("MIFTextStyle", font(arguments()));
        } else if (k.equals("smooth")) {
            // Smooth has no arguments and is ignored.
            next();
        } else if (k.equals("center")) {
            // Center, Spacing, Angle, Justify and Label are read only to step past them; their
            // values are not kept.
            next();
            coordinate();
        } else if (k.equals("spacing") || k.equals("angle")) {
            next();
            number();
        } else if (k.equals("justify")) {
            next();
            next();
        } else if (k.equals("label")) {
            next();
            next(); // Line
            next(); // simple or arrow
            coordinate();
        } else {
            // Any other token is left for getNextFeature, which takes it as the next object
            // keyword and throws if it names no object.
            return false;
        }
        return true;
    }

    private static int intArg(List<Object> a, int i) throws IlvMapFormatException {
        // Missing or string arguments fail, and numbers are truncated, so 2.7 gives 2.
        if (i >= a.size() || !(a.get(i) instanceof Double))
            throw new IlvMapFormatException("Number expected in clause");
        return ((Double)a.get(i)).intValue();
    }

    private static Color color(List<Object> a, int i) throws IlvMapFormatException {
        // The number is a packed RGB value with full opacity: 16711680 gives red (255, 0, 0).
        return new Color(intArg(a, i));
    }

    /**
     * Pen (width, pattern, color): pattern 1 draws nothing, 2 is solid, 3 is dotted, the
     * others dashed; a width over 10 is in tenths of points plus 10.
     */
    private static IlvMapLineRenderingStyle pen(List<Object> a) throws IlvMapFormatException {
        int width = intArg(a, 0);
        int pattern = intArg(a, 1);
        IlvMapLineRenderingStyle style = new IlvMapLineRenderingStyle();
        // With pattern 1 the color argument is not read.
        style.setForeground(pattern == 1 ? TRANSPARENT : color(a, 2));
        // Width 3 gives 3, while width 15 gives (15 - 10) / 10 = 0.5; width 10 itself is taken as
        // 10.
        style.setLineWidth(width > 10 ? (width - 10) / 10f : width);
        if (pattern >= 3)
            style.setLineStyle(pattern == 3 ? new float[] {1, 2} : new float[] {4, 2});
        return style;
    }

    /**
     * Brush (pattern, forecolor [, backcolor]): pattern 1 does not fill, 3 to 8 are hatches
     * over the back color (transparent without one), the others fill with the fore color.
     */
    private static IlvMapAreaRenderingStyle brush(List<Object> a) throws IlvMapFormatException {
        int pattern = intArg(a, 0);
        IlvMapAreaRenderingStyle style = new IlvMapAreaRenderingStyle();
        style.setFillingObject(pattern != 1);
        // Pattern 1 needs no color argument.
        if (pattern == 1)
            return style;
        Color fore = color(a, 1);
        style.setFillColor(fore);
        int[] hatches = {IlvPattern.HORIZONTAL, IlvPattern.VERTICAL, IlvPattern.BACK_DIAGONAL,
                         IlvPattern.DIAGONAL, IlvPattern.CROSS, IlvPattern.DIAGONAL_CROSS};
        // The pattern picks a hatch by its offset from 3: 3 is HORIZONTAL, 5 is BACK_DIAGONAL and
        // 8 is DIAGONAL_CROSS.
        if (pattern >= 3 && pattern <= 8)
            style.setFillPattern(new IlvPattern(hatches[pattern - 3], fore,
                                                a.size() > 2 ? color(a, 2) : TRANSPARENT));
        return style;
    }

    /**
     * Symbol (shape, color, size) with a MapInfo 3.0 shape, or Symbol (shape, color, size,
     * fontname, fontstyle, rotation) with a character of a font.
     */
    private static IlvMapPointRenderingStyle symbol(List<Object> a) throws IlvMapFormatException {
        IlvMapPointRenderingStyle style = new IlvMapPointRenderingStyle();
        // Color and size are read before the shape, so every form needs at least three arguments.
        style.setMarkerColor(color(a, 1));
        int size = intArg(a, 2);
        style.setMarkerSize(size);
        if (a.get(0) instanceof String)
            return style; // a bitmap symbol: drawn as the default marker
        int shape = intArg(a, 0);
        if (a.size() >= 6 && a.get(3) instanceof String) {
            // The style number is masked to Java's bold and italic bits, so 3 gives bold italic
            // and 5 gives bold; the shape code becomes the character, so 65 gives 'A'.
            style.setFont(new Font((String)a.get(3), intArg(a, 4) & (Font.BOLD | Font.ITALIC),
                                   size));
            style.setChar((char)shape);
            style.setRotation(intArg(a, 5));
            return style;
        }
        int type;
        // Listed shape codes map to marker types; any other code gives a filled square.
        switch (shape) {
        case 33: case 45: type = IlvMarker.FILLED_DIAMOND; break;
        case 34: case 46: type = IlvMarker.FILLED_CIRCLE; break;
        case 36: case 37: case 47: case 48: type = IlvMarker.FILLED_TRIANGLE; break;
        case 38: type = IlvMarker.SQUARE; break;
        case 39: type = IlvMarker.DIAMOND; break;
        case 40: type = IlvMarker.CIRCLE; break;
        case 42: case 43: type = IlvMarker.TRIANGLE; break;
        case 49: type = IlvMarker.PLUS; break;
        case 50: type = IlvMarker.CROSS; break;
        default: type = IlvMarker.FILLED_SQUARE;
        }
        style.setMarkerType(type);
        return style;
    }

    /**
     * Font (name, style, size, forecolor [, backcolor]); size 0 leaves the size to the
     * renderer.
     */
    private static IlvMapTextRenderingStyle font(List<Object> a) throws IlvMapFormatException {
        IlvMapTextRenderingStyle style = new IlvMapTextRenderingStyle();
        // The name must be quoted, and at least four arguments are needed because of the color.
        if (!(a.get(0) instanceof String))
            throw new IlvMapFormatException("Font name expected");
        int size = intArg(a, 2);
        // The style is masked to bold and italic as for symbols; a size of 0 or less gives 12
        // points.
        style.setFont(new Font((String)a.get(0), intArg(a, 1) & (Font.BOLD | Font.ITALIC),
                               size > 0 ? size : 12));
        style.setFillPaint(color(a, 3));
        // A fifth argument gives the background; without one, none is set.
        if (a.size() > 4)
            style.setBackgroundPaint(color(a, 4));
        return style;
    }
}
