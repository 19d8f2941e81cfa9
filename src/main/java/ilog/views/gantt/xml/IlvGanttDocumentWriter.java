/*
 * Builds the DOM tree of a Gantt model under one schedule element, in a fixed order: the activity
 * tree, the resource tree, the constraints, then the reservations. The two trees are written depth
 * first by recursive helpers, which nest each child's element inside its parent's element;
 * constraints and reservations are flat lists. A Context holding the document and the model is
 * passed to every element writer, so the writers can create nodes and look things up in the model.
 * The setters replace any of the four writers before writing.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a {@link IlvGanttModel Gantt model} into an SDXL document that
 * {@link IlvGanttDocumentReader} reads back: a <code>&lt;schedule&gt;</code>
 * with the activity tree (and the date format of its activity writer), the
 * resource tree, the constraints and the reservations. By default it uses the
 * simple writers; the setters install others, such as the general writers.
 */
public class IlvGanttDocumentWriter implements IlvSDXLConstants {

    /**
     * Its date format also becomes an attribute of the activities element, so the reader can parse
     * the dates written with it.
     */
    private IlvSimpleActivityWriter activityWriter = new IlvSimpleActivityWriter();
    private IlvSimpleResourceWriter resourceWriter = new IlvSimpleResourceWriter();
    private IlvSimpleConstraintWriter constraintWriter = new IlvSimpleConstraintWriter();
    private IlvSimpleReservationWriter reservationWriter = new IlvSimpleReservationWriter();

    /**
     * Context object used internally by the document writer.
     */
    public static class Context {
        private Document document;
        private IlvGanttModel ganttModel;

        /**
         * Private, so only writeGanttModel creates contexts.
         */
        private Context(Document document, IlvGanttModel ganttModel) {
            this.document = document;
            this.ganttModel = ganttModel;
        }

        public Document getDocument() {
            return document;
        }

        public IlvGanttModel getGanttModel() {
            return ganttModel;
        }
    }

    public void setActivityWriter(IlvSimpleActivityWriter activityWriter) {
        this.activityWriter = activityWriter;
    }

    public void setResourceWriter(IlvSimpleResourceWriter resourceWriter) {
        this.resourceWriter = resourceWriter;
    }

    public void setConstraintWriter(IlvSimpleConstraintWriter constraintWriter) {
        this.constraintWriter = constraintWriter;
    }

    public void setReservationWriter(IlvSimpleReservationWriter reservationWriter) {
        this.reservationWriter = reservationWriter;
    }

    /**
     * Writes the model into the given (empty) document.
     * @exception Exception if a writer fails.
     */
    public void writeGanttModel(Document document, IlvGanttModel model) throws Exception {
        Context ctx = new Context(document, model);
        Element schedule = document.createElement(SCHEDULE_ELEMENT);
        // The schedule becomes the document element. DOM allows only one element child on a
        // document, so a document that already has a root cannot take it.
        document.appendChild(schedule);
        // A model without a root activity gets no activities element at all. The constraints and
        // reservations elements, by contrast, are always written, and are empty when there are
        // none.
        if (model.getRootActivity() != null) {
            Element activities = document.createElement(ACTIVITIES_ELEMENT);
            activities.setAttribute(DATE_FORMAT_ATTRIBUTE, activityWriter.getDateFormat());
            schedule.appendChild(activities);
            // Only the root is passed here; writeActivity recurses into its children.
            writeActivity(activities, model.getRootActivity(), ctx);
        }
        if (model.getRootResource() != null) {
            Element resources = document.createElement(RESOURCES_ELEMENT);
            schedule.appendChild(resources);
            writeResource(resources, model.getRootResource(), ctx);
        }
        Element constraints = document.createElement(CONSTRAINTS_ELEMENT);
        schedule.appendChild(constraints);
        for (Iterator i = model.constraintIterator(); i.hasNext();) {
            Element e = document.createElement(CONSTRAINT_ELEMENT);
            // The element is appended only after the writer returns, so if the writer throws, that
            // constraint is left out, although the parts written earlier stay in the document.
            constraintWriter.writeConstraint(e, (IlvConstraint)i.next(), ctx);
            constraints.appendChild(e);
        }
        Element reservations = document.createElement(RESERVATIONS_ELEMENT);
        schedule.appendChild(reservations);
        for (Iterator i = model.reservationIterator(); i.hasNext();) {
            Element e = document.createElement(RESERVATION_ELEMENT);
            reservationWriter.writeReservation(e, (IlvReservation)i.next(), ctx);
            reservations.appendChild(e);
        }
    }

    private void writeActivity(Element parent, IlvActivity activity, Context ctx)
        throws Exception {
        // Each element is filled and attached before its children are visited, so elements follow
        // pre-order. For root A with children B and C, B's whole subtree comes before C's element.
        Element e = ctx.getDocument().createElement(ACTIVITY_ELEMENT);
        activityWriter.writeActivity(e, activity, ctx);
        parent.appendChild(e);
        IlvGanttModel model = ctx.getGanttModel();
        for (Iterator i = model.childActivityIterator(activity); i.hasNext();)
            writeActivity(e, (IlvActivity)i.next(), ctx);
    }

    /**
     * Unlike writeActivity, this declares no checked exception, since the resource writer declares
     * none.
     */
    private void writeResource(Element parent, IlvResource resource, Context ctx) {
        Element e = ctx.getDocument().createElement(RESOURCE_ELEMENT);
        resourceWriter.writeResource(e, resource, ctx);
        parent.appendChild(e);
        IlvGanttModel model = ctx.getGanttModel();
        for (Iterator i = model.childResourceIterator(resource); i.hasNext();)
            writeResource(e, (IlvResource)i.next(), ctx);
    }
}
