/*
 * Checks how IlvHashedEventService routes published events. Listeners can be registered for every
 * event, for one source, for one event class, or for a source and a class together, and an
 * IlvEventDemultiplexer forwards events to a target's inform overloads. The publish helper clears
 * the shared record, publishes, and returns the names sorted, so the checks do not depend on the
 * order in which the service calls listeners.
 */
package ilog.views.gantt.util.event;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvHashedEventServiceTest
{
    /** Target of a demultiplexer: one inform method per event class. */
    public static class Target
    {
        /**
         * Records which overload ran; it is checked once, after all events are published.
         */
        final List<String> calls = new ArrayList<>();

        public void inform(ActivityMovedEvent e) { calls.add("moved"); }

        public void inform(ConstraintInsertedEvent e) { calls.add("constraint"); }
    }

    @Test
    void dispatchesBySourceAndEventClass()
    {
        IlvHashedEventService service = new IlvHashedEventService();
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvDefaultGanttModel other = new IlvDefaultGanttModel();
        List<String> seen = new ArrayList<>();
        GenericEventListener all = e -> seen.add("all");
        GenericEventListener fromModel = e -> seen.add("model");
        GenericEventListener moves = e -> seen.add("moves");
        GenericEventListener movesOfOther = e -> seen.add("movesOfOther");
        service.addListener(all);
        service.addListener(fromModel, model);
        service.addListener(moves, ActivityMovedEvent.class);
        service.addListener(movesOfOther, other, ActivityMovedEvent.class);
        Target target = new Target();
        service.addListener(new IlvEventDemultiplexer(target), model);

        // A move from model reaches the catch-all, the listener on source model and the listener
        // on the event class; movesOfOther is skipped because its source differs.
        assertEquals(List.of("all", "model", "moves"),
                     publish(service, new ActivityMovedEvent(model, null, null, 0, null, 1), seen));
        // An insertion from other matches no source or class filter, so only the catch-all sees
        // it.
        assertEquals(List.of("all"), publish(service, new ConstraintInsertedEvent(other, null), seen));
        // A plain EventObject from model reaches the listeners keyed on model but not those keyed
        // on ActivityMovedEvent.
        assertEquals(List.of("all", "model"), publish(service, new EventObject(model), seen));
        service.removeListener(all);
        // With the catch-all removed, a move from other reaches the class listener and the
        // listener keyed on other together with the class.
        assertEquals(List.of("moves", "movesOfOther"),
                     publish(service, new ActivityMovedEvent(other, null, null, 0, null, 1), seen));
        // The demultiplexer calls the inform method of the event's exact class only.
        assertEquals(List.of("moved"), target.calls);
    }

    private static List<String> publish(IlvEventService service, EventObject event, List<String> seen)
    {
        seen.clear();
        service.publish(event);
        List<String> sorted = new ArrayList<>(seen);
        Collections.sort(sorted);
        return sorted;
    }
}
