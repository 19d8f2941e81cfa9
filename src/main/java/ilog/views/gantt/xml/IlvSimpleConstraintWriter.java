/*
 * Writes a constraint as three attributes: its end activities by ID, and its type in the type's
 * string form.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;

import org.w3c.dom.Element;

/**
 * Writes the <code>from</code>, <code>to</code> (activity IDs) and
 * <code>type</code> attributes of a constraint, as
 * {@link IlvSimpleConstraintReader} reads them.
 */
public class IlvSimpleConstraintWriter {

    public IlvSimpleConstraintWriter() {}

    public void writeConstraint(Element constraintElement,
                                IlvConstraint constraint,
                                IlvGanttDocumentWriter.Context context) {
        // Both end activities and the type must be non-null, since each one is dereferenced; the
        // context is not used.
        constraintElement.setAttribute("from", constraint.getFromActivity().getID());
        constraintElement.setAttribute("to", constraint.getToActivity().getID());
        constraintElement.setAttribute("type", constraint.getType().toString());
    }
}
