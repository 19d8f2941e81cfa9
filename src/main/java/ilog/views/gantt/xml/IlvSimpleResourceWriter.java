/*
 * Writes a resource's id, name and quantity as attributes, in the form the simple resource reader
 * parses back.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;

import org.w3c.dom.Element;

/**
 * Writes the <code>id</code>, <code>name</code> and <code>quantity</code>
 * attributes of a resource, as {@link IlvSimpleResourceReader} reads them.
 */
public class IlvSimpleResourceWriter {

    public IlvSimpleResourceWriter() {}

    public void writeResource(Element resourceElement,
                              IlvResource resource,
                              IlvGanttDocumentWriter.Context context) {
        resourceElement.setAttribute("id", resource.getID());
        resourceElement.setAttribute("name", resource.getName());
        // Float.toString gives text such as "1.0" or "2.5", which Float.parseFloat reads back to
        // the same float value.
        resourceElement.setAttribute("quantity", Float.toString(resource.getQuantity()));
    }
}
