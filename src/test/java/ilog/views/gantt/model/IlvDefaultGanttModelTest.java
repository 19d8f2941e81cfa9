package ilog.views.gantt.model;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityIDEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservationRemovedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IlvDefaultGanttModelTest
{
    private static final long H = 3600000L;

    private IlvDefaultGanttModel model;
    private IlvSimpleActivity root, a, b;
    private IlvSimpleResource team, jane;
    private final List<String> log = new ArrayList<>();

    private static IlvSimpleActivity activity(String id, long startHour, long endHour)
    {
        return new IlvSimpleActivity(id, id, new Date(startHour * H), new Date(endHour * H));
    }

    @BeforeEach
    void setUp()
    {
        model = new IlvDefaultGanttModel();
        root = activity("R", 0, 1);
        a = activity("A", 10, 20);
        b = activity("B", 30, 40);
        model.setRootActivity(root);
        model.addActivity(a, root);
        model.addActivity(b, root);
        team = new IlvSimpleResource("T", "Team");
        jane = new IlvSimpleResource("J", "Jane");
        model.setRootResource(team);
        model.addResource(jane, team);
        model.addActivityHierarchyListener(new ActivityHierarchyListener() {
            public void activitiesInserted(ActivitiesInsertedEvent e) {
                log.add("inserted " + id(e.getActivity()) + Arrays.toString(e.getChildIndices()));
            }
            public void activitiesRemoved(ActivitiesRemovedEvent e) {
                log.add("removed " + id(e.getActivity()) + Arrays.toString(e.getChildIndices()));
            }
            public void activityMoved(ActivityMovedEvent e) {
                log.add("moved " + e.getActivity().getID() + " " + e.getOldParent().getID() + ":"
                        + e.getOldIndex() + "->" + e.getNewParent().getID() + ":" + e.getNewIndex());
            }
        });
        model.addConstraintListener(new ConstraintListener() {
            public void constraintChanged(ConstraintEvent e) {
                log.add(e.getClass().getSimpleName() + (e instanceof ConstraintRemovedEvent
                        ? " " + ((ConstraintRemovedEvent)e).isRemovingActivity() : ""));
            }
        });
        model.addReservationListener(new ReservationListener() {
            public void reservationChanged(ReservationEvent e) {
                log.add(e.getClass().getSimpleName() + (e instanceof ReservationRemovedEvent
                        ? " " + ((ReservationRemovedEvent)e).isRemovingActivity() : ""));
            }
        });
    }

    private static String id(IlvActivity activity)
    {
        return activity == null ? "-" : activity.getID();
    }

    private static List<Object> list(Iterator<?> it)
    {
        List<Object> l = new ArrayList<>();
        it.forEachRemaining(l::add);
        return l;
    }

    @Test
    void editingTheTreeFiresHierarchyEventsAndKeepsTheModelConsistent()
    {
        IlvSimpleActivity c = activity("C", 50, 60);
        model.addActivity(c, a, 0);
        model.moveActivity(b, a, 5);
        IlvConstraint constraint = new IlvSimpleConstraint(a, c, IlvConstraintType.END_START);
        model.addConstraint(constraint);
        IlvReservation reservation = new IlvSimpleReservation(jane, c);
        model.addReservation(reservation);
        log.clear();

        // Removing A takes its subtree, and the constraint and reservation that hang on it.
        model.removeActivity(a);

        assertEquals(Arrays.asList("ConstraintRemovedEvent true", "ReservationRemovedEvent true",
                                   "removed R[0]"), log);
        assertFalse(model.contains(c));
        assertFalse(model.contains(b));
        assertFalse(model.contains(constraint));
        assertFalse(model.contains(reservation));
        assertNull(c.getGanttModel());
        assertEquals(0, model.getChildActivityCount(root));
        model.checkConsistency();
    }

    @Test
    void moveReportsTheClampedIndexAndNavigationFollows()
    {
        IlvSimpleActivity c = activity("C", 50, 60);
        model.addActivity(c, root);
        log.clear();

        model.moveActivity(a, root, 7);

        assertEquals(Arrays.asList("moved A R:0->R:2"), log);
        assertEquals(Arrays.asList(root, b, c, a), list(model.activityPreorderIterator(root)));
        assertEquals(2, a.getParentIndex());
        assertTrue(root.isDescendant(a));
        assertFalse(a.isDescendant(root));
        model.checkConsistency();
    }

    @Test
    void parentIntervalFollowsItsChildren()
    {
        List<String> events = new ArrayList<>();
        model.addActivityListener(new ActivityListener() {
            public void activityChanged(ActivityEvent e) {
                ActivityTimeIntervalEvent t = (ActivityTimeIntervalEvent)e;
                events.add(e.getActivity().getID() + (t.isChangedEvent() ? " changed" : " about"));
            }
        });
        assertEquals(new IlvTimeInterval(new Date(10 * H), new Date(40 * H)), root.getTimeInterval());

        b.setTimeInterval(new IlvTimeInterval(new Date(30 * H), new Date(70 * H)));

        assertEquals(new Date(70 * H), root.getEndTime());
        // The parent reacts to each child event before the model listeners see it.
        assertEquals(Arrays.asList("R about", "B about", "R changed", "B changed"), events);
        // A parent computed from its children ignores a direct change.
        root.setTimeInterval(new IlvTimeInterval(new Date(0), new Date(H)));
        assertEquals(new Date(10 * H), root.getStartTime());
    }

    @Test
    void listenersCanVetoOrReplaceAChange()
    {
        List<String> changed = new ArrayList<>();
        model.addActivityListener(new ActivityListener() {
            public void activityChanged(ActivityEvent e) {
                if (e instanceof ActivityIDEvent && ((ActivityIDEvent)e).isAboutToChangeEvent())
                    ((ActivityIDEvent)e).veto();
                else if (e instanceof ActivityNameEvent && ((ActivityNameEvent)e).isAboutToChangeEvent())
                    ((ActivityNameEvent)e).setNewValue("Checked " + ((ActivityNameEvent)e).getNewName());
                else
                    changed.add(e.getClass().getSimpleName());
            }
        });

        a.setID("X");
        a.setName("Design");

        assertEquals("A", a.getID());
        assertEquals("Checked Design", a.getName());
        assertEquals(Arrays.asList("ActivityNameEvent"), changed);
    }

    @Test
    void changingTheResourceOfAReservationReindexesIt()
    {
        IlvSimpleResource joe = new IlvSimpleResource("O", "Joe", 2);
        model.addResource(joe, team);
        IlvSimpleReservation r = new IlvSimpleReservation(jane, a);
        model.addReservation(r);

        r.setResource(joe);

        assertEquals(Arrays.asList(r), list(model.reservationIterator(joe)));
        assertFalse(model.reservationIterator(jane).hasNext());
        assertEquals(Arrays.asList(r),
                     list(model.reservationIterator(joe, new IlvTimeInterval(new Date(15 * H), new Date(16 * H)))));
        assertFalse(model.reservationIterator(joe, new IlvTimeInterval(new Date(0), new Date(H))).hasNext());
        IlvResource stranger = new IlvSimpleResource("S", "Stranger");
        assertThrows(IllegalArgumentException.class, () -> r.setResource(stranger));
    }

    @Test
    void invalidEditsAreRejected()
    {
        IlvActivity outsider = activity("O", 0, 1);
        assertThrows(IllegalArgumentException.class, () -> model.addActivity(activity("N", 0, 1), outsider));
        assertThrows(IllegalArgumentException.class, () -> model.removeActivity(root));
        assertThrows(IllegalArgumentException.class, () -> model.moveActivity(root, a, 0));
        assertThrows(IllegalArgumentException.class,
                     () -> model.addConstraint(new IlvSimpleConstraint(a, outsider, IlvConstraintType.END_END)));
        IlvReservation r = new IlvSimpleReservation(jane, a);
        model.addReservation(r);
        assertThrows(IllegalArgumentException.class, () -> model.addReservation(r));
        assertThrows(IllegalArgumentException.class,
                     () -> model.removeConstraint(new IlvSimpleConstraint(a, b, IlvConstraintType.END_END)));
        model.checkConsistency();
    }

    @Test
    void replacingTheRootDropsTheOldTree()
    {
        IlvConstraint constraint = new IlvSimpleConstraint(a, b, IlvConstraintType.START_START);
        model.addConstraint(constraint);
        model.addReservation(new IlvSimpleReservation(jane, a));
        IlvSimpleActivity other = activity("Q", 0, 1);
        List<ActivitiesInsertedEvent> inserted = new ArrayList<>();
        model.addActivityHierarchyListener(new ActivityHierarchyListener() {
            public void activitiesInserted(ActivitiesInsertedEvent e) { inserted.add(e); }
            public void activitiesRemoved(ActivitiesRemovedEvent e) { }
            public void activityMoved(ActivityMovedEvent e) { }
        });

        model.setRootActivity(other);

        assertSame(other, model.getRootActivity());
        assertFalse(model.contains(a));
        assertFalse(model.constraintIterator().hasNext());
        assertFalse(model.reservationIterator().hasNext());
        assertNull(inserted.get(0).getActivity());
        assertEquals(Arrays.asList(other), inserted.get(0).getChildren());
        assertArrayEquals(new int[] {0}, inserted.get(0).getChildIndices());
        model.checkConsistency();
    }
}
