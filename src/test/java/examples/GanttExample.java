/*
 * Command-line demo of the Gantt data model. read parses an SDXL file into a DOM, without loading
 * the external DTD, and fills a default model; print walks the activities, constraints and
 * reservations; write turns the model back into a DOM and streams it to a file. main runs read,
 * print, an edit, print and write. It then formats the root's duration four ways, parses each text
 * back, and calls show. show builds the hierarchy chart, whose construction may throw
 * SecurityException, attaches the model and a style sheet, and opens a frame and the print setup
 * dialog only when a display exists.
 */
package examples;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.ActivityIDEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.print.IlvGanttPrintingController;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.IlvSimpleConstraint;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.gantt.xml.IlvGanttDocumentReader;
import ilog.views.gantt.xml.IlvGanttDocumentWriter;
import ilog.views.gantt.xml.IlvGanttStreamWriter;

import java.awt.GraphicsEnvironment;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads an SDXL schedule into a Gantt model, prints it, edits it and writes
 * it to another SDXL file, then builds a Gantt chart over the model and shows
 * it in a frame. The chart starts with the licence check, which refuses as
 * things stand: the example then says so.
 * <pre>
 * mvn -q test-compile exec:java -Dexec.mainClass=examples.GanttExample \
 *     -Dexec.args="src/test/resources/examples/schedule.sdxl target/schedule-out.sdxl"
 * </pre>
 */
public class GanttExample
{
    public static void main(String[] args) throws Exception
    {
        // Exit status 2 signals bad usage; the two arguments are the input and output SDXL paths.
        if (args.length != 2) {
            System.err.println("usage: GanttExample <input.sdxl> <output.sdxl>");
            System.exit(2);
        }
        IlvGanttModel model = read(args[0]);
        print(model);

        // Edit: add an activity after the roof, linked to it, and rename the root.
        IlvActivity root = model.getRootActivity();
        // The root's last child is taken as the roof, so the root must have at least one child.
        IlvActivity roof = model.getChildActivity(root, model.getChildActivityCount(root) - 1);
        // Painting starts one day after the roof ends and lasts three days, so it ends four days
        // after the roof does.
        IlvActivity painting = new IlvSimpleActivity("A4", "Painting",
            IlvTimeUtil.add(roof.getEndTime(), IlvDuration.ONE_DAY),
            IlvDuration.ONE_DAY.multiply(3));
        model.addActivity(painting, root);
        // An end-to-start link from the roof to painting, which print lists under Constraints.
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
        // The root's duration spans the whole project after the edit; parsing each format's text
        // back to milliseconds shows how much of the duration that format keeps.
        IlvDuration total = root.getDuration();
        for (int i = 0; i < formats.length; i++) {
            String text = formats[i].format(total);
            System.out.println("Project duration: " + text
                               + "  (parsed back: " + formats[i].parse(text).getMillis() + " ms)");
        }

        show(model);
    }

    /**
     * A Gantt chart, with activity rows: a tree column and a column for the
     * name and the ID of each activity.
     */
    static class GanttChart extends IlvHierarchyChart
    {
        GanttChart()
        {
            super(IlvGanttConfiguration.ACTIVITY_ROWS);
        }

        /**
         * Replaces the default table columns: the tree column holds the hierarchy, and the other
         * two read each row's activity through a string property.
         */
        protected IlvJTableColumn[] createDefaultTableColumns()
        {
            return new IlvJTableColumn[] {
                new IlvTreeColumn("Activities"),
                new IlvStringColumn("Name", new IlvActivityNameProperty()),
                new IlvStringColumn("ID", new IdProperty())
            };
        }
    }

    /**
     * The ID of an activity, read only.
     */
    static class IdProperty implements IlvStringProperty
    {
        public String getValue(Object row)
        {
            // Rows of this chart are activities, so the cast holds for the ID column.
            return ((IlvActivity)row).getID();
        }

        public void setValue(Object row, String value) throws ParseException
        {
            // Every edit of an ID cell is refused with this parse error, which keeps the column
            // read only.
            throw new ParseException("The ID is read only", 0);
        }

        public Class getEventClass()
        {
            return ActivityIDEvent.class;
        }

        /**
         * The column listens for ActivityIDEvent. Only events that report a changed ID count, and
         * each one refreshes just the row of its own activity.
         */
        public boolean isPropertyChangedEvent(EventObject evt)
        {
            return evt instanceof ActivityIDEvent && ((ActivityIDEvent)evt).isChangedEvent();
        }

        public Iterator changedRowsIterator(EventObject evt)
        {
            return Collections.singletonList(((ActivityIDEvent)evt).getActivity()).iterator();
        }
    }

    static void show(IlvGanttModel model) throws Exception
    {
        GanttChart chart;
        // The chart constructor runs the licence check, which throws SecurityException on refusal;
        // the model is then not shown.
        try {
            chart = new GanttChart();
        } catch (SecurityException e) {
            System.out.println("\nThe chart is not built: " + e.getMessage());
            return;
        }
        chart.setGanttModel(model);
        chart.expandAllRows();
        // Activity colours from a small style sheet shipped with the example.
        chart.setStyleSheet(GanttExample.class.getResource("gantt.css").toString());
        // The chart is built and styled even without a display; only the frame and the dialog need
        // one.
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("\nNo display: the chart is not shown.");
            return;
        }
        JFrame frame = new JFrame("Gantt chart");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(chart);
        frame.pack();
        frame.setVisible(true);

        // The print setup dialog of the chart: the Gantt page tab, page setup and preview.
        IlvGanttPrintingController printing = new IlvGanttPrintingController(chart);
        // The dialog is created after the frame is visible, with the frame as its owner.
        printing.createSetupDialog(frame, true, true).setVisible(true);
    }

    static IlvGanttModel read(String fileName) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This Xerces feature, which the JDK's parser supports, skips fetching the DTD named in
        // the DOCTYPE. The input then parses even when that DTD file is not at hand; the document
        // is not validated.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = factory.newDocumentBuilder().parse(new java.io.File(fileName));
        IlvGanttModel model = new IlvDefaultGanttModel();
        new IlvGanttDocumentReader().readGanttModel(document, model);
        return model;
    }

    static void write(IlvGanttModel model, String fileName) throws Exception
    {
        // An empty DOM is filled by the document writer and then serialized by the stream writer;
        // the finally block closes the file even if writing fails.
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
            // Depth counts ancestors, so the root gets 0 and its children 1, and each level adds
            // four spaces of indent.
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
