/*
 * Writes an activity's base XML through the simple activity writer, then appends one child element
 * for each user property with a non-null value. Failures from either step reach the caller through
 * the declared exception.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML activity writer dedicated to write 
 * {@link ilog.views.gantt.model.general.IlvGeneralActivity} and
 * descendant to XML.
 */
public class IlvGeneralActivityWriter extends IlvSimpleActivityWriter {

    /**
     * Constructs an activity writer.
     */
    public IlvGeneralActivityWriter() { }

    public void writeActivity(Element node,
                              IlvActivity activity,
                              IlvGanttDocumentWriter.Context ctx) throws Exception {
        // The inherited writer fills the element first, so property children come after whatever
        // it produced.
        super.writeActivity(node, activity, ctx);
        if (activity instanceof IlvGeneralActivity) {
            IlvGeneralActivity ga = (IlvGeneralActivity)activity;
            Collection keys = ga.getPropertyNames();
            for (String name : (Collection<String>)keys) {
                // Properties that are not user properties are left out of the output.
                if (!ga.isUserProperty(name))
                    continue;
                Object value = ga.getProperty(name);
                if (value == null)
                    continue;

                Node child = IlvGeneralUtil.createPropertyNode(node, name, value);
                // When the helper returns null for a property, nothing is appended for it.
                if (child != null) {
                    node.appendChild(child);
                }
            }
        }   
    }
}
