/*
 * Keeps one row selection and one set of selected sheet graphics for a configuration, and mirrors
 * them into every registered table, tree and sheet. User changes arrive through the table, tree,
 * mouse and key listeners and are turned into a set of rows or graphics. They are merged into
 * selectedRows or selectedGraphics through setRowSelected, which fires one selection event per
 * real change, and showSelection then writes the state back out. The syncing flag stays raised
 * while showSelection writes, so the table and tree listeners ignore the changes it causes.
 * setGanttConfiguration must come before any row is selected, because row indexes are resolved
 * through the configuration.
 */
package ilog.views.gantt;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvSelection;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTree;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.event.IlvEventListenerCollection;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Keeps the rows selected in the tables and trees of a configuration and the graphics selected in
 * its sheets in step, and tells its listeners of each object that becomes selected or deselected:
 * a row, or the reservation or constraint of a sheet graphic. With the table/sheet
 * synchronization on, selecting a row selects its activity graphics and the reverse.
 */
class IlvRowSelectionManager {

    private IlvGanttConfiguration configuration;
    /**
     * Defaults to true; followsRow reads it, and showSelection skips the sheets when it is false.
     */
    private boolean tableSheetSync = true;
    private IlvEventListenerCollection listeners = new IlvEventListenerList();

    private List tables = new ArrayList();
    private List trees = new ArrayList();
    private List sheets = new ArrayList();

    /**
     * Linked sets keep insertion order, so getSelectedRows returns rows in the order they were
     * selected, and their add and remove report whether anything changed.
     */
    private Set selectedRows = new LinkedHashSet();
    /**
     * Also holds the activity graphics that follow rows, which showSelection records here.
     */
    private Set selectedGraphics = new LinkedHashSet();

    // True while this manager sets the selection of its selectables
    private boolean syncing;

    private final ListSelectionListener tableListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            // Events whose value is still adjusting are skipped, so a drag is handled once, when
            // it ends.
            if (!syncing && !e.getValueIsAdjusting())
                tableSelectionChanged((ListSelectionModel) e.getSource());
        }
    };

    private final TreeSelectionListener treeListener = new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
            if (!syncing)
                treeSelectionChanged((IlvJTree) e.getSource());
        }
    };

    // Sheet graphics are selected by the sheet's interactors, on mouse and key events.
    private final MouseAdapter sheetMouseListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            // Every release recomputes the selection from the sheets' managers, so a release that
            // changed nothing fires no event.
            sheetSelectionChanged();
        }
    };

    private final KeyAdapter sheetKeyListener = new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
            sheetSelectionChanged();
        }
    };

    public void setGanttConfiguration(IlvGanttConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setTableSheetSyncEnabled(boolean enabled) {
        tableSheetSync = enabled;
    }

    // Selectables

    public void addSelectable(IlvJTable table) {
        // A selectable that is already present is ignored, so the listener is attached only once;
        // remove only detaches from a selectable that was registered.
        if (!tables.contains(table)) {
            tables.add(table);
            table.getSelectionModel().addListSelectionListener(tableListener);
        }
    }

    public void removeSelectable(IlvJTable table) {
        if (tables.remove(table))
            table.getSelectionModel().removeListSelectionListener(tableListener);
    }

    public void addSelectable(IlvJTree tree) {
        if (!trees.contains(tree)) {
            trees.add(tree);
            tree.addTreeSelectionListener(treeListener);
        }
    }

    public void removeSelectable(IlvJTree tree) {
        if (trees.remove(tree))
            tree.removeTreeSelectionListener(treeListener);
    }

    public void addSelectable(IlvGanttSheet sheet) {
        if (!sheets.contains(sheet)) {
            sheets.add(sheet);
            sheet.addMouseListener(sheetMouseListener);
            sheet.addKeyListener(sheetKeyListener);
        }
    }

    public void removeSelectable(IlvGanttSheet sheet) {
        if (sheets.remove(sheet)) {
            sheet.removeMouseListener(sheetMouseListener);
            sheet.removeKeyListener(sheetKeyListener);
        }
    }

    // Rows

    public boolean isRowSelected(IlvHierarchyNode row) {
        return selectedRows.contains(row);
    }

    public void selectRow(int index, boolean selected) {
        // An index with no row in the configuration is ignored.
        IlvHierarchyNode row = configuration.getRow(index);
        if (row != null)
            selectRow(row, selected);
    }

    public void selectRow(IlvHierarchyNode row, boolean selected) {
        // The tables, trees and sheets are updated only if the row's state actually changed.
        if (setRowSelected(row, selected))
            showSelection();
    }

    public void deSelectAllRows() {
        // The selection is copied to an array first because setRowSelected removes from the set
        // being walked; showSelection runs even when nothing was selected.
        IlvHierarchyNode[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            setRowSelected(rows[i], false);
        showSelection();
    }

    public IlvHierarchyNode[] getSelectedRows() {
        return (IlvHierarchyNode[]) selectedRows.toArray(new IlvHierarchyNode[selectedRows.size()]);
    }

    public Iterator selectedRowsIterator() {
        // Iterates a copy, so later selection changes do not disturb the iteration, and removing
        // through it leaves the selection alone.
        return new ArrayList(selectedRows).iterator();
    }

    // Graphics

    public Iterator selectedGraphicsIterator() {
        return new ArrayList(selectedGraphics).iterator();
    }

    public IlvGraphic[] getSelectedGraphics() {
        return (IlvGraphic[]) selectedGraphics.toArray(new IlvGraphic[selectedGraphics.size()]);
    }

    public boolean isGraphicSelected(IlvGraphic g) {
        return selectedGraphics.contains(g);
    }

    public IlvConstraint[] getSelectedConstraints() {
        List list = new ArrayList();
        // Only constraint graphics count; reservation and activity graphics in the same set are
        // skipped.
        for (Iterator i = selectedGraphics.iterator(); i.hasNext();) {
            Object g = i.next();
            if (g instanceof IlvConstraintGraphic)
                list.add(((IlvConstraintGraphic) g).getConstraint());
        }
        return (IlvConstraint[]) list.toArray(new IlvConstraint[list.size()]);
    }

    public IlvReservation[] getSelectedReservations() {
        List list = new ArrayList();
        for (Iterator i = selectedGraphics.iterator(); i.hasNext();) {
            Object g = i.next();
            if (g instanceof IlvReservationGraphic)
                list.add(((IlvReservationGraphic) g).getReservation());
        }
        return (IlvReservation[]) list.toArray(new IlvReservation[list.size()]);
    }

    // Listeners

    public void addSelectionListener(SelectionListener l) {
        listeners.addListener(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        listeners.removeListener(l);
    }

    private void fireSelectionChanged(Object object, boolean selected) {
        SelectionEvent e = new SelectionEvent(object, selected);
        for (Iterator i = listeners.getListeners(); i.hasNext();)
            ((SelectionListener) i.next()).selectionChanged(e);
    }

    // Changes a row's state; returns false if it had this state.
    private boolean setRowSelected(IlvHierarchyNode row, boolean selected) {
        // The result of add or remove tells whether the state changed: selecting a selected row or
        // deselecting an unselected one returns false and fires nothing.
        if (selected ? !selectedRows.add(row) : !selectedRows.remove(row))
            return false;
        fireSelectionChanged(row, selected);
        return true;
    }

    // The object a sheet graphic stands for.
    private static Object objectOf(IlvGraphic g) {
        // Reservation graphics are tested before activity graphics, so a graphic that is both
        // gives its reservation; a graphic of none of these kinds stands for itself.
        if (g instanceof IlvReservationGraphic)
            return ((IlvReservationGraphic) g).getReservation();
        if (g instanceof IlvActivityGraphic)
            return ((IlvActivityGraphic) g).getActivity();
        if (g instanceof IlvConstraintGraphic)
            return ((IlvConstraintGraphic) g).getConstraint();
        return g;
    }

    // An activity graphic follows its row when the table and the sheet are in step.
    private boolean followsRow(IlvGraphic g) {
        // Reservation graphics are excluded, so only plain activity graphics map to rows, and only
        // while the synchronization is on.
        return tableSheetSync && g instanceof IlvActivityGraphic && !(g instanceof IlvReservationGraphic);
    }

    private void tableSelectionChanged(ListSelectionModel model) {
        Set rows = new LinkedHashSet();
        // With nothing selected both indexes are -1 and the loop does not run. Otherwise it scans
        // from min to max and keeps only the selected indexes, so with 2 and 4 selected it visits
        // 2, 3 and 4 and collects the rows at 2 and 4.
        for (int i = Math.max(0, model.getMinSelectionIndex()); i <= model.getMaxSelectionIndex(); i++) {
            if (model.isSelectedIndex(i) && configuration.getRow(i) != null)
                rows.add(configuration.getRow(i));
        }
        rowsSelected(rows);
    }

    private void treeSelectionChanged(IlvJTree tree) {
        Set rows = new LinkedHashSet();
        TreePath[] paths = tree.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++)
            rows.add(paths[i].getLastPathComponent());
        rowsSelected(rows);
    }

    // The user selected these rows in a table or a tree.
    private void rowsSelected(Set rows) {
        // Deselections fire before selections, and rows that were already selected fire nothing;
        // old is an array copy because setRowSelected changes the set.
        IlvHierarchyNode[] old = getSelectedRows();
        for (int i = 0; i < old.length; i++) {
            if (!rows.contains(old[i]))
                setRowSelected(old[i], false);
        }
        for (Iterator i = rows.iterator(); i.hasNext();)
            setRowSelected((IlvHierarchyNode) i.next(), true);
        showSelection();
    }

    // The user may have changed the selection in a sheet.
    private void sheetSelectionChanged() {
        Set graphics = new LinkedHashSet();
        for (Iterator s = sheets.iterator(); s.hasNext();) {
            // Collects the current selections of every sheet's manager into one set, so a graphic
            // counts as selected if any sheet selects it.
            for (IlvGraphicEnumeration e = ((IlvGanttSheet) s.next()).getManager().getSelections(); e.hasMoreElements();)
                graphics.add(((IlvSelection) e.nextElement()).getObject());
        }
        boolean rowsChanged = false;
        // Iterates a copy because graphics are removed from selectedGraphics inside the loop.
        for (Iterator i = new ArrayList(selectedGraphics).iterator(); i.hasNext();) {
            IlvGraphic g = (IlvGraphic) i.next();
            if (!graphics.contains(g)) {
                selectedGraphics.remove(g);
                // A graphic that follows a row reports as its activity's row; other graphics
                // report the object they stand for.
                if (followsRow(g))
                    rowsChanged |= setRowSelected(((IlvActivityGraphic) g).getActivity(), false);
                else
                    fireSelectionChanged(objectOf(g), false);
            }
        }
        for (Iterator i = graphics.iterator(); i.hasNext();) {
            IlvGraphic g = (IlvGraphic) i.next();
            // add returns false for graphics already recorded, so only new selections fire. For
            // example, clicking an activity graphic with the synchronization on selects its
            // activity's row, sets rowsChanged, and makes showSelection select that row in the
            // tables and trees.
            if (selectedGraphics.add(g)) {
                if (followsRow(g))
                    rowsChanged |= setRowSelected(((IlvActivityGraphic) g).getActivity(), true);
                else
                    fireSelectionChanged(objectOf(g), true);
            }
        }
        // Only row changes are written back; other graphics stay as the sheets' managers selected
        // them.
        if (rowsChanged)
            showSelection();
    }

    // The rows of the set that are shown.
    private Set visible(Set rows) {
        Set result = new LinkedHashSet();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            IlvHierarchyNode row = (IlvHierarchyNode) i.next();
            // Keeps the rows whose index in the configuration is not negative, the only ones a
            // table can show, so a selection that holds other rows still matches a table showing
            // the rest.
            if (configuration.getRowIndex(row) >= 0)
                result.add(row);
        }
        return result;
    }

    /**
     * Shows the selected rows in the tables and trees, and, in step, their activity graphics in the
     * sheets.
     */
    private void showSelection() {
        // Raised for the whole method and lowered in finally, even if a selectable throws, so the
        // listeners never take these writes for user changes.
        syncing = true;
        try {
            for (Iterator t = tables.iterator(); t.hasNext();) {
                ListSelectionModel model = ((IlvJTable) t.next()).getSelectionModel();
                // A table that shows these rows already is left alone, anchor and lead included.
                Set shown = new LinkedHashSet();
                for (int i = Math.max(0, model.getMinSelectionIndex()); i <= model.getMaxSelectionIndex(); i++) {
                    if (model.isSelectedIndex(i))
                        shown.add(configuration.getRow(i));
                }
                if (shown.equals(visible(selectedRows)))
                    continue;
                // Marking the writes as adjusting makes tableListener skip the intermediate events
                // as well.
                model.setValueIsAdjusting(true);
                model.clearSelection();
                for (Iterator i = selectedRows.iterator(); i.hasNext();) {
                    int row = configuration.getRowIndex((IlvHierarchyNode) i.next());
                    if (row >= 0)
                        model.addSelectionInterval(row, row);
                }
                model.setValueIsAdjusting(false);
            }
            for (Iterator t = trees.iterator(); t.hasNext();) {
                IlvJTree tree = (IlvJTree) t.next();
                // Trees are always cleared and refilled, unlike the tables, so their selection
                // follows the order of selectedRows.
                tree.clearSelection();
                for (Iterator i = selectedRows.iterator(); i.hasNext();)
                    tree.addSelectionPath(tree.getPathForRow((IlvHierarchyNode) i.next()));
            }
            // With the synchronization off, the sheet selection is left to the user and no
            // activity graphic is changed.
            if (!tableSheetSync)
                return;
            for (Iterator s = sheets.iterator(); s.hasNext();) {
                IlvGanttSheet sheet = (IlvGanttSheet) s.next();
                IlvManager manager = sheet.getManager();
                for (Iterator i = sheet.activityGraphicsIterator(); i.hasNext();) {
                    IlvActivityGraphic g = (IlvActivityGraphic) i.next();
                    if (!followsRow(g))
                        continue;
                    // Each activity graphic that follows a row is selected exactly when its
                    // activity is a selected row. selectedGraphics is updated directly, without
                    // events, because the row events have already fired.
                    boolean selected = selectedRows.contains(g.getActivity());
                    manager.setSelected(g, selected, true);
                    if (selected)
                        selectedGraphics.add(g);
                    else
                        selectedGraphics.remove(g);
                }
            }
        } finally {
            syncing = false;
        }
    }
}
