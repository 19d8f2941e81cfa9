package ilog.views.gantt.model.filter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.IlvSimpleConstraint;
import ilog.views.gantt.model.IlvSimpleReservation;
import ilog.views.gantt.model.IlvSimpleResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFilterGanttModelTest
{
    @Test
    void forwardsQueriesEditsAndEventsOfTheFilteredModel()
    {
        IlvDefaultGanttModel inner = new IlvDefaultGanttModel();
        IlvFilterGanttModel filter = new IlvFilterGanttModel(inner);
        List<EventObject> events = new ArrayList<>();
        filter.addActivityHierarchyListener(new ActivityHierarchyListener() {
            public void activitiesInserted(ActivitiesInsertedEvent e) { events.add(e); }
            public void activitiesRemoved(ActivitiesRemovedEvent e) { events.add(e); }
            public void activityMoved(ActivityMovedEvent e) { events.add(e); }
        });
        filter.addActivityListener(new ActivityListener() {
            public void activityChanged(ActivityEvent e) { events.add((EventObject)e); }
        });
        filter.addConstraintListener(e -> events.add((EventObject)e));
        filter.addReservationListener(e -> events.add((EventObject)e));

        IlvSimpleActivity root = new IlvSimpleActivity("R", "Root", new Date(0), new Date(10));
        root.setAutoCalcTimeIntervalFromChildren(false);
        IlvSimpleActivity a = new IlvSimpleActivity("A", "A", new Date(0), new Date(10));
        IlvSimpleActivity b = new IlvSimpleActivity("B", "B", new Date(10), new Date(20));
        IlvSimpleResource res = new IlvSimpleResource("X", "X");
        filter.setRootActivity(root);
        filter.addActivity(a, root, 0);
        inner.addActivity(b, root);
        filter.setRootResource(res);
        filter.addConstraint(new IlvSimpleConstraint(a, b, IlvConstraintType.END_START));
        filter.addReservation(new IlvSimpleReservation(res, b));
        events.clear();

        b.setName("Second");
        inner.removeActivity(b);

        assertSame(root, filter.getRootActivity());
        assertSame(a, filter.getChildActivity(root, 0));
        assertEquals(1, filter.getChildActivityCount(root));
        assertFalse(filter.contains(b));
        // The name events come through unchanged; the removals are fired again by the filter.
        assertSame(b, ((ActivityEvent)events.get(0)).getActivity());
        assertTrue(((ConstraintRemovedEvent)events.get(2)).isRemovingActivity());
        assertTrue(((ReservationRemovedEvent)events.get(3)).isRemovingActivity());
        ActivitiesRemovedEvent removed = (ActivitiesRemovedEvent)events.get(4);
        assertSame(filter, removed.getSource());
        assertSame(root, removed.getActivity());
        assertArrayEquals(new int[] {1}, removed.getChildIndices());
        assertEquals(5, events.size());

        filter.setFilteredModel(new IlvDefaultGanttModel());
        events.clear();
        a.setName("Detached");
        assertTrue(events.isEmpty());
        assertNull(filter.getRootActivity());
    }
}
