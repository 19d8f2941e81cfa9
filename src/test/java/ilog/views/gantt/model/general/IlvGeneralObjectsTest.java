package ilog.views.gantt.model.general;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvGeneralObjectsTest
{
    @Test
    void userPropertiesAreStoredAndReportedThroughTheModel()
    {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvGeneralActivity activity = new IlvGeneralActivity("A", "Task", new Date(0), new Date(60000));
        model.setRootActivity(activity);
        List<String> events = new ArrayList<>();
        model.addActivityListener(e -> {
            if (e instanceof ActivityUserPropertyEvent) {
                ActivityUserPropertyEvent u = (ActivityUserPropertyEvent)e;
                events.add(u.getPropertyName() + "=" + u.getNewValue() + (u.isChangedEvent() ? "" : "?"));
            } else if (e instanceof ActivityNameEvent && ((ActivityNameEvent)e).isChangedEvent()) {
                events.add("name");
            }
        });

        activity.setProperty("cost", Integer.valueOf(12));
        activity.setProperty("cost", Integer.valueOf(12));
        activity.setProperty(IlvGeneralActivity.NAME_PROPERTY, "Renamed");
        activity.setProperty(IlvGeneralActivity.DURATION_PROPERTY, IlvDuration.ONE_MINUTE.multiply(2));

        assertEquals(Integer.valueOf(12), activity.getProperty("cost"));
        assertEquals("Renamed", activity.getName());
        assertEquals(new Date(120000), activity.getProperty(IlvGeneralActivity.END_TIME_PROPERTY));
        assertTrue(activity.isUserProperty("cost"));
        assertFalse(activity.isUserProperty(IlvGeneralActivity.TIME_INTERVAL_PROPERTY));
        assertTrue(activity.getPropertyNames().contains("cost"));
        assertEquals(List.of("cost=12?", "cost=12", "name"), events);
        assertThrows(IllegalArgumentException.class,
                     () -> activity.setProperty(IlvGeneralActivity.START_TIME_PROPERTY, "tomorrow"));
    }

    @Test
    void theChangedEventCarriesTheValueAListenerPutInstead()
    {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvGeneralActivity activity = new IlvGeneralActivity("A", "Task", new Date(0), new Date(60000));
        model.setRootActivity(activity);
        List<Object> changed = new ArrayList<>();
        model.addActivityListener(e -> {
            ActivityUserPropertyEvent u = (ActivityUserPropertyEvent)e;
            if (u.isAboutToChangeEvent())
                u.setNewValue("checked");
            else
                changed.add(u.getNewValue());
        });

        activity.setProperty("status", "draft");

        assertEquals("checked", activity.getProperty("status"));
        assertEquals(List.of("checked"), changed);
    }

    @Test
    void aVetoedUserPropertyKeepsItsOldValue()
    {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvGeneralResource team = new IlvGeneralResource("T", "Team", 4);
        model.setRootResource(team);
        model.addResourceListener((ResourceEvent e) -> {
            ResourceUserPropertyEvent u = (ResourceUserPropertyEvent)e;
            if (u.isAboutToChangeEvent() && "locked".equals(u.getNewValue()))
                u.veto();
        });

        team.setProperty("site", "North");
        assertEquals("North", team.setProperty("site", "locked"));

        assertEquals("North", team.getProperty("site"));
        assertEquals(Float.valueOf(4), team.getProperty(IlvGeneralResource.QUANTITY_PROPERTY));
    }
}
