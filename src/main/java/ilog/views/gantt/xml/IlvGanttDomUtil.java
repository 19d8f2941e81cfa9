/*
 * Holds static DOM helpers for the SDXL readers and cannot be instantiated.
 */
package ilog.views.gantt.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the SDXL readers.
 */
public final class IlvGanttDomUtil
{
    private IlvGanttDomUtil()
    {
    }

    /**
     * Returns the first child element of <code>parent</code> named
     * <code>tag</code>, or <code>null</code>.
     */
    public static Element findElement(Node parent, String tag)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct children are searched. Text and comment nodes are skipped, and the name
            // must match exactly, including any prefix.
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag))
                return (Element)n;
        }
        return null;
    }
}
