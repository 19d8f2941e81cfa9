package ilog.views.gantt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvStringColumn;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvRowSelectionManagerTest
{
    @Test
    void tableRowsAndSelectedRowsStayInStep()
    {
        IlvDefaultGanttModel model = GanttTestSupport.model();
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS, model);
        IlvJTable table = new IlvJTable();
        table.addColumn(new IlvStringColumn("Name", new IlvActivityNameProperty()));
        cfg.addVerticalExpandable(table);
        cfg.addSelectable(table);
        List<String> events = new ArrayList<>();
        cfg.addSelectionListener(e -> events.add(((IlvActivity) e.getSource()).getID() + " "
                                                 + ((SelectionEvent) e).isObjectSelected()));
        IlvHierarchyNode a = cfg.getRow(1), b = cfg.getRow(2);

        // The user selects rows in the table.
        table.setRowSelectionInterval(1, 2);
        assertArrayEquals(new IlvHierarchyNode[] {a, b}, cfg.getSelectedRows());
        table.setRowSelectionInterval(2, 2);
        assertFalse(cfg.isRowSelected(a));
        assertEquals(List.of("A true", "B true", "A false"), events);

        // Rows selected through the configuration show in the table.
        events.clear();
        cfg.selectRow(0, true);
        assertTrue(table.isRowSelected(0));
        assertTrue(table.isRowSelected(2));
        cfg.deSelectAllRows();
        assertEquals(-1, table.getSelectedRow());
        assertEquals(List.of("root true", "B false", "root false"), events);
    }
}
