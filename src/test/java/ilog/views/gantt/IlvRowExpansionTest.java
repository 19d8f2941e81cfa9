package ilog.views.gantt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.VerticalExpansionListener;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.swing.IlvJTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class IlvRowExpansionTest
{
    private static List<String> rows(IlvGanttConfiguration cfg)
    {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < cfg.getVisibleRowCount(); i++) {
            ids.add(((IlvActivity) cfg.getRow(i)).getID());
        }
        return ids;
    }

    private static IlvActivity find(IlvGanttModel model, String id)
    {
        for (java.util.Iterator<?> i = model.activityPreorderIterator(model.getRootActivity()); i.hasNext();) {
            IlvActivity a = (IlvActivity) i.next();
            if (a.getID().equals(id))
                return a;
        }
        return null;
    }

    @Test
    void rowsFollowExpansionAndModelChanges()
    {
        IlvDefaultGanttModel model = GanttTestSupport.model();
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS, model);
        List<String> events = new ArrayList<>();
        cfg.addVerticalExpansionListener(new VerticalExpansionListener()
        {
            public void rowsInserted(RowsInsertedEvent e)
            {
                events.add("inserted " + e.getVisibleRows()[0]);
            }

            public void rowsRemoved(RowsRemovedEvent e)
            {
                events.add("removed " + e.getChildRows()[0] + "+" + e.getRowCounts()[0]);
            }

            public void rowMoved(RowMovedEvent e)
            {
                events.add("moved " + e.getOldRowRange().getFirst() + " " + e.getNewRowRange().getFirst());
            }

            public void rowExpanded(RowExpandedEvent e)
            {
                events.add("expanded " + e.getFirstVisibleRow() + "+" + e.getVisibleNodes().length);
            }

            public void rowCollapsed(RowCollapsedEvent e)
            {
                events.add("collapsed " + e.getFirstHiddenRow() + "+" + e.getHiddenNodes().length);
            }

            public void rowHeightChanged(RowHeightChangedEvent e)
            {
            }
        });
        IlvActivity a = find(model, "A");
        assertEquals(List.of("root", "A", "B"), rows(cfg));
        cfg.expandRow(a);
        assertEquals(List.of("root", "A", "A1", "A2", "B"), rows(cfg));
        cfg.collapseRow(a);
        assertEquals(List.of("root", "A", "B"), rows(cfg));
        cfg.expandRow(a);
        // A new child of an expanded row shows at once.
        model.addActivity(GanttTestSupport.activity("C", 1, 2), a, 1);
        assertEquals(List.of("root", "A", "A1", "C", "A2", "B"), rows(cfg));
        model.moveActivity(find(model, "B"), a, 0);
        assertEquals(List.of("root", "A", "B", "A1", "C", "A2"), rows(cfg));
        // The rows map to positions by the row height.
        assertEquals(new java.awt.Rectangle(0, 40, 0, 20), cfg.getVisibleRowBounds(2));
        assertEquals(find(model, "A1"), cfg.getVisibleRowAtPosition(65));
        model.removeActivity(a);
        assertEquals(List.of("root"), rows(cfg));
        assertEquals(List.of("expanded 2+2", "collapsed 2+2", "expanded 2+2", "inserted 3", "moved 5 2",
                             "removed 1+5"), events);
        assertThrows(IllegalArgumentException.class, () -> new IlvVerticalDisplayController(2));
    }

    @Test
    void rowsAddedUnderACollapsedRowShowWhenItIsExpanded()
    {
        IlvDefaultGanttModel model = GanttTestSupport.model();
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS, model);
        IlvActivity a = find(model, "A");
        // A1 stays expanded while A is collapsed, so A keeps its list of children.
        model.addActivity(GanttTestSupport.activity("X", 0, 1), find(model, "A1"), 0);
        cfg.expandRow(find(model, "A1"));
        cfg.collapseRow(a);
        model.addActivity(GanttTestSupport.activity("C", 1, 2), a, 2);
        cfg.expandRow(a);
        model.addActivity(GanttTestSupport.activity("D", 2, 3), a, 3);
        assertEquals(List.of("root", "A", "A1", "X", "A2", "C", "D", "B"), rows(cfg));
    }

    @Test
    void aTreeThatStopsBeingTheMasterRemovesTheRowsItShowed() throws Exception
    {
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS,
                                                                   GanttTestSupport.model());
        cfg.setVerticalExpansionMaster(new IlvJTree());
        int shown = cfg.getVisibleRowCount();
        List<Integer> removed = new ArrayList<>();
        cfg.addVerticalExpansionListener(new VerticalExpansionListener()
        {
            public void rowsInserted(RowsInsertedEvent e)
            {
            }

            public void rowsRemoved(RowsRemovedEvent e)
            {
                removed.add(e.getRowCounts()[0]);
            }

            public void rowMoved(RowMovedEvent e)
            {
            }

            public void rowExpanded(RowExpandedEvent e)
            {
            }

            public void rowCollapsed(RowCollapsedEvent e)
            {
            }

            public void rowHeightChanged(RowHeightChangedEvent e)
            {
            }
        });
        cfg.setVerticalExpansionMaster(new IlvRowExpansionMaster());
        // the tree reports on the event thread
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(shown), removed);
    }
}
