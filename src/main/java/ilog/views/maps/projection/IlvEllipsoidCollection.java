/*
 * Builds lookup tables from string keys to IlvEllipsoid objects, either as a shared set of
 * predefined ellipsoids created on first use or by parsing an XML stream. The stream constructor
 * and IlvHorizontalDatumCollection both go through ParseXML, which returns the root element. The
 * ellipsoid elements under it are then read in document order into the instance's Hashtable. Each
 * instance owns its table, and the kernel instance is filled completely before it is first
 * returned.
 */
package ilog.views.maps.projection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A collection of ellipsoids, looked up by key. The kernel collection holds
 * the usual ellipsoids under their proj4 names; other collections are read
 * from an XML file of the form
 * <pre>
 * &lt;ellipsoids&gt;
 *   &lt;ellipsoid key="4" a="6378388" rf="297"/&gt;
 * &lt;/ellipsoids&gt;
 * </pre>
 * where the shape is given by one of the attributes rf (inverse flattening),
 * b (semi-minor axis) or es (squared eccentricity); none gives a sphere.
 */
public class IlvEllipsoidCollection {
    /**
     * Shared predefined collection, built by the first GetKernelCollection call and reused
     * afterwards.
     */
    private static IlvEllipsoidCollection kernel;
    private Hashtable ellipsoids = new Hashtable();

    private IlvEllipsoidCollection() {
    }

    /**
     * Reads a collection from an XML stream.
     * @param stream The stream.
     * @exception IOException if the stream cannot be read.
     * @exception IlvCollectionParseException if the content is malformed.
     */
    public IlvEllipsoidCollection(InputStream stream)
        throws IOException, IlvCollectionParseException {
        // getElementsByTagName searches all descendants of the root, so ellipsoid elements at any
        // depth are read, in document order.
        NodeList list = ParseXML(stream).getElementsByTagName("ellipsoid");
        for (int i = 0; i < list.getLength(); i++) {
            Element el = (Element) list.item(i);
            try {
                double a = Double.parseDouble(el.getAttribute("a"));
                double es = 0;
                // Only the first present of rf, b and es is used, in that order; with none of
                // them, es stays 0, a sphere of radius a.
                if (el.hasAttribute("rf"))
                    es = IlvEllipsoid.ESFromFlattening(1. / Double.parseDouble(el.getAttribute("rf")));
                else if (el.hasAttribute("b")) {
                    double b = Double.parseDouble(el.getAttribute("b"));
                    // From the semi-minor axis, es = 1 - b²/a²; for b equal to a the result is 0,
                    // a sphere.
                    es = 1. - b * b / (a * a);
                } else if (el.hasAttribute("es"))
                    es = Double.parseDouble(el.getAttribute("es"));
                // A later element with the same key replaces the earlier one.
                ellipsoids.put(el.getAttribute("key"), new IlvEllipsoid(a, es));
            } catch (NumberFormatException e) {
                // A missing or non-numeric attribute makes parseDouble throw, and the whole
                // constructor then fails on the first bad element.
                throw new IlvCollectionParseException("bad ellipsoid " + el.getAttribute("key")
                                                      + ": " + e.getMessage());
            }
        }
    }

    /**
     * Parses an XML stream into its root element.
     */
    static Element ParseXML(InputStream stream)
        throws IOException, IlvCollectionParseException {
        // Both parser failures are rewrapped so callers handle a single parse exception type; I/O
        // errors still pass through as IOException.
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stream).getDocumentElement();
        } catch (org.xml.sax.SAXException e) {
            throw new IlvCollectionParseException(e.getMessage());
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IlvCollectionParseException(e.getMessage());
        }
    }

    /**
     * Returns the collection of the predefined ellipsoids.
     */
    public static synchronized IlvEllipsoidCollection GetKernelCollection() {
        // The method is synchronized, so concurrent first calls cannot build two kernels or see
        // one that is only half filled.
        if (kernel == null) {
            kernel = new IlvEllipsoidCollection();
            kernel.add("WGS84", 6378137., 298.257223563);
            kernel.add("GRS80", 6378137., 298.257222101);
            kernel.add("WGS72", 6378135., 298.26);
            kernel.add("WGS66", 6378145., 298.25);
            kernel.add("GRS67", 6378160., 298.2471674270);
            kernel.add("aust_SA", 6378160., 298.25);
            kernel.add("intl", 6378388., 297.);
            kernel.add("krass", 6378245., 298.3);
            kernel.add("clrk66", 6378206.4, 294.9786982);
            kernel.add("clrk80", 6378249.145, 293.4663);
            kernel.add("bessel", 6377397.155, 299.1528128);
            kernel.add("airy", 6377563.396, 299.3249646);
            kernel.add("mod_airy", 6377340.189, 299.3249646);
            kernel.add("evrst30", 6377276.345, 300.8017);
            kernel.add("helmert", 6378200., 298.3);
            kernel.add("hough", 6378270., 297.);
            // The sphere entry is the shared IlvEllipsoid.SPHERE instance rather than one built
            // from an inverse flattening.
            kernel.ellipsoids.put("sphere", IlvEllipsoid.SPHERE);
        }
        return kernel;
    }

    private void add(String key, double a, double rf) {
        // rf is the inverse flattening, so 1/rf is the flattening handed to ESFromFlattening.
        ellipsoids.put(key, new IlvEllipsoid(a, IlvEllipsoid.ESFromFlattening(1. / rf)));
    }

    /**
     * Returns the ellipsoid of the given key, or null.
     * @param key The key.
     */
    public IlvEllipsoid getEllipsoid(String key) {
        return (IlvEllipsoid) ellipsoids.get(key);
    }
}
