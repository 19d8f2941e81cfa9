package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.tree.TreeCellEditor;

/**
 * <code>IlvAbstractJTreeRenderPolicy</code> is the abstract implementation of a render policy for a
 * particular aspect of a tree component.
 * 
 */
public abstract class IlvAbstractJTreeRenderPolicy implements IlvJTreeRenderPolicy {
    /**
     * The owning tree
     */
    protected IlvJTree _tree;

    /**
     * Get the owning tree.
     * 
     * @return The owning tree
     */
    public IlvJTree getTree() {
        // Null until setTree is called, and again after setTree(null).
        return _tree;
    }

    /**
     * Set the owning tree.
     * 
     * @param tree the owning tree
     */
    public void setTree(IlvJTree tree) {
        // Subclasses that override this must call it, since getTree and rowUpdated read this
        // field.
        _tree = tree;
    }

    /**
     * Called when the <code>IlvJGanttChart</code> configuration changes.
     *  
     * @param ganttConfiguration the new <code>IlvGanttConfiguration</code>
     * @see IlvJGanttChart#setGanttConfiguration
     */
    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration) {
        // default nothing
    }

    /**
     * Get the tree cell editor for the aspect managed by this policy.
     * <p>
     * The default implementation returns <code>null</code> indicating that this aspect is read-only.  
     * 
     * @return The tree cell editor, <code>null</code> to indicate that this aspect is read-only
     * @see JTree#getCellEditor
     */
    public TreeCellEditor getEditor() {
        // A null editor marks this aspect as read-only.
        return null;
    }

    /**
     * Returns <code>true</code> if the cell for the given hierarchy node is editable.
     * <p>
     * By default the implementation returns <code>false</code> for all nodes.
     * 
     * @param node a hierarchy node
     * 
     * @return <code>true</code> if the cell for the given hierarchy node is editable
     */
    public boolean isEditable(IlvHierarchyNode node) {
        // Read-only for every node by default, consistent with the null editor.
        return false;
    }

    /**
     * Sets the cell value <code>aValue</code> for row corresponding to the given hierarchy node <code>node</code>.
     * <p>
     * The default implementation does nothing.
     * 
     * @param aValue the new cell value
     * @param node a hierarchy node
     */
    public void setValue(IlvHierarchyNode node, Object aValue) {
        // default nothing
    }

    /**
     * Ignored while no tree is attached.
     */
    public void rowUpdated(IlvHierarchyNode node) {
        final IlvJTree tree = getTree();
        if (tree != null) {
            tree.rowUpdated(node);
        }
    }
}
