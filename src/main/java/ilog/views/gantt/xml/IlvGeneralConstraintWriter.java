/*
 * Writes a constraint's base XML through the simple constraint writer, then, for general
 * constraints, appends one child element for each user property whose value is non-null. The
 * method declares no checked exceptions, so any failure while building property nodes is rethrown
 * as an unchecked exception.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML constraint writer dedicated to write 
 * {@link ilog.views.gantt.model.general.IlvGeneralConstraint} and
 * descendant to XML.
 */
public class IlvGeneralConstraintWriter extends IlvSimpleConstraintWriter {

    /**
     * Constructs an instance of this class
     */
    public IlvGeneralConstraintWriter() {
        super();
    }

    public void writeConstraint(Element node,
                                IlvConstraint constraint,
                                IlvGanttDocumentWriter.Context ctx) {
        // Base attributes are written first, so property children follow whatever the inherited
        // writer added.
        super.writeConstraint(node, constraint, ctx);
        if (constraint instanceof IlvGeneralConstraint) {
            try {
                IlvGeneralConstraint gc = (IlvGeneralConstraint)constraint;
                Collection keys = gc.getPropertyNames();
                for (String name : (Collection<String>)keys) {
                    // Properties that are not user properties are not written.
                    if (!gc.isUserProperty(name))
                        continue;
                    Object value = gc.getProperty(name);
                    if (value == null)
                        continue;

                    Node child = IlvGeneralUtil.createPropertyNode(node, name, value);
                    // A null node from the helper is skipped rather than appended.
                    if (child != null) {
                        node.appendChild(child);
                    }
                }
            }
            catch (Exception e) {
                // Only the original exception's text is kept; it is not attached as the cause of
                // the new RuntimeException.
                throw new RuntimeException(e.toString());
            }
        }
    }
}
