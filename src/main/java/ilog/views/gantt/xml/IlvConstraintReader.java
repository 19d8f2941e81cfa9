package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;

import org.w3c.dom.Element;

/**
 * Reads a constraint from a <code>&lt;constraint&gt;</code> element.
 */
public interface IlvConstraintReader
{
    /**
     * Creates the constraint that the element describes.
     */
    IlvConstraint readConstraint(Element element, IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException;
}
