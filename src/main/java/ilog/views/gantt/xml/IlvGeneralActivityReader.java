package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * XML activity reader dedicated to build 
 * {@link ilog.views.gantt.model.general.IlvGeneralActivity} and
 * descendant from XML.
 */
public class IlvGeneralActivityReader extends IlvSimpleActivityReader {

    /**
     * Constructs an instance of this class
     */
    public IlvGeneralActivityReader() {
        super();
    }

    /**
     * Creates an activity of the type expected by this reader
     * @param id activity ID
     * @param label activity label
     * @param start activity start date
     * @param end activity end date
     * @return an activity
     */
    protected IlvActivity createActivity(String id,
                                         String label,
                                         Date start,
                                         Date end) {
        // Overrides the base factory so that this reader can produce IlvGeneralActivity instances,
        // which the property step in readActivity requires.
        return new IlvGeneralActivity(id, label, start, end);
    }

    public IlvActivity readActivity(Element node,
                                    IlvGanttDocumentReader.Context ctx) throws IlvGanttReaderException {
        IlvActivity activity = super.readActivity(node, ctx);
        // If the base reader returns another type, for example through a subclass's
        // createActivity, any properties in the element are ignored.
        if (activity instanceof IlvGeneralActivity) {
            HashMap props = IlvGeneralUtil.readProperties(node, ctx);
            Iterator iter = props.keySet().iterator();
            // The iterator advances once per pass and the bound is the key count, so each property
            // is applied exactly once, in HashMap iteration order.
            for (int i = 0; i < props.keySet().size(); i++) {
                String name = (String)iter.next();
                Object value = props.get(name);
                ((IlvGeneralActivity)activity).setProperty(name, value);
            }
        }
        return activity;
    }
}
