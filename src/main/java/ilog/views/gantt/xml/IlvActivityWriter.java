package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Writes an activity into an <code>&lt;activity&gt;</code> element.
 */
public interface IlvActivityWriter extends Serializable
{
    /**
     * Writes the attributes (and property children) of the activity into the
     * element; the document writer adds the child activities.
     */
    void writeActivity(Element element, IlvActivity activity,
                       IlvGanttDocumentWriter.Context context)
        throws Exception;
}
