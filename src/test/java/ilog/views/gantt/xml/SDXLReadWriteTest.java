/*
 * Tests the SDXL reader and writer in four steps. It parses the bundled sample schedule into a
 * model. It writes a model of general activities, resources, constraints and reservations, reads
 * it back, and checks the user properties. It checks the IlvGanttReaderException messages for
 * malformed documents. It checks that a parent's interval is recomputed from its children after
 * reading. Documents go through JAXP DOM, and the read helper uses an IlvGanttDocumentReader with
 * no element readers set, while the round trip installs the general readers and writers.
 */
package ilog.views.gantt.xml;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class SDXLReadWriteTest
{
    private static Document parse(InputStream in) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turns off loading of the external DTD the documents reference, so parsing needs neither
        // the DTD file nor network access; setFeature throws if the parser does not know this
        // feature.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(in);
    }

    private static Document parse(String xml) throws Exception
    {
        // The text is encoded as UTF-8, the charset the parser assumes when the document declares
        // none.
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * readGanttModel fills the model it is given rather than returning a new one.
     */
    private static IlvGanttModel read(Document document) throws Exception
    {
        IlvGanttModel model = new IlvDefaultGanttModel();
        new IlvGanttDocumentReader().readGanttModel(document, model);
        return model;
    }

    @Test
    void readsTheSampleSchedule() throws Exception
    {
        IlvGanttModel model;
        // The stream is closed once the DOM is parsed; the model is then built from the DOM alone.
        try (InputStream in = getClass().getResourceAsStream("/examples/schedule.sdxl")) {
            model = read(parse(in));
        }
        IlvActivity root = model.getRootActivity();
        assertEquals("House", root.getName());
        assertEquals(3, model.getChildActivityCount(root));
        // Children are indexed from 0, so index 1 is the root's second child and A22 is the second
        // child of walls.
        IlvActivity walls = model.getChildActivity(root, 1);
        assertEquals("A22", model.getChildActivity(walls, 1).getID());
        // The expected date is parsed in the default time zone, the zone the reader's result must
        // use for the two to be equal.
        assertEquals(new SimpleDateFormat("d-M-yyyy H:m:s").parse("8-3-2027 8:0:0"), walls.getStartTime());

        IlvResource crew = model.getRootResource();
        assertEquals(3f, crew.getQuantity());
        assertEquals("Carpenter", model.getChildResource(crew, 1).getName());
        assertEquals(1f, model.getChildResource(crew, 1).getQuantity());

        int constraints = 0;
        // The counter is advanced in the for update, so it ends at the number of constraints, each
        // of which must be End-Start.
        for (Iterator i = model.constraintIterator(); i.hasNext(); constraints++)
            assertSame(IlvConstraintType.END_START, ((IlvConstraint)i.next()).getType());
        assertEquals(3, constraints);
        Set<String> masonJobs = new HashSet<>();
        // A set is used because only which activities child resource 0 reserves is checked, not
        // the order.
        for (Iterator i = model.reservationIterator(model.getChildResource(crew, 0)); i.hasNext();)
            masonJobs.add(((IlvReservation)i.next()).getActivity().getID());
        assertEquals(Set.of("A1", "A2"), masonJobs);
    }

    @Test
    void writtenModelsReadBackWithTheirUserProperties() throws Exception
    {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        // Times are epoch milliseconds: the root spans 0 to 7200000, task the first 3600000 ms and
        // next the second, so the root covers both children.
        IlvGeneralActivity root = new IlvGeneralActivity("P", "Project", new Date(0), new Date(7200000));
        IlvGeneralActivity task = new IlvGeneralActivity("T", "Task", new Date(0), new Date(3600000));
        IlvGeneralActivity next = new IlvGeneralActivity("N", "Next", new Date(3600000), new Date(7200000));
        model.setRootActivity(root);
        model.addActivity(task, root);
        model.addActivity(next, root);
        // The user properties mix Integer, String and Double values; the checks after reading
        // expect each back with its type, not as text.
        task.setProperty("cost", Integer.valueOf(250));
        task.setProperty("owner", "Ann");
        IlvGeneralResource team = new IlvGeneralResource("R", "Team", 2.5f);
        model.setRootResource(team);
        team.setProperty("site", "North");
        // START_END differs from the END_START used in the sample, so the type is shown to survive
        // the round trip.
        IlvGeneralConstraint link = new IlvGeneralConstraint(task, next, IlvConstraintType.START_END);
        model.addConstraint(link);
        link.setProperty("lag", "none");
        IlvGeneralReservation booking = new IlvGeneralReservation(team, next);
        model.addReservation(booking);
        booking.setProperty("share", Double.valueOf(0.5));

        IlvGanttDocumentWriter writer = new IlvGanttDocumentWriter();
        // Each general writer is paired with the matching general reader below, so the properties
        // written here are the ones read back.
        writer.setActivityWriter(new IlvGeneralActivityWriter());
        writer.setResourceWriter(new IlvGeneralResourceWriter());
        writer.setConstraintWriter(new IlvGeneralConstraintWriter());
        writer.setReservationWriter(new IlvGeneralReservationWriter());
        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // writeGanttModel fills the empty DOM document, and the stream writer serialises it;
        // decoded as UTF-8, the output names sdxl.dtd in its doctype.
        writer.writeGanttModel(out, model);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvGanttStreamWriter().writeDocument(bytes, out);
        assertTrue(bytes.toString("UTF-8").contains("sdxl.dtd"));

        IlvGanttDocumentReader reader = new IlvGanttDocumentReader();
        reader.setActivityReader(new IlvGeneralActivityReader());
        reader.setResourceReader(new IlvGeneralResourceReader());
        reader.setConstraintReader(new IlvGeneralConstraintReader());
        reader.setReservationReader(new IlvGeneralReservationReader());
        IlvDefaultGanttModel copy = new IlvDefaultGanttModel();
        // Parsed with the local helper, which does not load sdxl.dtd.
        reader.readGanttModel(parse(new ByteArrayInputStream(bytes.toByteArray())), copy);

        // Index 0 is task because it was added to root first, so the round trip keeps child order.
        IlvGeneralActivity task2 = (IlvGeneralActivity)copy.getChildActivity(copy.getRootActivity(), 0);
        assertEquals("T", task2.getID());
        assertEquals("Task", task2.getName());
        assertEquals(task.getTimeInterval(), task2.getTimeInterval());
        assertEquals(Integer.valueOf(250), task2.getProperty("cost"));
        assertEquals("Ann", task2.getProperty("owner"));
        IlvGeneralResource team2 = (IlvGeneralResource)copy.getRootResource();
        assertEquals("R", team2.getID());
        assertEquals("Team", team2.getName());
        assertEquals(2.5f, team2.getQuantity());
        assertEquals("North", team2.getProperty("site"));
        IlvGeneralConstraint link2 = (IlvGeneralConstraint)copy.constraintIterator().next();
        assertSame(IlvConstraintType.START_END, link2.getType());
        // assertSame shows that the constraint's from activity is the very object read as task2,
        // so constraints are linked to activities already in the copy.
        assertSame(task2, link2.getFromActivity());
        assertEquals("none", link2.getProperty("lag"));
        // The copy holds one reservation, so the first one from the iterator is booking.
        IlvGeneralReservation booking2 = (IlvGeneralReservation)copy.reservationIterator().next();
        assertEquals("N", booking2.getActivity().getID());
        assertEquals(Double.valueOf(0.5), booking2.getProperty("share"));
    }

    @Test
    void readErrorsNameTheFault() throws Exception
    {
        // A valid activity block reused by most cases, so each case breaks one thing: an unknown
        // constraint target, a missing type, a missing resource name or reservation resource, a
        // missing or unusable date format, or a wrong root element.
        String activities = "<activities dateFormat='yyyy-MM-dd'>"
            + "<activity id='A' name='A' start='2027-01-01' end='2027-01-02'/></activities>";
        String[][] cases = {
            { "<schedule>" + activities + "<constraints><constraint from='A' to='Z' type='End-Start'/>"
              + "</constraints></schedule>", "Activity \"Z\" not found" },
            { "<schedule>" + activities + "<constraints><constraint from='A' to='A'/>"
              + "</constraints></schedule>", "Attribute \"type\" expected" },
            { "<schedule><activities><activity id='A' name='A' start='1' end='2'/></activities></schedule>",
              "<dateFormat> attribute expected" },
            { "<schedule>" + activities.replace("2027-01-02", "tomorrow") + "</schedule>",
              "Please check the date format" },
            { "<schedule>" + activities + "<resources><resource id='R'/></resources></schedule>",
              "Attribute \"name\" expected" },
            { "<schedule>" + activities + "<reservations><reservation activity='A'/></reservations></schedule>",
              "Attribute \"resource\" expected" },
            { "<plan/>", "<schedule> element not found" },
        };
        for (String[] c : cases) {
            // The input document is the failure message, so a case that does not throw shows its
            // XML; only a fragment of each message is checked, with contains.
            IlvGanttReaderException e = assertThrows(IlvGanttReaderException.class, () -> read(parse(c[0])), c[0]);
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
        }
    }

    @Test
    void autoCalculationIsSuspendedWhileReadingAndRestoredAfter() throws Exception
    {
        // With the pattern H, parent P reads as 0 to 1 and its child C as 5 to 9, so P's interval
        // as written does not cover its child.
        IlvGanttModel model = read(parse("<schedule><activities dateFormat='H'>"
            + "<activity id='P' name='P' start='0' end='1'>"
            + "<activity id='C' name='C' start='5' end='9'/></activity></activities></schedule>"));
        IlvSimpleActivity p = (IlvSimpleActivity)model.getRootActivity();
        // After reading, auto calculation is on for P and its interval equals C's, so the parent
        // was recomputed from its child once reading finished.
        assertTrue(p.getAutoCalcTimeIntervalFromChildren());
        assertEquals(model.getChildActivity(p, 0).getTimeInterval(), p.getTimeInterval());
    }
}
