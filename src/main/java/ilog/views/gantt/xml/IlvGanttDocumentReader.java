package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvSimpleActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * General class to read an XML representation of {@link IlvGanttModel Gantt model} and its
 * descendant.
 * <p>
 * This class allows the reading of every object contained in a Gantt model from an XML 
 * document. By default, it uses an {@link IlvSimpleActivityReader},
 * an {@link IlvSimpleResourceReader}, an {@link IlvSimpleConstraintReader} and
 * an {@link IlvSimpleReservationReader}.
 * In order to use your own classes, you can extend the existing classes and call the
 * {@link #setActivityReader(IlvActivityReader) setActivityReader}, 
 * {@link #setResourceReader(IlvResourceReader) setResourceReader},
 * {@link #setConstraintReader(IlvConstraintReader) setConstraintReader} and
 * {@link #setReservationReader(IlvReservationReader) setReservationReader} methods
 * to specify the new reader classes.
 * <p>
 * Here is the typical way to use this class.
 * <pre>
 *    IlvGanttModel model = ...;
 *    // set the activity reader
 *    IlvActivityReader activityReader;
 *    IlvGanttDocumentReader reader = new IlvGanttDocumentReader();
 *    reader.setActivityReader(activityReader);
 *    ...
 *    Document document = ...;
 *    reader.readGanttModel(document, model);   
 * </pre>
 */
public class IlvGanttDocumentReader implements IlvSDXLConstants {

    /**
     * The activity reader.
     */
    private IlvActivityReader activityReader;

    /**
     * The resource reader.
     */
    private IlvResourceReader resourceReader;

    /**
     * The constraint reader.
     */
    private IlvConstraintReader constraintReader;

    /**
     * The reservation reader.
     */
    private IlvReservationReader reservationReader;

    /**
     * Context object used internally by the document reader.
     */
    public static class Context {

        /**
         * Holds the state of one read. readGanttModel creates a new Context for each call, so IDs
         * from one document never resolve against objects read from another.
         */
        private Document document;
        private IlvGanttModel ganttModel;
        /**
         * Maps activity ID to activity. The map fills as elements are read, so a lookup finds only
         * objects that appear earlier in the document. A repeated ID replaces the earlier entry,
         * as HashMap.put does.
         */
        private HashMap activityMap;
        /**
         * Same rule for resources, keyed by resource ID.
         */
        private HashMap resourceMap;

        /**
         * Private, so only readGanttModel creates contexts. Custom readers receive a context but
         * cannot build one of their own.
         */
        private Context(Document document, IlvGanttModel ganttModel) {
            this.document = document;
            this.ganttModel = ganttModel;
            this.activityMap = new HashMap();
            this.resourceMap = new HashMap();
        }

        public Document getDocument() {
            return document;
        }

        public IlvGanttModel getGanttModel() {
            return ganttModel;
        }

        private void registerActivity(IlvActivity activity) {
            activityMap.put(activity.getID(), activity);
        }

        /**
         * Returns the activity with the given ID <code>id</code>,
         * or <code>null</code> if it doesn't exist.
         * @param id the activity ID
         * @return the activity with the given ID <code>id</code>,
         * or <code>null</code> if it doesn't exist.
         */
        public IlvActivity getActivity(String id) {
            return (IlvActivity)activityMap.get(id);
        }
        
        private void registerResource(IlvResource resource) {
            resourceMap.put(resource.getID(), resource);
        }

        /**
         * Returns the resource with the given ID <code>id</code>,
         * or <code>null</code> if it doesn't exist.
         * @param id the resource ID
         * @return the resource with the given ID <code>id</code>,
         * or <code>null</code> if it doesn't exist.
         */
        public IlvResource getResource(String id) {
            return (IlvResource)resourceMap.get(id);
        }

        /**
         * Package-visible hooks that let other classes in this package register objects while the
         * instance methods stay private.
         */
        static void registerActivity(Context context, IlvActivity activity) {
            context.registerActivity(activity);
        }

        static void registerResource(Context context, IlvResource resource) {
            context.registerResource(resource);
        }
    }

    /**
     * Create a new Gantt document reader
     */
    public IlvGanttDocumentReader() {
        // Defaults are set here and every setter ignores null, so none of the four readers is ever
        // null during a read.
        activityReader = new IlvSimpleActivityReader();
        resourceReader = new IlvSimpleResourceReader();
        constraintReader = new IlvSimpleConstraintReader();
        reservationReader = new IlvSimpleReservationReader();
    }
   
    /**
     * Returns the current <code>IlvActivityReader</code> used to
     * read activities.
     * @return the current <code>IlvActivityReader</code> used to
     * read activities.
     */
    public IlvActivityReader getActivityReader() {
        return activityReader;
    }

    /**
     * Sets the <code>IlvActivityReader</code> used to read
     * activities.
     * <p>
     * The current activity reader is replaced by the specified one.
     * @param activityReader the new activity reader. If you specify
     * <code>null</code>, this call will be ignored. 
     */
    public void setActivityReader(IlvActivityReader activityReader) {
        // Null is ignored rather than stored, which keeps the non-null guarantee that the read
        // methods depend on.
        if (activityReader == null)
            return;
        this.activityReader = activityReader;
    }

    /**
     * Returns the current <code>IlvResourceReader</code> used to
     * read resources.
     * @return the current <code>IlvResourceReader</code> used to
     * read resources.
     */
    public IlvResourceReader getResourceReader() {
        return resourceReader;
    }

    /**
     * Sets the <code>IlvResourceReader</code> used to read
     * resources.
     * <p>
     * The current resource reader is replaced by the specified one.
     * @param resourceReader the new resource reader. If you specify
     * <code>null</code>, this call will be ignored. 
     */
    public void setResourceReader(IlvResourceReader resourceReader) {
        if (resourceReader == null)
            return;
        this.resourceReader = resourceReader;
    }

    /**
     * Returns the current <code>IlvConstraintReader</code> used to
     * read constraints.
     * @return the current <code>IlvConstraintReader</code> used to
     * read constraints.
     */
    public IlvConstraintReader getConstraintReader() {
        return constraintReader;
    }

    /**
     * Sets the <code>IlvConstraintReader</code> used to read
     * constraints.
     * <p>
     * The current constraint reader is replaced by the specified one.
     * @param constraintReader the new constraint reader. If you specify
     * <code>null</code>, this call will be ignored. 
     */    
    public void setConstraintReader(IlvConstraintReader constraintReader) {
        if (constraintReader == null)
            return;
        this.constraintReader = constraintReader;
    }

    /**
     * Returns the current <code>IlvReservationReader</code> used to
     * read reservations.
     * @return the current <code>IlvReservationReader</code> used to
     * read reservations.
     */
    public IlvReservationReader getReservationReader() {
        return reservationReader;
    }

    /**
     * Sets the <code>IlvReservationReader</code> used to read
     * reservations.
     * <p>
     * The current reservation reader is replaced by the specified one.
     * @param reservationReader the new reservation reader. If you specify
     * <code>null</code>, this call will be ignored. 
     */
    public void setReservationReader(IlvReservationReader reservationReader) {
        if (reservationReader == null)
            return;
        this.reservationReader = reservationReader;
    }

    /**
     * Reads one activities section. The first activity element found becomes the root activity,
     * and its nested activity elements become its descendants.
     */
    private void readActivities(Node root, Context ctx) throws IlvGanttReaderException {
        // Read the dateFormat attribute
        String dateFormat = ((Element)root).getAttribute("dateFormat");
        if (!((Element)root).hasAttribute("dateFormat"))
            throw new IlvGanttReaderException(root, "<dateFormat> attribute expected.");

        // The pattern comes from the document. A malformed pattern makes SimpleDateFormat throw
        // IllegalArgumentException, not IlvGanttReaderException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        IlvTimeReader timeReader = new IlvTimeReader(sdf);
        // The time reader is installed before any activity is read. A later activities section
        // installs its own and replaces this one.
        getActivityReader().setTimeReader(timeReader);

        Element activities = IlvGanttDomUtil.findElement(root, "activity");

        if (activities == null)
            throw new IlvGanttReaderException(root, "<activity> element expected.");

        IlvActivity activityRoot = readActivity(activities, ctx);
        // The root is set in the model before any child is added, so every addActivity call names
        // a parent that is already in the model.
        ctx.getGanttModel().setRootActivity(activityRoot);
        readChildActivities(activityRoot, activities, ctx);
    }

    /**
     * Depth-first: each child is added to the model and its own children are read next. Recursion
     * depth therefore equals the nesting depth of the activity elements.
     */
    private void readChildActivities(IlvActivity activity, Node root, Context ctx)
    throws IlvGanttReaderException {
        // Children are added with automatic interval computation disabled, then restored
        boolean oldValue = false;
        // Only IlvSimpleActivity parents have the flag saved. For other types sa stays null and
        // nothing is changed or restored.
        IlvSimpleActivity sa = null;
        if (activity instanceof IlvSimpleActivity) {
            sa = (IlvSimpleActivity)activity;
            oldValue = sa.getAutoCalcTimeIntervalFromChildren();
            sa.setAutoCalcTimeIntervalFromChildren(false);
        }
        try {
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Text and comment nodes report names such as "#text", so only child elements
                // named activity pass this test. Other elements are skipped rather than rejected.
                if (n.getNodeName().equals("activity")) {
                    IlvActivity a = readActivity((Element)n, ctx);
                    ctx.getGanttModel().addActivity(a, activity);
                    readChildActivities(a, n, ctx);
                }
            }
        }
        finally {
            // This runs even when a child read throws, so a failed read leaves the parent's flag
            // as it found it.
            if (sa != null) {
                sa.setAutoCalcTimeIntervalFromChildren(oldValue);
            }
        }
    }

    /**
     * Every activity, the root included, is registered by ID as soon as it is built and before its
     * children are read.
     */
    private IlvActivity readActivity(Element node, Context ctx)
    throws IlvGanttReaderException {
        IlvActivity activity = getActivityReader().readActivity(node, ctx);
        Context.registerActivity(ctx, activity);            
        return activity;
    }
    
    /**
     * Same structure as readActivities, except that resources carry no date format.
     */
    private void readResources(Node root, Context ctx) throws IlvGanttReaderException {
        Element resources = IlvGanttDomUtil.findElement(root, "resource");

        if (resources == null)
            throw new IlvGanttReaderException(root, "<resource> element expected.");

        IlvResource resourceRoot = readResource(resources, ctx);
        ctx.getGanttModel().setRootResource(resourceRoot);
        readChildResources(resourceRoot, resources, ctx);
    }

    private void readChildResources(IlvResource resource, Node root, Context ctx)
    throws IlvGanttReaderException {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("resource")) {
                IlvResource a = readResource((Element)n, ctx);
                ctx.getGanttModel().addResource(a, resource);
                readChildResources(a, n, ctx);
            }
        }
    }

    private IlvResource readResource(Element node, Context ctx) throws IlvGanttReaderException {
        IlvResource res = getResourceReader().readResource(node, ctx);
        Context.registerResource(ctx, res);            
        return res;
    }

    /**
     * Constraints are added to the model in document order. They are not registered, so nothing
     * can look a constraint up through the context.
     */
    private void readConstraints(Node root, Context ctx) throws IlvGanttReaderException {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("constraint")) {
                IlvConstraint c = readConstraint((Element)n, ctx);
                ctx.getGanttModel().addConstraint(c);
            }
        }
    }

    private IlvConstraint readConstraint(Element node, Context ctx)
    throws IlvGanttReaderException {
        return getConstraintReader().readConstraint(node, ctx);
    }

    /**
     * Reservations are added in document order and, like constraints, are not registered.
     */
    private void readReservations(Node root, Context ctx) throws IlvGanttReaderException {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("reservation")) {
                IlvReservation r = readReservation((Element)n, ctx);
                ctx.getGanttModel().addReservation(r);
            }
        }
    }

    private IlvReservation readReservation(Element node, Context ctx)
    throws IlvGanttReaderException {
        return getReservationReader().readReservation(node, ctx);
    }

    /**
     * Sections are handled in the order they appear. Unknown children are ignored, and a repeated
     * section is read again. Lookups see only what has already been read, so activities and
     * resources must come before the constraints and reservations that look them up through the
     * context.
     */
    private void readSchedule(Element root, Context ctx) throws IlvGanttReaderException {
        if (!root.getNodeName().equals("schedule")) {
            // The exception is tied to the document rather than to the offending element.
            throw new IlvGanttReaderException(ctx.getDocument(), "Not a <schedule> element");
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("activities")) {
                readActivities(n, ctx);
            } else if (n.getNodeName().equals("resources")) {
                readResources(n, ctx);                
            } else if (n.getNodeName().equals("reservations")) {
                readReservations(n, ctx);
            } else if (n.getNodeName().equals("constraints")) {
                readConstraints(n, ctx);
            }
        }
    }

    /**
     * Reads the Gantt model encoded in the given document and fills
     * the given <code>IlvGanttModel</code>
     * @param document the document containing the model to read
     * @param model the resulting model
     * @throws IlvGanttReaderException if an error occurs while processing the
     * document.
     */
    public void readGanttModel(Document document, IlvGanttModel model)
    throws IlvGanttReaderException {
        // Each call gets a fresh context. The model is filled in place, and nothing in this method
        // clears it first.
        Context ctx = new Context(document, model);
        Element schedule = IlvGanttDomUtil.findElement(document, "schedule");

        if (schedule == null)
            throw new IlvGanttReaderException(ctx.getDocument(), "<schedule> element not found");

        readSchedule(schedule, ctx);
    }
}
