package examples;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.IlvSimpleConstraint;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.gantt.xml.IlvGanttDocumentReader;
import ilog.views.gantt.xml.IlvGanttDocumentWriter;
import ilog.views.gantt.xml.IlvGanttStreamWriter;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads an SDXL schedule into a Gantt model, prints it, edits it and writes
 * it to another SDXL file.
 * <pre>
 * mvn -q test-compile exec:java -Dexec.mainClass=examples.GanttExample \
 *     -Dexec.args="src/test/resources/examples/schedule.sdxl target/schedule-out.sdxl"
 * </pre>
 */
public class GanttExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 2) {
            System.err.println("usage: GanttExample <input.sdxl> <output.sdxl>");
            System.exit(2);
        }
        IlvGanttModel model = read(args[0]);
        print(model);

        // Edit: add an activity after the roof, linked to it, and rename the root.
        IlvActivity root = model.getRootActivity();
        IlvActivity roof = model.getChildActivity(root, model.getChildActivityCount(root) - 1);
        IlvActivity painting = new IlvSimpleActivity("A4", "Painting",
            IlvTimeUtil.add(roof.getEndTime(), IlvDuration.ONE_DAY),
            IlvDuration.ONE_DAY.multiply(3));
        model.addActivity(painting, root);
        model.addConstraint(new IlvSimpleConstraint(roof, painting, IlvConstraintType.END_START));
        root.setName(root.getName() + " (edited)");
        System.out.println("\nAfter editing:");
        print(model);

        write(model, args[1]);
        System.out.println("\nWritten to " + args[1]);

        IlvDurationFormat[] formats = {
            new IlvDurationFormat(IlvDurationFormat.H_M_S),
            new IlvDurationFormat(IlvDurationFormat.LARGEST_UNIT_MEDIUM),
            new IlvDurationFormat(IlvDurationFormat.TIME_UNIT_MEDIUM),
            new IlvDurationFormat(IlvDurationFormat.TIME_UNIT_SHORT)
        };
        IlvDuration total = root.getDuration();
        for (int i = 0; i < formats.length; i++) {
            String text = formats[i].format(total);
            System.out.println("Project duration: " + text
                               + "  (parsed back: " + formats[i].parse(text).getMillis() + " ms)");
        }
    }

    static IlvGanttModel read(String fileName) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = factory.newDocumentBuilder().parse(new java.io.File(fileName));
        IlvGanttModel model = new IlvDefaultGanttModel();
        new IlvGanttDocumentReader().readGanttModel(document, model);
        return model;
    }

    static void write(IlvGanttModel model, String fileName) throws Exception
    {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        new IlvGanttDocumentWriter().writeGanttModel(document, model);
        OutputStream out = new FileOutputStream(fileName);
        try {
            new IlvGanttStreamWriter().writeDocument(out, document);
        } finally {
            out.close();
        }
    }

    static void print(IlvGanttModel model)
    {
        System.out.println("Activities:");
        for (Iterator i = model.activityPreorderIterator(model.getRootActivity()); i.hasNext();) {
            IlvActivity a = (IlvActivity)i.next();
            int depth = 0;
            for (IlvActivity p = model.getParentActivity(a); p != null; p = model.getParentActivity(p))
                depth++;
            System.out.println("  " + "    ".repeat(depth) + a.getID() + " " + a.getName()
                               + " [" + a.getStartTime() + " - " + a.getEndTime() + "]");
        }
        System.out.println("Constraints:");
        for (Iterator i = model.constraintIterator(); i.hasNext();) {
            IlvConstraint c = (IlvConstraint)i.next();
            System.out.println("  " + c.getFromActivity().getID() + " -> "
                               + c.getToActivity().getID() + " " + c.getType());
        }
        System.out.println("Reservations:");
        for (Iterator i = model.reservationIterator(); i.hasNext();) {
            IlvReservation r = (IlvReservation)i.next();
            System.out.println("  " + r.getResource().getName() + " on " + r.getActivity().getName());
        }
    }
}
