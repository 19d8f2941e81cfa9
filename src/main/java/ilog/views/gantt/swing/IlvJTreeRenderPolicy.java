package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * <code>IlvJTreeRenderPolicy</code> is the interface defining the protocol that a render policy
 * must implement (for example, IlvJTreeStringRenderPolicy).
 * <p>
 * Render policies are used in the hierarchy side of the <code>IlvJGanttChart</code>.
 * <p>
 * Every hierarchy aspect that can be edited or <i>rendered</i> differently base on contextual data has
 * a corresponding render policy : the label, the expanded/leaf icons, etc.
 * <p>
 * The <code>IlvJTreeRenderPolicy</code> can be provided directly to the {@link IlvJTree}, in which case the
 * render policy will be used for each cell of the corresponding aspect.
 *
 */
public interface IlvJTreeRenderPolicy {

    /**
     * Sets the owning tree.
     * 
     * @param tree the owning tree
     */
    public void setTree(IlvJTree tree);

    /**
     * Called when the <code>IlvJGanttChart</code> configuration changes.
     *  
     * @param ganttConfiguration the new <code>IlvGanttConfiguration</code>
     * @see IlvJGanttChart#setGanttConfiguration
     * @see IlvGanttConfiguration
     */
    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration);

    /**
     * Get the tree cell renderer for the aspect managed by this policy.
     * 
     * @return The tree cell renderer
     * @see JTree#getCellRenderer
     */
    public TreeCellRenderer getRenderer();

    /**
     * Get the tree cell editor for the aspect managed by this policy.
     * <p>
     * Can return <code>null</code> indicating that this aspect is read-only.  
     * 
     * @return The tree cell editor, <code>null</code> to indicate that this aspect is read-only
     * @see JTree#getCellEditor
     */
    public TreeCellEditor getEditor();

    /**
     * Returns <code>true</code> if the cell for the given hierarchy node is editable.
     * 
     * @param node a hierarchy node
     * 
     * @return <code>true</code> if the cell for the given hierarchy node is editable
     */
    public boolean isEditable(IlvHierarchyNode node);

    /**
     * Sets the cell value <code>aValue</code> to row corresponding to the given hierarchy node <code>node</code>.
     * 
     * @param aValue the new cell value
     * @param node a hierarchy node
     */
    public void setValue(IlvHierarchyNode node, Object aValue);
}
