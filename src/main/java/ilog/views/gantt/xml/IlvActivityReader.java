package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;

import org.w3c.dom.Element;

/**
 * Reads an activity from an <code>&lt;activity&gt;</code> element.
 */
public interface IlvActivityReader
{
    /**
     * Creates the activity that the element describes (its children are
     * read by the document reader).
     */
    IlvActivity readActivity(Element element, IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException;

    /**
     * Sets the reader of the dates, built from the document's date format.
     */
    void setTimeReader(IlvTimeReader timeReader);
}
