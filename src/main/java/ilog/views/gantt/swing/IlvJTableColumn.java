package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.table.TableColumn;

/**
 * <code>IlvJTableColumn</code> defines the interface that a column in the <code>IlvJGanttChart</code>
 * list must implement.
 * <p>
 * You can use existing definitions such as <code>IlvStringColumn</code>.
 * <p>
 * If you decide to implement yourself this interface, you will have to implement at least :
 * <ul>
 * <li> getColumn()
 * <li> getValue()
 * <li> setValue()
 * </ul>
 * The value returned by <code>getColumn()</code> is a {@link TableColumn}, and you may have to specify a custom
 * {@link javax.swing.table.TableCellRenderer} in order to display the content of the column correctly.
 *
 */
public interface IlvJTableColumn {
    /**
     * Interface fields are implicitly public static final, so this constant is inlined into the
     * classes that read it. Changing it requires recompiling them.
     */
    public final static int DEFAULT_COLUMN_WIDTH = 75;

    /**
     * Sets this column table.
     * 
     * @param table the owning table
     */
    public void setTable(IlvJTable table);

    /**
     * Called when the <code>IlvJGanttChart</code> configuration changes.
     *  
     * @param ganttConfiguration the new <code>IlvGanttConfiguration</code>
     * @see IlvJGanttChart#setGanttConfiguration
     * @see IlvGanttConfiguration
     */
    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration);

    /**
     * Returns the {@link TableColumn} for this column.
     *  
     * @return The {@link TableColumn}
     */
    public TableColumn getColumn();

    /**
     * Returns <code>true</code> if the cell for the given hierarchy node is editable.
     * 
     * @param node a hierarchy node
     * 
     * @return <code>true</code> if the cell for the given hierarchy node is editable
     * @see IlvHierarchyNode
     */
    public boolean isEditable(IlvHierarchyNode node);

    /**
     * Returns the cell value for the given hierarchy node.
     *  
     * @param node a hierarchy node
     * 
     * @return The cell value for the given hierarchy node
     * @see IlvHierarchyNode
     */
    public Object getValue(IlvHierarchyNode node);

    /**
     * Sets the cell value <code>aValue</code> at the row corresponding to the 
     * given hierarchy node <code>node</code>.
     *  
     * @param aValue the new cell value
     * @param node a hierarchy node
     * 
     * @see IlvHierarchyNode
     */
    public void setValue(IlvHierarchyNode node, Object aValue);

    /**
     * Notification from the <code>UIManager</code> that the <code>LookAndFeel</code>
     * has changed.
     * 
     * @see JComponent#updateUI
     */
    public void updateUI();
}
