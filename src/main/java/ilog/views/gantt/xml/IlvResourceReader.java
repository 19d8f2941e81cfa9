package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;

import org.w3c.dom.Element;

/**
 * Reads a resource from a <code>&lt;resource&gt;</code> element.
 */
public interface IlvResourceReader
{
    /**
     * Creates the resource that the element describes.
     */
    IlvResource readResource(Element element, IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException;
}
