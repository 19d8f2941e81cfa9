package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralResource;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * XML resource reader dedicated to build 
 * {@link ilog.views.gantt.model.general.IlvGeneralResource} and
 * descendant from XML.
 */
public class IlvGeneralResourceReader extends IlvSimpleResourceReader {

    /**
     * Constructs an instance of this class
     */
    public IlvGeneralResourceReader() {
        super();
    }

    /**
     * Creates a resource of the type expected by this reader
     * @param label resource label
     * @param id resource id
     * @param capacity resource capacity
     * @return a resource
     */
    protected IlvResource createResource(String label,
                                         String id,
                                         float capacity) {
        // Arguments are passed in label, id, capacity order, which matches this method's own
        // parameters. Returning IlvGeneralResource enables the property step below.
        return new IlvGeneralResource(label, id, capacity);
    }

    public IlvResource readResource(Element node,
                                    IlvGanttDocumentReader.Context ctx) throws IlvGanttReaderException {
        IlvResource res = super.readResource(node, ctx);
        // Other resource types skip the property step, and any properties in the element are
        // ignored.
        if (res instanceof IlvGeneralResource) {
            HashMap props = IlvGeneralUtil.readProperties(node, ctx);
            Iterator iter = props.keySet().iterator();
            // Each property is set exactly once, in HashMap iteration order.
            for (int i = 0; i < props.keySet().size(); i++) {
                String name = (String)iter.next();
                Object value = props.get(name);
                ((IlvGeneralResource)res).setProperty(name, value);
            }
        }
        return res;
    }
}
