/*
 * Writes a resource's base XML through the simple resource writer, then appends one child element
 * for each non-null user property of a general resource. Since the method declares no checked
 * exceptions, failures while creating property nodes are rethrown as unchecked exceptions.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralResource;

import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML resource writer dedicated to write 
 * {@link ilog.views.gantt.model.general.IlvGeneralResource} and
 * descendant to XML.
 */
public class IlvGeneralResourceWriter extends IlvSimpleResourceWriter {

    /**
     * Constructs an instance of this class
     */
    public IlvGeneralResourceWriter() {
        super();
    }

    public void writeResource(Element node,
                              IlvResource resource,
                              IlvGanttDocumentWriter.Context ctx) {
        // The inherited writer runs before properties are added, so its content precedes the
        // property children.
        super.writeResource(node, resource, ctx);
        if (resource instanceof IlvGeneralResource) {
            try {
                IlvGeneralResource gr = (IlvGeneralResource)resource;
                Collection keys = gr.getPropertyNames();
                for (String name : (Collection<String>)keys) {
                    // Properties that are not user properties are excluded from the XML.
                    if (!gr.isUserProperty(name))
                        continue;
                    Object value = gr.getProperty(name);
                    if (value == null)
                        continue;

                    Node child = IlvGeneralUtil.createPropertyNode(node, name, value);
                    // A null result from the helper means that property gets no element.
                    if (child != null) {
                        node.appendChild(child);
                    }
                }
            }
            catch (Exception e) {
                // The original exception is reduced to its toString text; its cause and stack
                // trace are lost.
                throw new RuntimeException(e.toString());
            }
        }
    }
}
