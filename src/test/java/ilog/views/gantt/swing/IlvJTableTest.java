package ilog.views.gantt.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.gantt.GanttTestSupport;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.property.IlvActivityNameProperty;

import org.junit.jupiter.api.Test;

class IlvJTableTest
{
    @Test
    void rowsAndCellsComeFromTheColumns()
    {
        IlvDefaultGanttModel model = GanttTestSupport.model();
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS, model);
        IlvJTable table = new IlvJTable();
        IlvTreeColumn tree = new IlvTreeColumn("Tree", "tree");
        IlvStringColumn name = new IlvStringColumn("Name", new IlvActivityNameProperty(), "name");
        name.setParentsEditable(false);
        table.addColumn(tree);
        table.addColumn(name);
        cfg.addVerticalExpandable(table);

        assertEquals(3, table.getRowCount());
        IlvActivity a = (IlvActivity) cfg.getRow(1);
        assertSame(a, table.getValueAt(1, 0));
        assertEquals("A", table.getValueAt(1, 1));
        assertSame(tree, table.getTreeColumn(0));
        assertNull(table.getTreeColumn(1));
        assertEquals(1, table.getColumnIndex("name"));
        assertEquals(1, name.getColumnIndex());
        assertThrows(IllegalArgumentException.class, () -> table.getColumnIndex("none"));

        // Expanding a row adds the rows of its children.
        cfg.expandRow(a);
        assertEquals(5, table.getRowCount());
        assertEquals("A2", table.getValueAt(3, 1));

        // Editing a leaf cell renames the activity; a parent's cell stays read-only.
        assertTrue(table.isCellEditable(3, 1));
        assertFalse(table.isCellEditable(1, 1));
        table.setValueAt("A2 renamed", 3, 1);
        assertEquals("A2 renamed", ((IlvActivity) cfg.getRow(3)).getName());

        // The columns move in the view, the model indices stay.
        table.moveColumn(1, 0);
        assertEquals(0, table.getColumnIndex("name"));
        assertSame(tree, table.getTreeColumn(1));
        assertEquals("A", table.getValueAt(1, 0));

        cfg.setRowHeight(30);
        assertEquals(30, table.getRowHeight());
    }
}
