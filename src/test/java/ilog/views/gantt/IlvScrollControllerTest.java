package ilog.views.gantt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.gantt.action.IlvZoomOutAction;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.swing.IlvTimeScrollBar;
import ilog.views.gantt.swing.IlvVerticalBoundedRangeModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class IlvScrollControllerTest
{
    private static final long DAY = IlvDuration.ONE_DAY.getMillis();
    private static final Date T0 = new Date(1700000000000L);

    private static Date day(int n)
    {
        return new Date(T0.getTime() + n * DAY);
    }

    @Test
    void timeScrollablesMoveTogether()
    {
        IlvGanttTimeScale scale = new IlvGanttTimeScale();
        scale.setVisibleInterval(T0, IlvDuration.ONE_WEEK);
        IlvTimeScrollBar bar = new IlvTimeScrollBar();
        IlvTimeScrollController controller = new IlvTimeScrollController();
        List<String> events = new ArrayList<>();
        controller.addTimeScrollListener(new TimeScrollListener()
        {
            public void visibleTimeChanged(VisibleTimeChangedEvent e)
            {
                events.add("time");
            }

            public void visibleDurationChanged(VisibleDurationChangedEvent e)
            {
                events.add("duration");
            }

            public void minVisibleTimeChanged(TimeChangedEvent e)
            {
                events.add("min");
            }

            public void maxVisibleTimeChanged(TimeChangedEvent e)
            {
                events.add("max");
            }
        });
        // The first scrollable gives its interval, the next one receives it.
        controller.addTimeScrollable(scale);
        controller.addTimeScrollable(bar);
        assertEquals(T0, bar.getVisibleTime());
        assertEquals(IlvDuration.ONE_WEEK, bar.getVisibleDuration());
        events.clear();

        // The user moves the scroll bar by one page: the scale and the controller follow.
        bar.setValue(bar.getValue() + bar.getVisibleAmount());
        assertEquals(day(7), scale.getVisibleTime());
        assertEquals(day(7), controller.getVisibleTime());
        assertEquals(List.of("time"), events);

        // A zoom on the scale reaches the bar, time event first.
        events.clear();
        scale.setVisibleInterval(day(1), IlvDuration.ONE_DAY);
        assertEquals(new IlvTimeInterval(day(1), IlvDuration.ONE_DAY).getEnd(), bar.getVisibleInterval().getEnd());
        assertEquals(List.of("time", "duration"), events);

        // A maximum before the end of the interval shifts it back, in every scrollable.
        events.clear();
        controller.setMaxVisibleTime(day(1));
        assertEquals(day(0), scale.getVisibleTime());
        assertEquals(day(0), bar.getVisibleTime());
        assertEquals(day(1), scale.getMaxVisibleTime());
        assertEquals(List.of("max", "time"), events);
        assertThrows(IllegalArgumentException.class, () -> controller.setMinVisibleTime(day(2)));

        // A removed scrollable no longer follows.
        controller.removeTimeScrollable(bar);
        controller.setMaxVisibleTime(null);
        controller.setVisibleTime(day(5));
        assertEquals(day(5), scale.getVisibleTime());
        assertEquals(day(0), bar.getVisibleTime());
    }

    @Test
    void verticalScrollablesMoveTogether()
    {
        IlvVerticalBoundedRangeModel table = new IlvVerticalBoundedRangeModel();
        IlvVerticalBoundedRangeModel sheet = new IlvVerticalBoundedRangeModel();
        table.setRangeProperties(20, 10, 0, 100, false);
        IlvVerticalScrollController controller = new IlvVerticalScrollController();
        controller.addVerticalScrollable(table);
        controller.addVerticalScrollable(sheet);
        assertEquals(100, sheet.getMaxVerticalPosition());
        assertEquals(20, sheet.getVerticalPosition());
        assertEquals(10, sheet.getVerticalExtent());

        // The user drags a scroll bar on the sheet's model past the end: the value stops at the
        // last page, and the table follows.
        JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL);
        bar.setModel(sheet);
        bar.setValue(95);
        assertEquals(90, table.getVerticalPosition());
        assertEquals(90, controller.getVerticalPosition());

        // Fewer rows: position and extent are pulled in on every scrollable.
        controller.setMaxVerticalPosition(40);
        assertEquals(40, table.getMaxVerticalPosition());
        assertEquals(40, sheet.getVerticalPosition());
        assertEquals(0, sheet.getVerticalExtent());
    }

    @Test
    void aTablePaneTakesEveryValueOfOneViewportChange()
    {
        JPanel view = new JPanel();
        view.setPreferredSize(new Dimension(50, 50));
        IlvJScrollPane pane = new IlvJScrollPane(view);
        // The viewport grows past the view: its maximum and its extent change at once.
        pane.setSize(100, 100);
        pane.doLayout();
        int height = pane.getViewport().getHeight();
        assertEquals(height, pane.getMaxVerticalPosition());
        assertEquals(height, pane.getVerticalExtent());
    }

    @Test
    void zoomOutFollowsTheBounds()
    {
        IlvTimeScrollController controller = new IlvTimeScrollController();
        controller.setVisibleInterval(T0, IlvDuration.ONE_WEEK);
        controller.setMinVisibleTime(T0);
        controller.setMaxVisibleTime(day(7));
        IlvZoomOutAction zoomOut = new IlvZoomOutAction(controller, "Zoom out", null, null, null);
        assertFalse(zoomOut.isEnabled());
        // A later maximum leaves room to zoom out.
        controller.setMaxVisibleTime(day(14));
        assertTrue(zoomOut.isEnabled());
        // A maximum that moves the week back onto the minimum leaves none.
        controller.setVisibleTime(day(5));
        controller.setMaxVisibleTime(day(7));
        assertFalse(zoomOut.isEnabled());
    }
}
