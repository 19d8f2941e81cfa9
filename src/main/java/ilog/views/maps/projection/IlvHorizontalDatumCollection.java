/*
 * Reads datum definitions from XML into a key-to-datum table, resolving each ellipsoid attribute
 * against a caller-supplied IlvEllipsoidCollection. Parsing reuses
 * IlvEllipsoidCollection.ParseXML, so the same parse exceptions arise. The given collection must
 * already hold every ellipsoid key the file names. Every entry is an IlvHorizontalShiftDatum with
 * no description.
 */
package ilog.views.maps.projection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A collection of horizontal shift datums, looked up by key, read from an XML
 * file of the form
 * <pre>
 * &lt;datums&gt;
 *   &lt;datum key="62" name="North American 1927" ellipsoid="clrk66" dx="-8" dy="160" dz="176"/&gt;
 * &lt;/datums&gt;
 * </pre>
 * where ellipsoid is a key of the given ellipsoid collection.
 */
public class IlvHorizontalDatumCollection {
    private Hashtable datums = new Hashtable();

    /**
     * Reads a collection from an XML stream.
     * @param stream The stream.
     * @param ellipsoids The collection where the ellipsoids are looked up.
     * @exception IOException if the stream cannot be read.
     * @exception IlvCollectionParseException if the content is malformed or
     * names an unknown ellipsoid.
     */
    public IlvHorizontalDatumCollection(InputStream stream, IlvEllipsoidCollection ellipsoids)
        throws IOException, IlvCollectionParseException {
        // Datum elements are collected from anywhere under the root, in document order.
        NodeList list = IlvEllipsoidCollection.ParseXML(stream).getElementsByTagName("datum");
        for (int i = 0; i < list.getLength(); i++) {
            Element el = (Element) list.item(i);
            String key = el.getAttribute("key");
            // The ellipsoid is resolved before the numbers are parsed, so an unknown ellipsoid is
            // reported even when the shifts are also bad.
            IlvEllipsoid ellipsoid = ellipsoids.getEllipsoid(el.getAttribute("ellipsoid"));
            if (ellipsoid == null)
                throw new IlvCollectionParseException("datum " + key + ": unknown ellipsoid "
                                                      + el.getAttribute("ellipsoid"));
            try {
                // A later element with the same key replaces an earlier one; the shifts are stored
                // as given, in meters to WGS84.
                datums.put(key, new IlvHorizontalShiftDatum(el.getAttribute("name"), null, ellipsoid,
                                                            Double.parseDouble(el.getAttribute("dx")),
                                                            Double.parseDouble(el.getAttribute("dy")),
                                                            Double.parseDouble(el.getAttribute("dz"))));
            } catch (NumberFormatException e) {
                // A missing or non-numeric dx, dy or dz aborts the whole constructor at the first
                // bad datum.
                throw new IlvCollectionParseException("bad datum " + key + ": " + e.getMessage());
            }
        }
    }

    /**
     * Returns the datum of the given key, or null.
     * @param key The key.
     */
    public IlvHorizontalDatum getDatum(String key) {
        return (IlvHorizontalDatum) datums.get(key);
    }
}
