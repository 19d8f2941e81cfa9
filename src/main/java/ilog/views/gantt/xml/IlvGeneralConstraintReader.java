package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * XML constraint reader dedicated to build 
 * {@link ilog.views.gantt.model.general.IlvGeneralConstraint} and
 * descendant from XML.
 */
public class IlvGeneralConstraintReader extends IlvSimpleConstraintReader
    implements IlvConstraintReader
{
    /**
     * Constructs an instance of this class
     */
    public IlvGeneralConstraintReader() {
        super();
    }

    /**
     * Creates a constraint of the type expected by this reader
     * @param from source constraint activity
     * @param to destination constraint activity
     * @param type constraint type
     * @return a constraint
     */
    protected IlvConstraint createConstraint(IlvActivity from,
                                             IlvActivity to,
                                             IlvConstraintType type) {
        // Factory override that lets this reader build IlvGeneralConstraint instances, which the
        // property step in readConstraint needs.
        return new IlvGeneralConstraint(from, to, type);
    }

    public IlvConstraint readConstraint(Element node,
                                        IlvGanttDocumentReader.Context ctx) throws IlvGanttReaderException {
        IlvConstraint constraint = super.readConstraint(node, ctx);
        // Other constraint types skip the property step, and any properties in the element are
        // ignored.
        if (constraint instanceof IlvGeneralConstraint) {
            HashMap props = IlvGeneralUtil.readProperties(node, ctx);
            Iterator iter = props.keySet().iterator();
            // The key count bounds the loop and the iterator advances once per pass, so each
            // property is set exactly once. The order follows HashMap iteration and is
            // unspecified.
            for (int i = 0; i < props.keySet().size(); i++) {
                String name = (String)iter.next();
                Object value = props.get(name);
                ((IlvGeneralConstraint)constraint).setProperty(name, value);
            }
        }
        return constraint;
    }
}
