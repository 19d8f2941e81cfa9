/*
 * Builds coordinate systems from Well-Known Text. A small parser turns the text into a tree of
 * Node elements. fromWKT dispatches on the root keyword, and createGeographic and createProjected
 * then pull child elements by keyword and read their names and numbers. Datum and projection
 * creation is delegated to the two factories given to the constructor. Units are matched to known
 * or registered ones by value within a relative tolerance, and a new unit is created when none
 * matches.
 */
package ilog.views.maps.srs.wkt;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Creates coordinate systems from their OGC Well-Known Text (WKT) form:
 * PROJCS and GEOGCS, with DATUM, SPHEROID, TOWGS84, PRIMEM, UNIT, PROJECTION
 * and PARAMETER elements. Other elements (AUTHORITY, AXIS...) are ignored.
 */
public class IlvWKTCoordinateSystemFactory {
    private IlvWKTProjectionFactory projectionFactory;
    private IlvWKTDatumFactory datumFactory;

    /**
     * Creates a factory.
     * @param projectionFactory The factory of the projections.
     * @param datumFactory The factory of the datums.
     */
    public IlvWKTCoordinateSystemFactory(IlvWKTProjectionFactory projectionFactory,
                                         IlvWKTDatumFactory datumFactory) {
        this.projectionFactory = projectionFactory;
        this.datumFactory = datumFactory;
    }

    /**
     * Creates a coordinate system from its WKT.
     * @param wkt The text.
     * @return The geographic or projected coordinate system.
     * @exception IlvProjectionException if the text is malformed or
     * describes an unsupported system or projection.
     */
    public IlvCoordinateSystem fromWKT(String wkt) throws IlvProjectionException {
        // The parser uppercases keywords, so "geogcs" and "GEOGCS" are treated alike here.
        Node node = new Parser(wkt).parse();
        if (node.keyword.equals("GEOGCS"))
            return createGeographic(node);
        if (node.keyword.equals("PROJCS"))
            return createProjected(node);
        throw new IlvProjectionException("unsupported coordinate system " + node.keyword);
    }

    private IlvGeographicCoordinateSystem createGeographic(Node node) throws IlvProjectionException {
        // Without a UNIT element, the geographic system uses degrees.
        IlvAngularUnit unit = IlvAngularUnit.DEGREE;
        Node u = node.child("UNIT");
        if (u != null)
            unit = angularUnit(u.name(), u.number(1));
        // DATUM is mandatory. Its absence throws IlvProjectionException through required.
        IlvHorizontalDatum datum = datumFactory.createDatum(node.required("DATUM"));
        IlvMeridian meridian = IlvMeridian.GREENWICH;
        Node pm = node.child("PRIMEM");
        // The meridian longitude is taken in the GEOGCS unit, which is why UNIT is read before
        // PRIMEM.
        if (pm != null)
            meridian = new IlvMeridian(pm.name(), pm.number(1), unit);
        return new IlvGeographicCoordinateSystem(node.name(), datum, meridian, unit, null);
    }

    private IlvProjectedCoordinateSystem createProjected(Node node) throws IlvProjectionException {
        // The nested GEOGCS is required and is built exactly as a standalone one would be.
        IlvGeographicCoordinateSystem gcs = createGeographic(node.required("GEOGCS"));
        IlvLinearUnit unit = IlvLinearUnit.METER;
        Node u = node.child("UNIT");
        // The second value of UNIT here is read as meters per unit. Without UNIT, meters are used.
        if (u != null)
            unit = linearUnit(u.name(), u.number(1));
        // The projection factory gets the whole PROJCS node, so it can read PROJECTION and
        // PARAMETER itself, together with the angular unit of the geographic system and the linear
        // unit.
        IlvProjection projection =
            projectionFactory.createProjection(node, (IlvAngularUnit) gcs.getUnit(0), unit);
        // Axis names are always "X" and "Y". Any AXIS elements in the text are not consulted.
        return new IlvProjectedCoordinateSystem(node.name(), gcs, projection, unit, "X", "Y");
    }

    private static IlvAngularUnit angularUnit(String name, double radiansPerUnit) {
        IlvAngularUnit[] known = {IlvAngularUnit.DEGREE, IlvAngularUnit.RADIAN, IlvAngularUnit.GRAD};
        // The tolerance is relative to the given value. For example, 0.0174532925199433 matches
        // DEGREE when it lies within 1.7e-14 of its radians per unit. A zero or negative value
        // matches none of these units.
        for (int i = 0; i < known.length; i++)
            if (Math.abs(known[i].getRadiansPerUnit() - radiansPerUnit) <= 1e-12 * radiansPerUnit)
                return known[i];
        // Without a match, a new unit is created that uses the WKT name for both of its names.
        return new IlvAngularUnit(radiansPerUnit, name, name);
    }

    private static IlvLinearUnit linearUnit(String name, double metersPerUnit) {
        // The first registered linear unit within the same relative tolerance wins, so
        // registration order decides between near-equal units.
        for (Enumeration e = IlvUnit.GetRegisteredUnits(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof IlvLinearUnit
                && Math.abs(((IlvLinearUnit) o).getMetersPerUnit() - metersPerUnit) <= 1e-12 * metersPerUnit)
                return (IlvLinearUnit) o;
        }
        return new IlvLinearUnit(metersPerUnit, name, name);
    }

    /**
     * A WKT element: a keyword and its values (strings, numbers and elements).
     */
    static class Node {
        String keyword;
        /**
         * Holds, in text order, Strings for quoted strings and bare words, Doubles for numbers,
         * and Nodes for nested elements.
         */
        List values = new ArrayList();

        /** Returns the first value, the name of the element. */
        String name() throws IlvProjectionException {
            // Only a first value that is a String counts as a name, so an element whose first
            // value is a number or a nested element throws.
            if (values.isEmpty() || !(values.get(0) instanceof String))
                throw new IlvProjectionException(keyword + " has no name");
            return (String) values.get(0);
        }

        /** Returns the number at the given position. */
        double number(int i) throws IlvProjectionException {
            // Positions count all values, the name included, so number(1) is the value after the
            // name.
            if (i >= values.size() || !(values.get(i) instanceof Double))
                throw new IlvProjectionException(keyword + " lacks a number at position " + i);
            return ((Double) values.get(i)).doubleValue();
        }

        /** Returns the first child element of the given keyword, or null. */
        Node child(String key) {
            // Children are searched in text order, and only the first one with the keyword is
            // returned.
            for (int i = 0; i < values.size(); i++)
                if (values.get(i) instanceof Node && ((Node) values.get(i)).keyword.equals(key))
                    return (Node) values.get(i);
            return null;
        }

        /** Returns the first child element of the given keyword. */
        Node required(String key) throws IlvProjectionException {
            Node n = child(key);
            if (n == null)
                throw new IlvProjectionException(keyword + " has no " + key);
            return n;
        }
    }

    /**
     * A recursive descent parser of WKT; brackets may be [] or ().
     */
    private static class Parser {
        private String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        /**
         * The text must hold exactly one top-level element. Anything other than blanks after it
         * throws.
         */
        Node parse() throws IlvProjectionException {
            Node n = element();
            skipBlanks();
            if (pos != text.length())
                throw error("end of text expected");
            return n;
        }

        private IlvProjectionException error(String message) {
            // The reported position is the parser's current index into the text, counted from 0.
            return new IlvProjectionException("Bad WKT at " + pos + ": " + message);
        }

        private void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
        }

        private Node element() throws IlvProjectionException {
            skipBlanks();
            int start = pos;
            // A keyword is a run of letters, digits and underscores. An empty run means no element
            // starts here.
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
                pos++;
            if (start == pos)
                throw error("keyword expected");
            Node n = new Node();
            n.keyword = text.substring(start, pos).toUpperCase();
            skipBlanks();
            if (pos >= text.length() || (text.charAt(pos) != '[' && text.charAt(pos) != '('))
                throw error("[ expected");
            // The closing bracket must match the opening one for this element, so "[" closed by
            // ")" is rejected. Nested elements may each choose their own pair.
            char close = text.charAt(pos++) == '[' ? ']' : ')';
            while (true) {
                skipBlanks();
                if (pos >= text.length())
                    throw error(close + " expected");
                char c = text.charAt(pos);
                if (c == '"') {
                    // Strings have no escapes: the next double quote ends them. For example, "WGS
                    // 84" adds WGS 84 without its quotes.
                    int end = text.indexOf('"', pos + 1);
                    if (end < 0)
                        throw error("unclosed string");
                    n.values.add(text.substring(pos + 1, end));
                    pos = end + 1;
                } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                    int s = pos;
                    // The scan greedily takes sign, dot, exponent and digit characters, and
                    // Double.valueOf then validates the run. For example, "1e-3" parses, while
                    // "1-2" throws bad number.
                    while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0)
                        pos++;
                    try {
                        n.values.add(Double.valueOf(text.substring(s, pos)));
                    } catch (NumberFormatException e) {
                        throw error("bad number");
                    }
                } else if (Character.isLetter(c)) {
                    int s = pos;
                    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
                        pos++;
                    // w marks the end of the word, before the blanks that the lookahead skips.
                    int w = pos;
                    skipBlanks();
                    // A word followed by a bracket is a nested element. The parser rewinds to its
                    // start and recurses. Otherwise the word is kept as a String value.
                    if (pos < text.length() && (text.charAt(pos) == '[' || text.charAt(pos) == '(')) {
                        pos = s;
                        n.values.add(element());
                    } else {
                        n.values.add(text.substring(s, w));
                    }
                } else {
                    throw error("value expected");
                }
                skipBlanks();
                // After each value, only a comma or this element's own closing bracket may follow.
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                } else if (pos < text.length() && text.charAt(pos) == close) {
                    pos++;
                    return n;
                } else {
                    throw error(", or " + close + " expected");
                }
            }
        }
    }
}
