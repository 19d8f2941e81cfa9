package ilog.views.gantt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleReservation;
import ilog.views.gantt.model.IlvSimpleResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvCacheManagerTest
{
    private static List<String> reservations(IlvCacheManager cache, IlvResource resource)
    {
        List<String> names = new ArrayList<>();
        for (Iterator<?> i = cache.reservationIterator(resource); i.hasNext();)
            names.add(((IlvReservation) i.next()).getActivity().getID());
        return names;
    }

    @Test
    void cachedReservationsFollowTheModel()
    {
        IlvDefaultGanttModel model = GanttTestSupport.model();
        IlvResource team = new IlvSimpleResource("R", "Team");
        model.setRootResource(team);
        IlvActivity root = model.getRootActivity();
        IlvActivity a = model.getChildActivity(root, 0), b = model.getChildActivity(root, 1);
        model.addReservation(new IlvSimpleReservation(team, a));
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.RESOURCE_ROWS, model);
        cfg.setReservationCachingEnabled(true);
        IlvCacheManager cache = cfg.getCacheManager();
        List<String> heard = new ArrayList<>();
        cache.addReservationListener(e -> heard.add(reservations(cache, team).toString()));

        assertEquals(List.of("A"), reservations(cache, team));
        // A change in the model reaches the listeners once the cache holds it.
        model.addReservation(new IlvSimpleReservation(team, b));
        assertEquals(List.of("A", "B"), reservations(cache, team));
        model.removeReservation(model.reservationIterator(a).hasNext()
                                ? (IlvReservation) model.reservationIterator(a).next() : null);
        assertEquals(List.of("B"), reservations(cache, team));
        assertEquals(List.of("[A, B]", "[B]"), heard);

        // A new model empties the cache.
        IlvDefaultGanttModel other = GanttTestSupport.model();
        other.setRootResource(team);
        cfg.setGanttModel(other);
        assertEquals(List.of(), reservations(cache, team));
    }
}
