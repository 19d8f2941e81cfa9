package ilog.views.gantt.styling;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTree;
import ilog.views.gantt.swing.IlvTreeColumn;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Exposes the <code>IlvJTable</code> properties in terms of CSS style sheet
 * properties.
 */
public class IlvCSSTable {

    /**
     * Widths are keyed by the TableColumn object and recorded when a column is hidden, so showing
     * it again restores that width.
     */
    private IlvHierarchyChart chart;
    /*
     * <code>HashMap</code> instance that stores column widths for hidden
     * columns.
     */
    private HashMap columnWidths;

    /**
     * A null chart is rejected here because every property is read from it.
     */
    public IlvCSSTable(IlvHierarchyChart chart) {
        if (chart == null)
            throw new IllegalArgumentException("chart cannot be null"); // NOI18N
        this.chart = chart;
        this.columnWidths = new HashMap();
    }

    private IlvJTable getTable() {
        return chart.getTable();
    }

    // Getters/setters from now on

    /**
     * Sets the background color of the table.
     */
    public void setBackground(Color color) {
        chart.setTableBackground(color);
    }

    /**
     * Returns the background color of the table.
     */
    public Color getBackground() {
        return chart.getTableBackground();
    }

    /**
     * Sets the foreground color of the table.
     */
    public void setForeground(Color color) {
        chart.setTableForeground(color);
    }

    /**
     * Returns the foreground color of the table.
     */
    public Color getForeground() {
        return chart.getTableForeground();
    }

    /**
     * Sets the font of the table.
     */
    public void setFont(Font font) {
        chart.setTableFont(font);
    }

    /**
     * Returns the font of the table.
     */
    public Font getFont() {
        return chart.getTableFont();
    }

    /**
     * Sets the grid color of the table.
     */
    public void setGridColor(Color color) {
        chart.setTableGridColor(color);
    }

    /**
     * Returns the grid color of the table.
     */
    public Color getGridColor() {
        return chart.getTableGridColor();
    }

    /**
     * Sets the background color of the table header.
     */
    public void setHeaderBackground(Color color) {
        chart.setTableHeaderBackground(color);
    }

    /**
     * Returns the background color of the table header.
     */
    public Color getHeaderBackground() {
        return chart.getTableHeaderBackground();
    }

    /**
     * Sets the font of the table header.
     */
    public void setHeaderFont(Font font) {
        chart.setTableHeaderFont(font);
    }

    /**
     * Returns the font of the table header.
     */
    public Font getHeaderFont() {
        return chart.getTableHeaderFont();
    }

    /**
     * Sets the foreground color of the table header.
     */
    public void setHeaderForeground(Color color) {
        chart.setTableHeaderForeground(color);
    }

    /**
     * Returns the foreground color of the table header.
     */
    public Color getHeaderForeground() {
        return chart.getTableHeaderForeground();
    }

    /**
     * Sets the columns to be displayed in the table.
     */
    public void setColumns(String columns) {
        // Identifiers are comma separated and trimmed. StringTokenizer yields no empty tokens, so
        // "Name, Start,,End" gives Name, Start and End.
        StringTokenizer tokenizer = new StringTokenizer(columns, ","); // NOI18N
        ArrayList ids = new ArrayList();
        while (tokenizer.hasMoreTokens())
            ids.add(tokenizer.nextToken().trim());
        applyColumns(ids);
    }

    /**
     * Returns the columns displayed in the table.
     */
    public String getColumns() {
        // Hidden columns are only folded, not removed, so folded columns are skipped here. Every
        // column identifier must be a String.
        String columns = new String();
        int shown = 0;
        for (int i = 0; i < getTable().getColumnCount(); i++) {
            if (getTable().getColumn(i).getMaxWidth() == 0)
                continue;
            if (shown++ != 0)
                columns += ","; // NOI18N
            String identifier = (String)getTable().getColumn(i).getIdentifier();
            columns += identifier;
        }
        return columns;
    }

    /**
     * The listed columns end up at positions 0 to n-1 in the given order, and every column from n
     * on is folded. An unknown identifier raises IllegalArgumentException with the identifier
     * appended.
     */
    private void applyColumns(ArrayList identifiers) {
        // Move managed columns
        for (int i = 0; i < identifiers.size(); i++) {
            Object identifier = identifiers.get(i);
            int index = -1;
            try {
                index = getTable().getColumnIndex(identifier);
            } catch (IllegalArgumentException iae) {
                throw new IllegalArgumentException(
                        iae.getMessage() + " " + identifier);
            }
            getTable().moveColumn(index, i);
            // Column configuration
            configureColumn(getTable().getColumn(i));
        }

        // Hide unmanaged columns
        for (int i = getTable().getColumnCount() - 1; i >= identifiers.size();
             i--)
            hideColumn(getTable().getColumn(i));
    }

    private void configureColumn(TableColumn column) {
        // Undoes the zero maximum width set by hideColumn; the minimum width stays 0.
        column.setMaxWidth(Integer.MAX_VALUE); // Show column
        column.setPreferredWidth(columnWidth(column));
    }

    /**
     * Zero width means the column is already folded. Saving it would overwrite the width it had
     * before.
     */
    private void hideColumn(TableColumn column) {
        // Save column width, unless the column is already folded
        if (column.getWidth() != 0)
            columnWidths.put(column, new Integer(column.getWidth()));

        // Fold column
        column.setMinWidth(0);
        column.setMaxWidth(0);
    }

    /**
     * Width priority is the saved width, then a non-zero preferred width, then 100.
     */
    private int columnWidth(TableColumn column) {
        Integer width = (Integer) columnWidths.get(column);
        if (width != null)
            return width.intValue();
        // Use preferred width if available
        if (column.getPreferredWidth() != 0)
            return column.getPreferredWidth();
        // Otherwise use default width
        return 100;
    }

    private TableColumnModel columnModel() {
        return getTable().getColumnModel();
    }

    /**
     * Sets the column margin of the table.
     *
     */
    public void setColumnMargin(int margin) {
        columnModel().setColumnMargin(margin);
    }

    /**
     * Returns the column margin of the table.
     *
     */
    public int getColumnMargin() {
        return columnModel().getColumnMargin();
    }

    /**
     * Determines whether the columns of the table can be selected or not.
     *
     */
    public void setColumnSelectionAllowed(boolean selected) {
        columnModel().setColumnSelectionAllowed(selected);
    }

    /**
     * Returns whether the columns of the table can be selected or not.
     *
     */
    public boolean getColumnSelectionAllowed() {
        return columnModel().getColumnSelectionAllowed();
    }

    /*
     * Iterates over the jTrees.
     */
    private class TreeIterator implements Iterator {

        private Iterator iterator;

        TreeIterator(IlvJTable table) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < table.getColumnCount(); i++) {
                IlvTreeColumn column = table.getTreeColumn(i);
                if (column != null)
                    list.add(column.getTree());
            }
            this.iterator = list.iterator();
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public Object next() {
            return iterator.next();
        }

        public void remove() {
            iterator.remove();
        }
    }

    private Iterator treeIterator() {
        return new TreeIterator(getTable());
    }

    /**
     * Determines whether the trees displayed in the tree columns of the
     * table show handles to root nodes or not.
     *
     */
    public void setShowsRootHandles(boolean showsRootHandles) {
        // Applies to the tree columns present at call time; tree columns added later keep their
        // own setting.
        Iterator iterator = treeIterator();
        while (iterator.hasNext())
            ((IlvJTree) iterator.next()).setShowsRootHandles(showsRootHandles);
    }

    /**
     * Determines whether the root nodes of the trees displayed in the tree
     * columns of the table are visible or not.
     *
     */
    public void setRootVisible(boolean rootVisible) {
        Iterator iterator = treeIterator();
        while (iterator.hasNext())
            ((IlvJTree) iterator.next()).setRootVisible(rootVisible);
    }

    /**
     * Expand the nodes to reveal the selection when the selection changes.
     *
     */
    public void setExpandsSelectedPaths(boolean newValue) {
        Iterator iterator = treeIterator();
        while (iterator.hasNext())
            ((IlvJTree) iterator.next()).setExpandsSelectedPaths(newValue);
    }

    /**
     * Specifies whether or not the trees expanded paths should be scrolled
     * after expansion, or simply made visible.
     *
     */
    public void setScrollsOnExpand(boolean newValue) {
        Iterator iterator = treeIterator();
        while (iterator.hasNext())
            ((IlvJTree) iterator.next()).setScrollsOnExpand(newValue);
    }

    /**
     * Specifies the number of clicks needed to expand or collapse a tree node.
     *
     */
    public void setToggleClickCount(int clickCount) {
        Iterator iterator = treeIterator();
        while (iterator.hasNext())
            ((IlvJTree) iterator.next()).setToggleClickCount(clickCount);
    }
}
