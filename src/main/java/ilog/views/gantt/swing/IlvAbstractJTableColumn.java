package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <code>IlvAbstractJTableColumn</code> is an abstract implementation of <code>IlvJTableColumn</code>
 * which filters out some calls.
 * 
 */
public abstract class IlvAbstractJTableColumn
    implements IlvJTableColumn
{
    // the [internal] columns corresponding to this one
    private TableColumn column;
    
    // the owning table
    private IlvJTable table;

    /**
     * Default constructor.
     */
    public IlvAbstractJTableColumn() {
        // createRenderer and createEditor are overridable and run here, before any subclass field
        // is assigned. Overrides must not depend on subclass instance state.
        column = new TableColumn();
        column.setCellRenderer(createRenderer());
        // A null editor, the default, leaves the column's cells non-editable.
        column.setCellEditor(createEditor());
    }

    /**
     * Constructs an <code>IlvAbstractJTableColumn</code> object with the given <code>headerValue</code>.
     * 
     * @param headerValue the column header
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn()
     * @see TableColumn#setHeaderValue
     */
    public IlvAbstractJTableColumn(Object headerValue) {
        // Every longer constructor chains to this one, so the renderer and editor are created
        // exactly once per column.
        this();
        getColumn().setHeaderValue(headerValue);
    }

    /**
     * Constructs an <code>IlvAbstractJTableColumn</code> object with the given <code>headerValue</code>
     * and <code>identifier</code>.
     * 
     * @param headerValue the column header
     * @param identifier the column identifier
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object)
     * @see TableColumn#setIdentifier
     */
    public IlvAbstractJTableColumn(Object headerValue, Object identifier) {
        this(headerValue);
        getColumn().setIdentifier(identifier);
    }

    /**
     * Constructs an <code>IlvAbstractJTableColumn</code> object with the given <code>headerValue</code>
     * and <code>width</code>.
     * 
     * @param headerValue the column header
     * @param width the column width
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object)
     * @see TableColumn#setWidth
     */
    public IlvAbstractJTableColumn(Object headerValue, int width) {
        this(headerValue);
        // Both width and preferred width are set, so a layout pass that resizes toward the
        // preferred width keeps the requested value.
        getColumn().setWidth(width);
        getColumn().setPreferredWidth(width);
    }

    /**
     * Constructs an <code>IlvAbstractJTableColumn</code> object with the given <code>headerValue</code>,
     * <code>width</code> and <code>identifier</code>.
     * 
     * @param headerValue the column header
     * @param width the column width
     * @param identifier the column identifier
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object, int)
     * @see TableColumn#setIdentifier
     */
    public IlvAbstractJTableColumn(Object headerValue, int width, Object identifier) {
        this(headerValue, width);
        getColumn().setIdentifier(identifier);
    }

    /**
     * Creates a cell renderer for this column.
     * <p>
     * By default this method returns a <code>DefaultTableCellRenderer</code>.
     * Subclass may override this to provide a more specialized renderer.
     * 
     * @return The cell renderer
     */
    protected TableCellRenderer createRenderer() {
        return new DefaultTableCellRenderer();
    }

    /**
     * Creates a cell editor for this column.
     * <p>
     * By default this method returns <code>null</code> (which means that the cell
     * is not editable).
     * Subclass may override this to provide a more specialized editor.
     * 
     * @return The cell editor
     */
    protected TableCellEditor createEditor() {
        return null;
    }

    // Access to the TableColumn

    /**
     * Returns the <code>TableColumn</code> object for this column.
     * 
     * @return The internal <code>TableColumn</code>
     */
    public final TableColumn getColumn() {
        // Final and set in every constructor, so it never returns null and always returns the same
        // TableColumn.
        return column;
    }

    // Interface IlvJTableColumn

    /**
     * Returns the table this column belongs to.
     * 
     * @return The table this column belongs to
     */
    public IlvJTable getTable() {
        return table;
    }

    /**
     * Sets this column's table.
     * 
     * @param table the owing table
     */
    public void setTable(IlvJTable table) {
        // Only stores the reference; the index and update methods below treat a null table as "not
        // attached".
        this.table = table;
    }

    /**
     * Called when the <code>IlvJGanttChart</code> configuration changes.
     *  
     * @param ganttConfiguration the new <code>IlvGanttConfiguration</code>
     * @see IlvJGanttChart#setGanttConfiguration
     * @see IlvGanttConfiguration
     */
    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration) {
        // default nothing
    }

    /**
     * Returns <code>true</code> if the cell for the given hierarchy node is editable.
     * 
     * @param node a hierarchy node
     * 
     * @return <code>true</code> if the cell for the given hierarchy node is editable
     * @see IlvHierarchyNode
     */
    public boolean isEditable(IlvHierarchyNode node) {
        // Not editable by default, which matches the null default editor.
        return false;
    }

    /**
     * Returns the cell value for the given hierarchy node.
     *  
     * @param node a hierarchy node
     * 
     * @return The cell value for the given hierarchy node
     * @see IlvHierarchyNode
     */
    public abstract Object getValue(IlvHierarchyNode node);

    /**
     * Sets the cell value <code>aValue</code> for row corresponding to the 
     * given hierarchy node <code>node</code>.
     *  
     * @param aValue the new cell value
     * @param node a hierarchy node
     * 
     * @see IlvHierarchyNode
     */
    public void setValue(IlvHierarchyNode node, Object aValue) {
        // default nothing
    }

    public int getModelIndex() {
        // Returns -1 while detached, even though the TableColumn keeps its own model index; -1
        // means "not in a table".
        if (getTable() == null) return -1;
        else return getColumn().getModelIndex();
    }

    public int getColumnIndex() {
        final IlvJTable table = getTable();
        // Returns -1 when detached; otherwise the table resolves the position of this column.
        return table == null ? -1 : table.getColumnIndex(this);
    }

    /*
     * (non-Javadoc)
     * @see ilog.views.gantt.swing.IlvJTableColumn#updateUI()
     */
    public void updateUI() {
        // default nothing
    }

    /**
     * Update notifications are silently dropped while the column has no table.
     */
    public void cellUpdated(IlvHierarchyNode node) {
        final IlvJTable table = getTable();
        if (table != null) {
            // Identified by model index, so moving columns in the view does not change which cell
            // is refreshed.
            table.cellUpdated(node, getModelIndex());
        }
    }

    public void columnHeaderUpdated() {
        final IlvJTable table = getTable();
        if (table != null) {
            table.columnHeaderUpdated(getModelIndex());
        }
    }

    public void columnUpdated() {
        final IlvJTable table = getTable();
        if (table != null) {
            table.columnUpdated(getModelIndex());
        }
    }
}
