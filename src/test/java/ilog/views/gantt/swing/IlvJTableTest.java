/*
 * Exercises IlvJTable as a vertical expandable of an IlvGanttConfiguration in activity-rows mode,
 * using the shared model from GanttTestSupport. The configuration supplies the rows and the row
 * height, while IlvTreeColumn and IlvStringColumn supply the cells. Each test adds its columns
 * before handing the table to cfg.addVerticalExpandable. The tests cover cell values and editing,
 * column lookup by key before and after a move, expanding and collapsing through a mouse press on
 * the tree handle, painting a table that is not shown, and the fonts the tree renderer gives to
 * parents and leaves.
 */
package ilog.views.gantt.swing;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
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

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;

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

        // Three rows before any expansion; row 1 is activity A, whose children stay hidden until
        // it is expanded.
        assertEquals(3, table.getRowCount());
        IlvActivity a = (IlvActivity) cfg.getRow(1);
        // The tree column's value is the activity object itself, while the string column shows the
        // name read through IlvActivityNameProperty.
        assertSame(a, table.getValueAt(1, 0));
        assertEquals("A", table.getValueAt(1, 1));
        assertSame(tree, table.getTreeColumn(0));
        // getTreeColumn returns null for a view column that is not a tree column, and
        // getColumnIndex throws IllegalArgumentException for an unknown key rather than returning
        // a sentinel.
        assertNull(table.getTreeColumn(1));
        assertEquals(1, table.getColumnIndex("name"));
        assertEquals(1, name.getColumnIndex());
        assertThrows(IllegalArgumentException.class, () -> table.getColumnIndex("none"));

        // Expanding a row adds the rows of its children.
        cfg.expandRow(a);
        // A has two children, so the count goes from 3 to 5; they take rows 2 and 3, and every row
        // after A moves down by two.
        assertEquals(5, table.getRowCount());
        assertEquals("A2", table.getValueAt(3, 1));

        // Editing a leaf cell renames the activity; a parent's cell stays read-only.
        assertTrue(table.isCellEditable(3, 1));
        // Row 1 is A, a parent, and setParentsEditable(false) on the name column makes its cell
        // read-only, while the leaf A2 at row 3 stays editable.
        assertFalse(table.isCellEditable(1, 1));
        // setValueAt writes through the column's property into the activity of that row, so the
        // model itself holds the new name.
        table.setValueAt("A2 renamed", 3, 1);
        assertEquals("A2 renamed", ((IlvActivity) cfg.getRow(3)).getName());

        // The columns move in the view, the model indices stay.
        table.moveColumn(1, 0);
        // After moveColumn(1, 0) the name column comes first in the view, and getColumnIndex,
        // getTreeColumn and getValueAt all answer in view positions: the tree column is now at 1.
        assertEquals(0, table.getColumnIndex("name"));
        assertSame(tree, table.getTreeColumn(1));
        assertEquals("A", table.getValueAt(1, 0));

        // The height is set on the configuration and is passed on to the table.
        cfg.setRowHeight(30);
        assertEquals(30, table.getRowHeight());
    }

    @Test
    void aPressOnTheTreeHandleExpandsAndCollapsesTheRows()
    {
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS,
                                                                   GanttTestSupport.model());
        IlvJTable table = new IlvJTable();
        table.addColumn(new IlvStringColumn("Name", new IlvActivityNameProperty()));
        // Here the tree column comes second, so the coordinates below are taken in view column 1.
        IlvTreeColumn tree = new IlvTreeColumn("Tree", new IlvJTreeStringRenderPolicy(new IlvActivityNameProperty()));
        table.addColumn(tree);
        cfg.addVerticalExpandable(table);

        // A's handle, from the tree's coordinates into the table's, in the tree column (second).
        Rectangle node = tree.getTree().getPathBounds(tree.getTree().getPathForRow(1));
        Rectangle cell = table.getCellRect(1, 1, false);
        // The handle lies to the left of the node's bounds by the tree UI's right child indent, so
        // subtracting that indent from the node's x, shifted by the cell's x, puts the press on
        // row 1's expand control; y is the middle of the cell.
        int x = cell.x + node.x - ((BasicTreeUI) tree.getTree().getUI()).getRightChildIndent();
        int y = cell.y + cell.height / 2;
        MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                          x, y, 1, false, MouseEvent.BUTTON1);
        // The same press is dispatched twice: the first expands A (3 to 5 rows, A1 at row 2), the
        // second collapses it and brings B back to row 2.
        table.dispatchEvent(press);
        assertEquals(5, table.getRowCount());
        assertEquals("A1", table.getValueAt(2, 0));
        table.dispatchEvent(press);
        assertEquals(3, table.getRowCount());
        assertEquals("B", table.getValueAt(2, 0));
    }

    @Test
    void aTableThatIsNotShownPaintsItsTreeColumn()
    {
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS,
                                                                   GanttTestSupport.model());
        IlvJTable table = new IlvJTable();
        table.addColumn(new IlvTreeColumn("Tree", new IlvJTreeStringRenderPolicy(new IlvActivityNameProperty())));
        cfg.addVerticalExpandable(table);
        // A component that is never shown keeps a zero size; giving it the image's size lets paint
        // lay out rows and draw the tree column.
        table.setSize(200, 100);
        Graphics2D g = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
        // The only check is that painting throws nothing for a table that was never shown.
        assertDoesNotThrow(() -> table.paint(g));
        g.dispose();
    }

    @Test
    void aLeafAfterAParentHasThePlainFont()
    {
        IlvGanttConfiguration cfg = GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS,
                                                                   GanttTestSupport.model());
        IlvJTreeStringRenderPolicy policy = new IlvJTreeStringRenderPolicy(new IlvActivityNameProperty());
        IlvTreeColumn tree = new IlvTreeColumn("Tree", policy);
        IlvJTable table = new IlvJTable();
        table.addColumn(tree);
        cfg.addVerticalExpandable(table);

        // The policy's renderer is called directly with the column's tree, the way a JTree would
        // call it, bypassing the table.
        TreeCellRenderer renderer = policy.getRenderer();
        JLabel parent = (JLabel) renderer.getTreeCellRendererComponent(tree.getTree(), cfg.getRow(1), false,
                                                                       false, false, 1, false);
        assertEquals(Font.BOLD, parent.getFont().getStyle());
        // Row 2 is B, rendered as a leaf right after the parent; the plain style shows the bold
        // font set for the parent does not carry over to the next call.
        JLabel leaf = (JLabel) renderer.getTreeCellRendererComponent(tree.getTree(), cfg.getRow(2), false,
                                                                     false, true, 2, false);
        assertEquals(Font.PLAIN, leaf.getFont().getStyle());
        assertEquals("B", leaf.getText());
    }
}
