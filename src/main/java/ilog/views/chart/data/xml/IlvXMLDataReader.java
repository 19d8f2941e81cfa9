/*
 * Locates the DOM node that carries an element's value in chart data XML.
 */
package ilog.views.chart.data.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers to read chart data XML.
 */
class IlvXMLDataReader {

    /**
     * Returns the node that holds the value of an element: its <code>value</code> attribute if
     * it has one, else its first text child, else <code>null</code>.
     */
    static Node getValueNode(Element element) {
        Node n = element.getAttributeNode(IlvXMLDataConstants.PROPERTYVALUE_ATTR);
        if (n != null) {
            return n;
        }
        for (n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only text and CDATA children count, and the first one wins, even when it holds only
            // whitespace.
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                return n;
            }
        }
        return null;
    }
}
