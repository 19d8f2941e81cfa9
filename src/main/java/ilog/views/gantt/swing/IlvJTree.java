package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvRowRange;
import ilog.views.gantt.IlvVerticalDisplayController;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.IlvVerticalExpansionMaster;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree that displays the rows of the Gantt model of a Gantt
 * configuration. The tree can be associated with a Gantt configuration
 * either as a vertical expandable ({@link IlvVerticalExpandable}) or as
 * the expansion master ({@link IlvVerticalExpansionMaster}).
 * <p>
 * Each node of the tree is an {@link IlvHierarchyNode}. Rendering and
 * editing of the cells is delegated to an {@link IlvJTreeRenderPolicy}.
 */
public class IlvJTree extends JTree implements IlvVerticalExpandable,
            IlvVerticalExpansionMaster {

    // Client property that controls whether horizontal lines separating
    // the rows are painted.
    private static final String ROW_SEPARATORS_PROPERTY =
            "IlvJTree.rowSeparators";

    /**
     * The behavior specific to the kind of association with the Gantt
     * configuration is centralized in this adapter class.
     */
    abstract class VerticalAdapter implements TreeExpansionListener {
        /** @return the root node displayed by the tree. */
        protected abstract IlvHierarchyNode getRootNode();

        /** 
         * Expands the given path without forwarding the expansion
         * to the Gantt configuration.
         */
        protected abstract void expandPathQuietly(TreePath path);

        /** 
         * Called before the expanded state of the given path changes.
         */
        protected void preSetExpandedState(TreePath path,
                                           boolean toBeExpanded) { }

        /** 
         * Called after the expanded state of the given path has changed.
         */
        protected void postSetExpandedState(TreePath path,
                                            boolean hasBeenExpanded) { }

        /** 
         * The behavior when the Gantt model of the Gantt configuration
         * has changed.
         */
        public abstract void ganttModelChanged(GanttModelChangedEvent ev);
    }

    /**
     * This tree model gets notified of the changes that occur on the 
     * Gantt model to update itself accordingly.
     */
    class GanttTreeModel implements TreeModel {
        /**
         * The listeners that are interested in the tree model structure 
         * changes, for instance the tree itself which will update
         * its view.
         */
        private IlvEventListenerCollection listeners;

        GanttTreeModel() {
            listeners = new IlvEventListenerList();
        }

        public Object getRoot() {
            return getRootVisibleRow();
        }

        public Object getChild(Object parent, int index) {
            return getGanttModel().getChild((IlvHierarchyNode) parent, index);
        }

        public int getChildCount(Object parent) {
            return getGanttModel().getChildCount((IlvHierarchyNode) parent);
        }

        public boolean isLeaf(Object node) {
            return !IlvGanttModelUtil.hasChildren(getGanttModel(),
                                                  (IlvHierarchyNode) node);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            // Without a render policy, edited values are discarded.
            if (renderPolicy == null) {
                return;
            }
            IlvHierarchyNode row = (IlvHierarchyNode) path.getLastPathComponent();
            renderPolicy.setValue(row, newValue);
        }

        public int getIndexOfChild(Object parent, Object child) {
            return getGanttModel().getChildIndex((IlvHierarchyNode) parent,
                                                  (IlvHierarchyNode) child);
        }

        public void addTreeModelListener(TreeModelListener listener) {
            listeners.addListener(listener);
        }

        public void removeTreeModelListener(TreeModelListener listener) {
            listeners.removeListener(listener);
        }
        
        /**
         * Notifies the listeners that the given row has changed.
         */
        void fireTreeNodesChanged(IlvHierarchyNode row) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return; // no listeners
            }
            TreeModelEvent tme = null;
            // A change of the root itself is reported with null child indices and children,
            // following the TreeModelEvent convention for the root.
            if (row == getRoot()) {
                tme = new TreeModelEvent(this,
                                         getPathForRow(row),
                                         null, null);
            } else {
                IlvHierarchyNode parent = getGanttModel().getParent(row);
                // A non-root row without a parent gives no event.
                if (parent != null) {
                    int[] childIndices = new int[1];
                    childIndices[0] = getGanttModel().getChildIndex(parent, row);
                    Object[] children = { row };
                    tme = new TreeModelEvent(this,
                                             getPathForRow(parent),
                                             childIndices,
                                             children);
                }
            }
            if (tme == null) {
                return; // no modification
            }
            while (it.hasNext()) {
                TreeModelListener tml = (TreeModelListener) it.next();
                tml.treeNodesChanged(tme);
            }
        }
        
        void fireNodesInserted(IlvHierarchyNode parent,
                               IlvHierarchyNode[] children,
                               int[] childIndices) {
            dispatchNodesInserted(parent, children, childIndices);
        }

        void fireNodesDeleted(IlvHierarchyNode parent,
                              IlvHierarchyNode[] children,
                              int[] childIndices) {
            // A parent left without children becomes a leaf, so a structure change is fired for it
            // instead of a removal.
            if (!IlvGanttModelUtil.hasChildren(getGanttModel(), parent)) {
                // The parent has no children left: its structure
                // has changed.
                fireStructureChanged(parent); 
                return;
            }
            dispatchNodesRemoved(parent, children, childIndices);
        }

        void fireNodeMoved(IlvHierarchyNode node,
                           IlvHierarchyNode oldParent, int oldIndex,
                           IlvHierarchyNode newParent, int newIndex) {
            IlvHierarchyNode[] children = { node };
            int[] childIndices = { oldIndex };
            // Removal is reported at the old index before the insertion at the new one, reusing
            // the same one-element arrays.
            dispatchNodesRemoved(oldParent, children, childIndices);
            childIndices[0] = newIndex;
            dispatchNodesInserted(newParent, children, childIndices);
            // A parent emptied by the move becomes a leaf, so its whole structure is refreshed.
            if (!IlvGanttModelUtil.hasChildren(getGanttModel(), oldParent)) {
                fireStructureChanged(oldParent);
            }
        }
        /** @see #fireTreeNodesChanged */
        void fireNodeChanged(IlvHierarchyNode node) {
            // Reports a structure change rather than a plain node change, so the whole subtree
            // below the node is reloaded.
            fireStructureChanged(node);
        }        
        private void dispatchNodesInserted(IlvHierarchyNode parent,
                                           IlvHierarchyNode[] children,
                                           int[] childIndices) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return; // no listeners
            }
            TreePath parentPath = getPathForRow(parent);
            TreeModelEvent tme = new TreeModelEvent(this,
                                                    parentPath,
                                                    childIndices,
                                                    children);
            while (it.hasNext()) {
                TreeModelListener tml = (TreeModelListener) it.next();
                tml.treeNodesInserted(tme);
            }
        }
        private void dispatchNodesRemoved(IlvHierarchyNode parent,
                                          IlvHierarchyNode[] children,
                                          int[] childIndices) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return; // no listeners
            }
            // The parent path is rebuilt from the Gantt model's current parent chain.
            TreePath parentPath = getPathForRow(parent);
            TreeModelEvent tme = new TreeModelEvent(this,
                                                    parentPath,
                                                    childIndices,
                                                    children);
            while (it.hasNext()) {
                TreeModelListener tml = (TreeModelListener) it.next();
                tml.treeNodesRemoved(tme);
            }
        }
        void fireStructureChanged(IlvHierarchyNode node) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return; // no listeners
            }
            TreePath parentPath = getPathForRow(node);
            TreeModelEvent tme = new TreeModelEvent(this, parentPath);
            while (it.hasNext()) {
                TreeModelListener tml = (TreeModelListener) it.next();
                tml.treeStructureChanged(tme);
            }
        }
    }

    /**
     * Iterates over a node and its descendants that are currently
     * displayed, descending only into expanded nodes. The first node
     * returned is the given node itself, if it is visible.
     */
    class VisibleIterator implements Iterator {
        private Stack iteratorStack;
        private Stack pathStack;

        /** Constructor. */
        public VisibleIterator(IlvHierarchyNode first, TreePath parent) {
            this.iteratorStack = new Stack();
            this.pathStack = new Stack();
            TreePath firstPath = parent.pathByAddingChild(first);
            // An invisible start node gives an empty iteration. rowMoved relies on this to report
            // an empty range for a hidden node.
            if (isVisible(firstPath)) {
                ArrayList tmp = new ArrayList(1);
                tmp.add(first);
                this.iteratorStack.push(tmp.iterator());
                this.pathStack.push(parent);
            }
        }
        /** @see java.util.Iterator */
        public boolean hasNext() {
            return !iteratorStack.empty();
        }
        /** @see java.util.Iterator */
        public Object next() {
            // Depth-first pre-order walk. iteratorStack and pathStack always have the same size,
            // and the top iterator always has a next element while the stack is non-empty.
            Iterator it = (Iterator) iteratorStack.peek();
            TreePath parent = (TreePath) pathStack.peek();
            IlvHierarchyNode child = (IlvHierarchyNode) it.next();
            TreePath childPath = parent.pathByAddingChild(child);

            // The children are pushed only when this node is expanded, so collapsed subtrees are
            // skipped. A pushed iterator is known to be non-empty.
            Iterator childIt = getChildrenIterator(child, childPath);
            if (childIt.hasNext()) {
                iteratorStack.push(childIt);
                pathStack.push(childPath);
            } else if (!it.hasNext()) {
                // Neither this node nor its siblings give more rows. Exhausted levels are popped
                // so that hasNext stays accurate, including an exhausted parent iterator left
                // below a finished subtree.
                iteratorStack.pop();
                pathStack.pop();
                while (!iteratorStack.isEmpty() &&
                       !((Iterator)iteratorStack.peek()).hasNext()) {
                    iteratorStack.pop();
                    pathStack.pop();
                }
            }
            return child;
        }
        private Iterator getChildrenIterator(IlvHierarchyNode node,
                                             TreePath nodePath) {
            Iterator childIt;
            // Only expanded nodes give children, so the walk matches what the tree shows.
            if (isExpanded(nodePath)) {
                childIt = IlvGanttModelUtil.
                    childIterator(getGanttModel(), node);
            } else {
                childIt = IlvCollections.emptyIterator();
            }
            return childIt;
        }
        /** @see java.util.Iterator */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Adapter used when this tree is the expansion master of a Gantt
     * configuration: the changes of the tree are forwarded to the
     * vertical display controller of the configuration.
     */
    class VerticalExpansionMasterAdapter extends VerticalAdapter {
        private IlvHierarchyNode rootNode;

        private boolean expandingQuietly;

        private LinkedList expandedNodes;
        private ArrayList collapsedNodes;

        /** Constructor. */
        VerticalExpansionMasterAdapter() {
            expandingQuietly = false;
            expandedNodes = new LinkedList();
            collapsedNodes = new ArrayList();
            // The root is read from the configuration now and is afterwards updated only by root
            // insertion, root removal and model changes.
            refreshRootNode();
        }
        private void refreshRootNode() {
            IlvGanttConfiguration configuration = getGanttConfigurationOf(IlvJTree.this);
            rootNode = (configuration == null) ? null : configuration.getRootRow();
        }
        /** @see VerticalAdapter */
        protected IlvHierarchyNode getRootNode() {
            return rootNode;
        }
        /** @see VerticalAdapter */
        protected void expandPathQuietly(TreePath path) {
            expandingQuietly = true; // will expand silently
            expandPath(path);
            expandingQuietly = false;
        }
        /** @see VerticalAdapter */
        protected void preSetExpandedState(TreePath path,
                                           boolean toBeExpanded) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            // Must run before the tree collapses, while the rows to be hidden are still visible.
            // The collapsed node itself is skipped, so only the hidden rows are kept for
            // treeCollapsed.
            if (!toBeExpanded) {
                // Will be collapsed: get the list of nodes which will 
                // be hidden.
                IlvHierarchyNode parent = (IlvHierarchyNode)
                    path.getLastPathComponent();
                collapsedNodes = new ArrayList();
                Iterator it = getGanttConfigurationOf(IlvJTree.this).
                    visibleRowsIterator(parent);
                // Skip the collapsed node itself
                if (it.hasNext()) {
                    it.next();
                }
                while (it.hasNext()) {
                    collapsedNodes.add(it.next());
                }
            } else {
                // Will be expanded: collect the expanded nodes
                expandedNodes = new LinkedList();
            }
        }
        /** @see VerticalAdapter */
        protected void postSetExpandedState(TreePath path,
                                            boolean hasBeenExpanded) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            // expandedNodes was reset in preSetExpandedState and filled by treeExpanded while the
            // tree expanded the path. An empty list, as after a quiet expansion, sends nothing.
            if (hasBeenExpanded) {
                int size = expandedNodes.size();
                if (size > 0) {
                    IlvHierarchyNode[] array = new IlvHierarchyNode[size];
                    expandedNodes.toArray(array);
                    fireNodesExpandedLater(array);
                }
            }
        }
        /** @see VerticalAdapter */
        public void ganttModelChanged(final GanttModelChangedEvent ev) {
            if (!ev.isChangedEvent()) {
                return; /* not a change event: do nothing */
            }
            // The root is read again from the configuration. Resetting the model to null first
            // makes the tree drop all cached rows and expansion state.
            refreshRootNode();
            final IlvHierarchyNode root = getRootNode();
            setModel(null);
            // The tree model is reattached only when there is a root; without one the tree stays
            // empty.
            if (root != null) {
                setModel(getTreeModelOf(IlvJTree.this));
            }
            // The configuration is notified later, after the tree has rebuilt its rows.
            fireGanttModelChangedLater(ev);
        }
        /** @see IlvVerticalExpansionMaster */
        public void rowsInserted(IlvHierarchyNode parent,
                                 IlvHierarchyNode[] children,
                                 int[] childIndices) {
            // Null parent means a root insertion. Setting the model again rebuilds the tree around
            // the new root.
            if (parent == null) {
                // Insertion at root level: the first child is the new root.
                rootNode = children[0];
                setModel(getTreeModelOf(IlvJTree.this));
                fireRootInsertedLater(rootNode);
            } else {
                getTreeModelOf(IlvJTree.this).fireNodesInserted(parent, children,
                                                 childIndices);
                fireNodesInsertedLater(parent, children, childIndices);
                // If the root was previously empty, expand it
                // since it becomes a non-leaf
                if ((parent == getRootNode()) &&
                    (getGanttModelOf(IlvJTree.this).getChildCount(parent) == children.length)) {
                    // The root had no children before this insertion, since the child count equals
                    // the number inserted. It now needs expanding to show them. This expansion is
                    // not quiet, so it is reported to the configuration.
                    expandPath(getPathForRow(parent));
                }
            }
            
        }
        /** @see IlvVerticalExpansionMaster */
        public void rowsRemoved(IlvHierarchyNode parent,
                                IlvHierarchyNode[] children,
                                int[] childIndices) {
            if (parent != null) {
                // The displayed rows must be computed before fireNodesDeleted. Once the tree has
                // processed the removal, the removed paths no longer map to rows.
                int length = children.length;
                int rowCount = getRowCount();
                int[] removedRowIndices = new int[length];
                int[] removedRowCounts = new int[length];
                TreePath parentPath = getPathForRow(parent);
                // Compute the rows that are effectively removed
                // (deletion of a non visible element, for instance)
                for (int i = 0; i < length; i++) {
                    TreePath path = parentPath.pathByAddingChild(children[i]);
                    // -1 when the child is not displayed, for instance under a collapsed parent.
                    // Such a child removes no rows and gets a count of 0.
                    removedRowIndices[i] = getRowForPath(path);
                    if (removedRowIndices[i] >= 0) {
                        // The path was displayed
                        int descendants = 0;
                        // Count the following rows that are descendants
                        // of the removed one.
                        for (int r = removedRowIndices[i] + 1;
                             r < rowCount && path.isDescendant(getPathForRow(r));
                             r++) {
                            descendants++;
                        }
                        // The scan relies on the descendants being the rows that directly follow.
                        // A removed node at row 3 with visible descendants at rows 4 and 5 gives
                        // index 3 and count 3.
                        removedRowCounts[i] = descendants + 1;
                    } else {
                        removedRowCounts[i] = 0;
                    }
                }
                getTreeModelOf(IlvJTree.this).fireNodesDeleted(parent, children,
                                                childIndices);
                fireNodesRemovedLater(parent,
                                      children, childIndices,
                                      removedRowIndices, removedRowCounts);
            } else {
                // Removal of the root: the first child is the removed root.
                IlvHierarchyNode removedRootNode = children[0];
                // The root is cleared before the model is reset, so getRoot returns null while the
                // tree rebuilds.
                rootNode = null;
                fireRootRemovedLater(removedRootNode);
                setModel(null);
            }
        }
        /** @see IlvVerticalExpansionMaster */
        public void rowMoved(IlvHierarchyNode node, 
                             IlvHierarchyNode oldParent, int oldIndex,
                             IlvHierarchyNode newParent, int newIndex) {
            
            // Everything about the old location is measured before fireNodeMoved changes the
            // tree's rows.
            TreePath oldParentPath = getPathForRow(oldParent);
            TreePath oldNodePath = oldParentPath.pathByAddingChild(node);
            int oldSelectedRow = getRowForPath(oldNodePath);
            LinkedList oldVisibleNodes = new LinkedList();

            // Compute all visible subnodes of node before moving it
            Iterator it = new VisibleIterator(node, oldParentPath);
            while (it.hasNext()) {
                oldVisibleNodes.add(it.next());
            }
            IlvHierarchyNode oldDeletedNodes[] =
                new IlvHierarchyNode[oldVisibleNodes.size()];
            oldVisibleNodes.toArray(oldDeletedNodes);
            // With the node at row 5 and two visible descendants, three nodes are collected,
            // giving the range 5 to 7. A hidden node gives no nodes and an empty range.
            IlvRowRange oldSelectionRange;
            if (oldDeletedNodes.length == 0) {
                oldSelectionRange = new IlvRowRange();
            } else {
                oldSelectionRange =
                    new IlvRowRange(oldSelectedRow,
                                    oldSelectedRow + oldDeletedNodes.length - 1);
            }
            getTreeModelOf(IlvJTree.this).fireNodeMoved(node,
                                                        oldParent, oldIndex,
                                                        newParent, newIndex);

            // Read after the tree has processed the move. A negative value means the node is not
            // displayed at its new place.
            int newSelectedRow = getRowIndex(node);
            IlvHierarchyNode newVisibleNodes[];
            IlvRowRange newSelectionRange;
            if (newSelectedRow < 0) {
                newVisibleNodes = new IlvHierarchyNode[0];
                newSelectionRange = new IlvRowRange();
            } else if (oldDeletedNodes.length == 0) {
                // No children
                newVisibleNodes = new IlvHierarchyNode[1];
                newVisibleNodes[0] = node;
                newSelectionRange =
                    new IlvRowRange(newSelectedRow, newSelectedRow);
            } else {
                // The same visible subtree is shown again at the new place, so its rows start at
                // the node's new row. Row 12 with three nodes gives 12 to 14.
                newVisibleNodes = oldDeletedNodes;
                newSelectionRange =
                    new IlvRowRange(newSelectedRow,
                                      newSelectedRow + newVisibleNodes.length - 1);
                // All parents of the new nodes must now be expanded, so that
                // the new rows become visible.
                HashSet parentsExpanded = new HashSet();
                for (int i = 0; i < newVisibleNodes.length; i++) {
                    IlvHierarchyNode node2 = newVisibleNodes[i];
                    IlvHierarchyNode parent = getGanttModelOf(IlvJTree.this).getParent(node2);
                    if ((parent != null) && !parentsExpanded.contains(parent)) {
                        // Expanded quietly, so treeExpanded records nothing and no separate
                        // expansion event is sent. The moved rows are reported only through the
                        // move event.
                        expandPathQuietly(getPathForRow(parent));
                        parentsExpanded.add(parent);
                    }
                }
            }
            fireNodeMovedLater(node,
                               oldParent, oldIndex,
                               oldDeletedNodes, oldSelectionRange,
                               newParent, newIndex,
                               newVisibleNodes, newSelectionRange);
        }
        /** @see IlvVerticalExpansionMaster */
        public void rowExpanded(IlvHierarchyNode expandedNode) {
            // A leaf cannot be expanded; the request is ignored.
            if (!IlvGanttModelUtil.hasChildren(getGanttModelOf(IlvJTree.this), expandedNode)) {
                return; // cannot expand : no children
            }
            TreePath path = getPathForRow(expandedNode);
            // Goes through the normal expansion path, so the newly visible rows are reported back
            // to the configuration.
            expandPath(path);
        }
        
        /** @see IlvVerticalExpansionMaster */
        public void rowCollapsed(IlvHierarchyNode collapsedNode) {
            // A leaf cannot be collapsed; the request is ignored.
            if (!IlvGanttModelUtil.hasChildren(getGanttModelOf(IlvJTree.this), collapsedNode)) {
                return; // cannot collapse : no children
            }
            TreePath path = getPathForRow(collapsedNode);
            collapsePath(path);
        }
        /** @see VerticalAdapter */
        public void treeExpanded(TreeExpansionEvent event) {
            // Quiet expansions are left out of expandedNodes, so postSetExpandedState does not
            // report them to the configuration.
            if (expandingQuietly) {
                return; // this tree is expanding itself
            }
            Object newNode = event.getPath().getLastPathComponent();
            expandedNodes.add(newNode);
        }

        /** @see VerticalAdapter */
        public void treeCollapsed(TreeExpansionEvent event) {
            // Uses the rows gathered in preSetExpandedState before the collapse. A collapse that
            // hid no rows sends nothing.
            int size = collapsedNodes.size();
            if (size > 0) {
                IlvHierarchyNode parent = (IlvHierarchyNode)
                    event.getPath().getLastPathComponent();
                IlvHierarchyNode[] array = new IlvHierarchyNode[size];
                collapsedNodes.toArray(array);
                fireNodeCollapsedLater(parent, array);
            }
        }
        
        private void fireGanttModelChangedLater(final GanttModelChangedEvent ev) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            // The controller is captured now; the event itself is dispatched on the event thread
            // later.
            final IlvVerticalDisplayController vdc =
                getGanttConfigurationOf(IlvJTree.this).getVerticalDisplayController();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    vdc.fireGanttModelChanged(ev);
                }
            });
        }

        private void fireRootInsertedLater(IlvHierarchyNode root) {
            // The new root is reported as child 0 of a null parent.
            fireNodesInsertedLater(null,
                                   new IlvHierarchyNode[]{ root },
                                   new int[] { 0 });
        }

        private void fireRootRemovedLater(final IlvHierarchyNode root) {
            IlvHierarchyNode[] nodes = { root };
            int[] indices = { 0 };
            int[] rows = { 0 };
            int[] counts = new int[1];
            // The whole content is removed from row 0, counting every row the tree displays at
            // this point, so callers report before they reset the model.
            counts[0] = getRowCount();
            fireNodesRemovedLater(null, nodes, indices, rows, counts);
        }

        private void fireNodesInsertedLater(final IlvHierarchyNode parent,
                                            final IlvHierarchyNode[] children,
                                            final int[] childIndices) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            final IlvVerticalDisplayController vdc =
                getGanttConfigurationOf(IlvJTree.this).getVerticalDisplayController();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ArrayList newChildren = new ArrayList();
                    ArrayList newChildRows = new ArrayList();
                    for (int i = 0; i < children.length; i++) {
                        IlvHierarchyNode child = children[i];
                        int row = IlvJTree.this.getRowIndex(child);
                        // Rows are read when the task runs, after the tree has processed the
                        // insertion. Children that are not displayed are left out of the visible
                        // arrays but stay in the full arrays.
                        if (row >= 0) {
                            newChildren.add(child);
                            newChildRows.add(new Integer(row));
                        }
                    }
                    // Copy the visible values in arrays
                    int size = newChildren.size();
                    IlvHierarchyNode[] newChildArray = new IlvHierarchyNode[size];
                    newChildren.toArray(newChildArray);
                    int[] newChildRowArray = new int[size];
                    for (int i = 0; i < size; i++) {
                        newChildRowArray[i] =
                            ((Integer) newChildRows.get(i)).intValue();
                    }
                    // Then fire the event
                    RowsInsertedEvent ev =
                        new RowsInsertedEvent(getGanttConfigurationOf(IlvJTree.this),
                                              parent,
                                              children, childIndices,
                                              newChildArray, newChildRowArray);
                    vdc.fireNodesInserted(ev);
                }
            });
        }

        private void fireNodesRemovedLater(final IlvHierarchyNode parent,
                                           final IlvHierarchyNode[] children,
                                           final int[] childIndices,
                                           final int[] removedRowIndices,
                                           final int[] removedRowCounts) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            final IlvVerticalDisplayController vdc = 
                getGanttConfigurationOf(IlvJTree.this).getVerticalDisplayController();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    RowsRemovedEvent ev = 
                        new RowsRemovedEvent(vdc.getGanttConfiguration(),
                                             parent,
                                             children, childIndices, 
                                             removedRowIndices, removedRowCounts);
                    vdc.fireNodesRemoved(ev);
                }
            });
        }

        private void fireNodeMovedLater(final IlvHierarchyNode node,
                                        final IlvHierarchyNode oldParent, final int oldIndex,
                                        final IlvHierarchyNode[] removedObjects,
                                        final IlvRowRange removedRows,
                                        final IlvHierarchyNode newParent, final int newIndex,
                                        final IlvHierarchyNode[] insertedObjects,
                                        final IlvRowRange insertedRows) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return;
            }
            final IlvVerticalDisplayController vdc = 
                getGanttConfigurationOf(IlvJTree.this).getVerticalDisplayController();
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    RowMovedEvent ev = 
                        new RowMovedEvent(getGanttConfigurationOf(IlvJTree.this),
                                          node, oldParent, oldIndex,
                                          removedObjects, removedRows,
                                          newParent, newIndex,
                                          insertedObjects, insertedRows);
                    vdc.fireNodeMoved(ev);
                }
            });
        }
        private void notifyNodeExpanded(IlvHierarchyNode expandedNode) {
            fireNodesExpandedLater(new IlvHierarchyNode[] { expandedNode });
        }
        private void fireNodesExpandedLater(final IlvHierarchyNode[] expandedNodes) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            final IlvVerticalDisplayController vdc =
                getGanttConfigurationOf(IlvJTree.this).getVerticalDisplayController();
            // Only the first expanded node's newly visible rows are collected. The list is built
            // now, not in the deferred task, and the node itself is skipped.
            IlvHierarchyNode parent = expandedNodes[0];
            ArrayList tmp = new ArrayList();
            Iterator it = vdc.visibleNodesIterator(parent);
            // Skip the parent
            if (it.hasNext()) {
                it.next();
            }
            // Copy the children
            while (it.hasNext()) {
                tmp.add(it.next());
            }
            int size = tmp.size();
            if (size <= 0) {
                return;
            }
            IlvHierarchyNode[] expanded = new IlvHierarchyNode[size];
            tmp.toArray(expanded);
            // The row of the first newly shown node, which is the row right after the expanded
            // one.
            int firstAddedRow = IlvJTree.this.getRowIndex(expanded[0]);
            final RowExpandedEvent ev =
                new RowExpandedEvent(getGanttConfigurationOf(IlvJTree.this),
                                     expandedNodes, expanded, firstAddedRow);
           
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    vdc.fireNodeExpanded(ev);
                }
            });
        }
        private void fireNodeCollapsedLater(final IlvHierarchyNode parent,
                                            final IlvHierarchyNode[] collapsedNodes) {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return; // not associated with a Gantt configuration
            }
            final IlvVerticalDisplayController vdc =
                getGanttConfigurationOf(IlvJTree.this).getVerticalDisplayController();
            // This is the field filled in preSetExpandedState; the parameter of the same name
            // shadows it.
            int size = this.collapsedNodes.size();
            if (size <= 0) {
                return;
            }
            // The hidden rows start right after the collapsed node
            int row = IlvJTree.this.getRowIndex(parent) + 1;
            // The hidden rows start right after the collapsed node, so a node at row 4 gives 5.
            final RowCollapsedEvent ev =
                new RowCollapsedEvent(getGanttConfigurationOf(IlvJTree.this),
                                      parent, collapsedNodes, row);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    vdc.fireNodeCollapsed(ev);
                }
            });
        }
    }

    /**
     * Handles the interactions between a vertical Gantt model and a 
     * relationship tree. The main role is reduced to a mutual update 
     * between the two components, avoiding loops by the mean of a set
     * of instance variables. 
     */
    class VerticalExpandableAdapter extends VerticalAdapter {
        /**
         * These flags break the loop between the tree and the configuration. Expansions started by
         * the configuration or made quietly are not sent back to it.
         */
        private boolean programmaticExpand = false;
        private boolean rowExpanding = false;
        private boolean rowCollapsing = false;

        /** Constructor. */
        VerticalExpandableAdapter() {
        }

        protected IlvHierarchyNode getRootNode() {
            if (getGanttConfigurationOf(IlvJTree.this) == null) {
                return null;
            } else {
                return getGanttConfigurationOf(IlvJTree.this).getRootVisibleRow();
            }
        }
        /**
         * Used for expansions the configuration has not asked for, such as showing inserted or
         * moved rows. treeExpanded ignores them.
         */
        protected void expandPathQuietly(TreePath path) {
            programmaticExpand = true; // will expand silently
            expandPath(path);
            programmaticExpand = false;
        }
        
        public void ganttModelChanged(GanttModelChangedEvent ev) {
            if (!ev.isChangedEvent()) {
                return; /* not a change event: do nothing */
            }
            IlvHierarchyNode root = getRootNode();
            setModel(null);
            if (root != null) {
                setModel(getTreeModelOf(IlvJTree.this));
            }
        }
        /** @see IlvVerticalExpandable */
        public void rowsInserted(RowsInsertedEvent ev) {
            IlvHierarchyNode parent = null;
            // Null parent means a root insertion. The model is set again so the tree reloads from
            // the new root.
            if ((parent = ev.getParent()) == null) {
                // Insertion at root level: the rest of the hierarchy
                // must be notified
                setModel(getTreeModelOf(IlvJTree.this));
            } else {
                IlvHierarchyNode[] children = ev.getChildren();
                getTreeModelOf(IlvJTree.this).fireNodesInserted(parent, children, ev.getChildIndices());
                // If the parent was previously empty, expand the parent
                // since it becomes a non-leaf
                if ((getGanttModelOf(IlvJTree.this).getChildCount(parent) == children.length) &&
                    (ev.getVisibleRowCount() > 0)) {
                    // Expanded only when the parent just went from leaf to non-leaf and the
                    // configuration reports visible new rows.
                    expandPathQuietly(getPathForRow(parent));
                }
            }
            
        }
        /** @see IlvVerticalExpandable */
        public void rowsRemoved(RowsRemovedEvent ev) {
            IlvHierarchyNode parent = null;
            if ((parent = ev.getParent()) == null) {
                // Removal of the root : remove it, which is defined by
                // an absent parent
                setModel(null);
            } else {
                getTreeModelOf(IlvJTree.this).fireNodesDeleted(parent, ev.getChildren(), ev.getChildIndices());
            }
        }

        public void rowMoved(RowMovedEvent ev) {
            IlvHierarchyNode node = ev.getNode();
            getTreeModelOf(IlvJTree.this).fireNodeMoved(node,
                                            ev.getOldParent(), ev.getOldIndex(),
                                            ev.getNewParent(), ev.getNewIndex());
            IlvHierarchyNode[] addedNodes = ev.getNewVisibleNodes();
            // All parents of the new nodes must now be expanded, so that
            // the new rows become visible.
            HashSet parentsExpanded = new HashSet();
            // Each parent is expanded once, so that the rows the configuration reports as visible
            // after the move are also visible in the tree.
            for (int i = 0; i < addedNodes.length; i++) {
                IlvHierarchyNode node2 = addedNodes[i];
                IlvHierarchyNode parent = getGanttModelOf(IlvJTree.this).getParent(node2);
                if ((parent != null) && !parentsExpanded.contains(parent)) {
                    expandPathQuietly(getPathForRow(parent));
                    parentsExpanded.add(parent);
                }
            }
        }
        /** @see IlvVerticalExpandable */
        public void rowExpanded(RowExpandedEvent ev) {
            // Marks this expansion as coming from the configuration, so treeExpanded does not call
            // expandRow back.
            rowExpanding = true;
            TreePath path = getPathForRow(ev.getLastExpandedNode());
            expandPath(path);
            rowExpanding = false;
        }

        /** @see IlvVerticalExpandable */
        public void rowCollapsed(RowCollapsedEvent ev) {
            // Marks this collapse as coming from the configuration, so treeCollapsed does not call
            // collapseRow back.
            rowCollapsing = true;
            TreePath path = getPathForRow(ev.getCollapsedNode());
            collapsePath(path);
            rowCollapsing = false;
        }
        /** @see VerticalAdapter */
        public void treeExpanded(TreeExpansionEvent event) {
            if (programmaticExpand) return; // this tree is expanding itself
            // Only expansions started in the tree are forwarded, and only while a configuration is
            // attached.
            if (getGanttConfigurationOf(IlvJTree.this) != null && !rowExpanding) {
                IlvHierarchyNode newNode = (IlvHierarchyNode)
                    event.getPath().getLastPathComponent();
                getGanttConfigurationOf(IlvJTree.this).expandRow(newNode);
            }
        }

        /** @see VerticalAdapter */
        public void treeCollapsed(TreeExpansionEvent event) {
            if (getGanttConfigurationOf(IlvJTree.this) != null && !rowCollapsing) {
                IlvHierarchyNode removedNode = (IlvHierarchyNode)
                    event.getPath().getLastPathComponent();
                getGanttConfigurationOf(IlvJTree.this).collapseRow(removedNode);
            }
        }
    }

    private IlvGanttConfiguration ganttConfiguration;
    private GanttTreeModel treeModel;
    
    private VerticalAdapter adapter;

    private IlvJTreeRenderPolicy renderPolicy;

    private boolean rowSeparatorsVisible = true;
    
    /**
     * Constructor. Creates a <code>IlvJTree</code> instance.
     */
    public IlvJTree() {
        this((IlvJTreeRenderPolicy) null);
    }

    /**
     * Creates a <code>IlvJTree</code> instance with a predefined 
     * render policy. 
     * @param rp The render policy 
     */
    public IlvJTree(IlvJTreeRenderPolicy rp) {
        // The underlying tree is created with a null model until
        // it is associated with a Gantt configuration
        super((TreeModel) null);
        // The tree model is created once and kept. It is only attached to the tree while a
        // configuration gives a root.
        treeModel = new GanttTreeModel();
        setRenderPolicy(rp);
    }

    private IlvGanttModel getGanttModel() {
        // Null while no configuration is attached.
        if (ganttConfiguration == null) {
            return null;
        }
        return ganttConfiguration.getGanttModel();
    }

    /**
     * Returns the root row displayed by this tree, or <code>null</code>.
     */
    public IlvHierarchyNode getRootVisibleRow() {
        // Null until a configuration is attached; getRoot relies on this and leaves the tree
        // empty.
        if (adapter == null) {
            return null;
        }
        return adapter.getRootNode();
    }

    /**
     * Returns the row at the the specified visible index. If
     * there is no row at this index, returns null.
     */
    public IlvHierarchyNode getRow(int index) {
        TreePath path = getPathForRow(index);
        if (path == null) {
            return null;
        }
        return (IlvHierarchyNode) path.getLastPathComponent();
    }

    /**
     * Returns the visible index of a specific row.
     */
    public int getRowIndex(IlvHierarchyNode row) {
        // -1 when the row is not currently displayed.
        return getRowForPath(getPathForRow(row));
    }

    /**
     * Overridden to maintain the relationship between the tree and 
     * the Gantt model when a Gantt configuration is provided.
     */
    protected void setExpandedState(TreePath path, boolean state) {
        // The adapter hooks run around the real state change. The "pre" step sees the rows before
        // a collapse; the "post" step sees the rows added by an expansion.
        if (adapter != null) {
            adapter.preSetExpandedState(path, state);
        }
        super.setExpandedState(path, state);
        if (adapter != null) {
            adapter.postSetExpandedState(path, state);
        }
    }

    /**
     * Toggles the expanded state of the specified path. If the path
     * is collapsed, it is expanded and if it is expanded, it is
     * collapsed.
     */
    public void toggleExpandState(TreePath path) {
        if (isExpanded(path)) {
            collapsePath(path);
        } else {
            expandPath(path);
        }
    }

    /**
     * Toggles the expanded state of the row indicated by the specified
     * row visible index. If the specified row is collapsed, it is
     * expanded and if it is expanded, it is collapsed.
     */
    public void toggleExpandState(int index) {
        toggleExpandState(getPathForRow(index));
    }

    /**
     * Returns true if the node identified by <em>row</em> has been
     * expanded.
     */
    public boolean isExpanded(IlvHierarchyNode row) {
        return isExpanded(getPathForRow(row));
    }

    /**
     * Returns whether the row is currently visible, that is whether
     * all its ancestors are expanded.
     */
    public boolean isVisible(IlvHierarchyNode row) {
        return isVisible(getPathForRow(row));        
    }

    /**
     * Returns the TreePath going from the root to the given row.
     */
    public TreePath getPathForRow(IlvHierarchyNode row) {
        return new TreePath(getNodePath(row));
    }

    private IlvHierarchyNode[] getNodePath(IlvHierarchyNode row) {
        return buildNodePath(row, 0);
    }

    // Builds the array of the ancestors of row, root first; count is the
    // number of descendants already visited.
    private IlvHierarchyNode[] buildNodePath(IlvHierarchyNode row, int count) {
        // The path is built root first by recursing up the parent chain, with count as the depth
        // reached so far. For C under B under root A, the calls are (C,0), (B,1) and (A,2). The
        // root call allocates an array of length 3 and stores A at index 0. On the way back B goes
        // to index 1 and C to index 2.
        IlvHierarchyNode[] path;
        if (row == null) {
            // Returns null only when the starting row itself is null. During recursion row is
            // never null, because the recursion only goes on with a non-null parent.
            if (count == 0) {
                return null;
            } else {
                path = new IlvHierarchyNode[count];
            }
        } else {
            count++;
            IlvHierarchyNode parentRow =
                getGanttModel().getParent(row);
            if (parentRow == null) {
                path = new IlvHierarchyNode[count];
            } else {
                path = buildNodePath(parentRow, count);
            }
            // Each level writes its own slot, counted from the end. The deepest call (the root)
            // has the largest count and so lands at index 0.
            path[path.length - count] = row;
        }
        return path;
    }

    /**
     * If the last node of <CODE>path</CODE> is not a leaf and
     * <CODE>mouseX</CODE> points to its collapse/expand icon,
     * then true is returned.
     */
    protected boolean isLocationInExpandControl(TreePath path, int mouseX,
                                                int mouseY) {
        TreeModel model = getModel();

        if (path == null || model == null ||
            model.isLeaf(path.getLastPathComponent())) {
            return false;
        }

        Rectangle boundsBuffer = path != null ? getPathBounds(path) : null;
        if (boundsBuffer == null) {
            return false;
        }
      
        // The expand control lies left of the node's bounds, so any point at or right of the
        // bounds' left edge is outside it.
        if (mouseX >= boundsBuffer.x) {
            return false;
        }
        TreeUI ui = getUI();
        if (ui instanceof BasicTreeUI) {
            BasicTreeUI bui = (BasicTreeUI) ui;
            Icon expandIcon = bui.getExpandedIcon();
            // Without an expanded icon a width of 8 is assumed.
            int w = (expandIcon != null) ? expandIcon.getIconWidth() : 8;
            // The control is centred at the node's left edge minus the right child indent. With x
            // 40, indent 13 and a 9 pixel icon, the centre is 27, the range starts at 23 and
            // accepted x is 23 to 32.
            int expandControlMaxX =
                boundsBuffer.x - bui.getRightChildIndent();
            int expandControlMinX =
                expandControlMaxX - (w / 2);
            return ((mouseX >= expandControlMinX) && (mouseX <= expandControlMinX + w));
        }
        return false;
    }
    
    /**
     * Returns the path whose expand control contains <code>(x, y)</code>,
     * or <code>null</code> if there is none.
     * @param x the x-coordinate to check in <code>tree</code> coordinates
     * @param y the y-coordinate to check in <code>tree</code> coordinates
     * @return the path whose expand control contains <code>(x, y)</code>
     */
    TreePath getExpandControlPath(int x, int y) {
        if (x < 0) {
            return null;
        }
        TreeModel model = getModel();
        if (model == null) {
            return null;
        }
        
        TreePath path = getClosestPathForLocation(x, y);
        if (path == null ||
            model.isLeaf(path.getLastPathComponent())) {
            return null;
        }
        
        Rectangle boundsBuffer = getPathBounds(path);
        if (boundsBuffer == null) {
            return null;
        }
      
        // In right-to-left orientation the control lies right of the node's bounds, measured from
        // their right edge.
        boolean leftToRight = this.getComponentOrientation().isLeftToRight();
        int insetX;
        if (leftToRight) {
            insetX = boundsBuffer.x;
            if (x >= insetX) {
                return null;
            }
        } else {
            insetX = boundsBuffer.x + boundsBuffer.width;
            if (x <= insetX) {
                return null;
            }
        }

        TreeUI ui = getUI();

        if (ui instanceof BasicTreeUI) {
            BasicTreeUI bui = (BasicTreeUI)ui;
            Icon expandIcon = bui.getExpandedIcon();
            int w = (expandIcon != null) ? expandIcon.getIconWidth() : 8;
            int expandControlMinX;
            if (leftToRight) {
                expandControlMinX = insetX - bui.getRightChildIndent() - (w / 2);
            } else {
                // Mirror of the left-to-right case. With the right edge at 100, indent 13 and a 9
                // pixel icon, the range starts at 109 and accepted x is 109 to 118.
                expandControlMinX = (insetX + bui.getRightChildIndent()) - (w / 2);
            }
            if (x >= expandControlMinX && x <= (expandControlMinX + w)) {
                return path;
            }
        }
        return null;
    }

    /**
     * Overridden to forward it to the render policy.
     */
    public boolean isPathEditable(TreePath path) {
        IlvJTreeRenderPolicy rp = getRenderPolicy();
        if (rp == null) {
            return false;
        }
        return rp.isEditable((IlvHierarchyNode) path.getLastPathComponent());
    }

    /**
     * Returns the render policy assigned to this tree, or
     * <code>null</code>.
     * @see #setRenderPolicy
     */
    public IlvJTreeRenderPolicy getRenderPolicy() {
        return renderPolicy;
    }

    /**
     * Sets a new render policy to this tree. 
     * @param rp The new render policy; may be <code>null</code>.
     * @see #getRenderPolicy
     */
    public void setRenderPolicy(IlvJTreeRenderPolicy rp) {
        // The old policy is detached from the configuration and the tree before the new one is
        // linked, so no policy keeps a stale link.
        if (this.renderPolicy != null) {
            detachRenderPolicyConfiguration();
            this.renderPolicy.setTree(null); /* unlink policy */
        }

        this.renderPolicy = rp;

        // The tree is linked first, then the configuration, then the renderer and editor are taken
        // from the policy. A null policy resets both to null.
        if (this.renderPolicy != null) {
            this.renderPolicy.setTree(this);
            attachRenderPolicyConfiguration();
            setCellRenderer(this.renderPolicy.getRenderer());
            setCellEditor(this.renderPolicy.getEditor());
        } else {
            setCellRenderer(null);
            setCellEditor(null);
        }
    }

    private void attachRenderPolicyConfiguration() {
        // Only done when both a configuration and a policy are present, so either may be set
        // first.
        if ((this.ganttConfiguration != null) && (renderPolicy != null)) {
            this.renderPolicy.setGanttConfiguration(this.ganttConfiguration);
        }
    }

    private void detachRenderPolicyConfiguration() {
        if ((this.ganttConfiguration != null) && (renderPolicy != null)) {
            this.renderPolicy.setGanttConfiguration(null);
        }
    }

    /**
     * Must be called after a modification of a row to notify the
     * tree of the change.
     */
    public void rowUpdated(IlvHierarchyNode row) {
        treeModel.fireTreeNodesChanged(row);
    }

    public void updateUI() {
        super.updateUI();
        // Read again on every UI update. If the property is absent, separators are shown; any
        // value other than Boolean.TRUE hides them.
        Object prop = getClientProperty(ROW_SEPARATORS_PROPERTY);
        rowSeparatorsVisible = (prop == null || prop.equals(Boolean.TRUE));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (rowSeparatorsVisible) {
            paintHorizontalRowSeparators(g);
        }
    }

    protected void paintHorizontalRowSeparators(Graphics g) {
        g.setColor(Color.lightGray);
        Rectangle clipBounds = g.getClipBounds();
        // The rows crossing the clip are found from its top and bottom edges. Either value is -1
        // when the tree has no rows.
        int start = getClosestRowForLocation(0, clipBounds.y);
        int end = getClosestRowForLocation(0, clipBounds.y +
                                           clipBounds.height - 1);
        if (start > -1 && end > -1) {
            for (int counter = start; counter <= end; counter++) {
                Rectangle rowBounds = getRowBounds(counter);
                if (rowBounds != null) {
                    // The line is drawn on the last pixel row of each row, so a row at y 32 with
                    // height 16 gets its line at y 47.
                    int lineY = (rowBounds.y + rowBounds.height) - 1;
                    g.drawLine(clipBounds.x, lineY,
                               clipBounds.x + clipBounds.width, lineY);
                }
            }
        }
    }

    public void ganttModelChanged(GanttModelChangedEvent ev) {
        adapter.ganttModelChanged(ev);
    }

    public void rowHeightChanged(RowHeightChangedEvent ev) {
        int newRowHeight = ev.getNewRowHeight();
        // The row height is set only when it differs from the current height.
        if (newRowHeight != getRowHeight()) {
            setRowHeight(newRowHeight);
        }
    }

    public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
        // A tree holds at most one configuration. It has to be detached with null before it can be
        // attached again.
        if (ganttConfiguration != null && this.ganttConfiguration != null) {
            throw new IllegalStateException(this + 
                                            " is already associated " +
                                            "with a Gantt configuration");
        }
        // Detaching is only allowed in the role the tree currently has.
        if (ganttConfiguration == null &&
            !(this.adapter instanceof VerticalExpandableAdapter)) {
            throw new IllegalStateException(this + " cannot be removed because " +
                                            "it is not currently a vertical expandable");            
        }
        // Detach steps run before the field is replaced: the render policy, the expansion listener
        // and the model are unhooked first.
        if (this.ganttConfiguration != null) {
            detachRenderPolicyConfiguration();
            removeTreeExpansionListener(adapter);
            setModel(null);
            adapter = null;
        }
        // The field is set before the adapter is created, because the adapter reads the root
        // through it.
        this.ganttConfiguration = ganttConfiguration;
        if (this.ganttConfiguration != null) {
            // The adapter must exist before setModel, since the tree model's getRoot asks the
            // adapter for the root.
            adapter = new VerticalExpandableAdapter();
            if (adapter.getRootNode() != null) {
                // Associate the model with this tree only if there
                // are rows in the Gantt Configuration.
                setModel(treeModel); // attach this tree to the Gantt model
            }
            setRowHeight(ganttConfiguration.getRowHeight());
            // The listener is added after the model is set.
            addTreeExpansionListener(adapter);
            attachRenderPolicyConfiguration();
        }
    }

    /**
     * Called by the configuration to notify that some rows have
     * been inserted.
     *
     * @param ev The change that occurred. 
     */
    public void rowsInserted(RowsInsertedEvent ev) {
        ((VerticalExpandableAdapter) adapter).rowsInserted(ev);
    }

    /**
     * Called by the configuration to notify that some rows have
     * been removed.
     *
     * @param ev The change that occurred.
     */
    public void rowsRemoved(RowsRemovedEvent ev) {
        ((VerticalExpandableAdapter) adapter).rowsRemoved(ev);
    }

    /**
     * Called by the configuration to notify that a row has been moved.
     *
     * @param ev The change that occurred.
     */
    public void rowMoved(RowMovedEvent ev) {
        ((VerticalExpandableAdapter) adapter).rowMoved(ev);
    }

    /**
     * Called by the configuration to notify that a row has been expanded.
     *
     * @param ev The change that occurred.
     */
    public void rowExpanded(RowExpandedEvent ev) {
        ((VerticalExpandableAdapter) adapter).rowExpanded(ev);
    }

    /**
     * Called by the configuration to notify that a row has been collapsed.
     *
     * @param ev The change that occurred.
     */
    public void rowCollapsed(RowCollapsedEvent ev) {
        ((VerticalExpandableAdapter) adapter).rowCollapsed(ev);
    }

    public void setExpansionMasterGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
        if (ganttConfiguration != null && this.ganttConfiguration != null) {
            throw new IllegalStateException(this + " is already associated " +
                                            "with a Gantt configuration");
        }
        if (ganttConfiguration == null &&
            !(this.adapter instanceof VerticalExpansionMasterAdapter)) {
            throw new IllegalStateException(this + " cannot be removed because " +
                                            "it is not currently an expansion master");
            
        }
        if (this.ganttConfiguration != null) {
            // Remove everything, including the tree model.
            IlvHierarchyNode oldRoot = adapter.getRootNode();
            // The removal of the old root is reported while the configuration is still set,
            // because the fire methods do nothing without one.
            detachRenderPolicyConfiguration();
            removeTreeExpansionListener(adapter);
            if (oldRoot != null) {
                ((VerticalExpansionMasterAdapter) adapter).fireRootRemovedLater(oldRoot);
            }
            setModel(null);
            adapter = null;
        }
        this.ganttConfiguration = ganttConfiguration;
        if (this.ganttConfiguration != null) {
            // The constructor reads the root from the configuration, so ganttConfiguration must
            // already be assigned.
            adapter = new VerticalExpansionMasterAdapter();
            IlvHierarchyNode newRoot = adapter.getRootNode();
            if (newRoot != null) {
                // Associate this tree with the model if there are
                // rows in the Gantt configuration.
                setModel(treeModel); // attach this tree to the Gantt model
                ((VerticalExpansionMasterAdapter) adapter).fireRootInsertedLater(newRoot);
            }
            // The listener is added only after the initial model is set.
            addTreeExpansionListener(adapter);
            attachRenderPolicyConfiguration();
        }
    }

    /**
     * Notifies this tree that some rows have been inserted.
     *
     * @param parent The parent node. If it is <code>null</code>,
     * then the first element of the new nodes array
     * is the new root for this tree.
     * @param newNodes The nodes to add.
     * @param childIndices The indices of these children.
     */
    public void rowsInserted(IlvHierarchyNode parent,
                             IlvHierarchyNode[] newNodes,
                             int[] childIndices) {
        ((VerticalExpansionMasterAdapter) adapter).rowsInserted(parent, newNodes,
                                              childIndices);
    }

    /**
     * Notifies this tree that some rows have been removed.
     *
     * @param parent The parent node. If it is <code>null</code>,
     * then the first element of the removed nodes array
     * was the root which is now removed.
     * @param removedNodes The nodes to remove.
     * @param childIndices The indices of these children.
     */
    public void rowsRemoved(IlvHierarchyNode parent,
                            IlvHierarchyNode[] removedNodes,
                            int[] childIndices) {
        ((VerticalExpansionMasterAdapter) adapter).rowsRemoved(parent, removedNodes,
                                             childIndices);
    }

    /**
     * Notifies this tree that a row has been moved from one parent
     * to another.
     */
    public void rowMoved(IlvHierarchyNode node,
                         IlvHierarchyNode oldParent, int oldChildIndex,
                         IlvHierarchyNode newParent, int newChildIndex) {
        ((VerticalExpansionMasterAdapter) adapter).rowMoved(node,
                                          oldParent, oldChildIndex,
                                          newParent, newChildIndex);
    }

    /**
     * Expands the given row in this tree.
     */
    public void rowExpanded(IlvHierarchyNode expandedNode) {
        ((VerticalExpansionMasterAdapter) adapter).rowExpanded(expandedNode);
    }

    /**
     * Collapses the given row in this tree.
     */
    public void rowCollapsed(IlvHierarchyNode collapsedNode) {
        ((VerticalExpansionMasterAdapter) adapter).rowCollapsed(collapsedNode);
    }

    /**
     * Default editor for the tree, able to unwrap wrapped editors.
     */
    public static class DefaultEditor extends DefaultTreeCellEditor
                implements IlvWrappedEditor {

        public DefaultEditor(IlvJTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
        }

        public DefaultEditor(IlvJTree tree, DefaultTreeCellRenderer renderer,
                             TreeCellEditor editor) {
            super(tree, renderer, editor);
        }

        public CellEditor getRealEditor() {
            // Wrapped editors are unwrapped until one is not a wrapper. An editor that returns
            // itself stops the loop.
            CellEditor edit = realEditor, tmp;
            while ((edit != null) && (edit instanceof IlvWrappedEditor)) {
                tmp = ((IlvWrappedEditor)edit).getRealEditor();
                if (edit == tmp) {
                    break; // avoid cycle
                }
                edit = tmp;
            }
            return edit;
        }
    }

    private static IlvGanttModel getGanttModelOf(IlvJTree tree) {
        return tree.getGanttModel();
    }
    private static IlvGanttConfiguration getGanttConfigurationOf(IlvJTree tree) {
        return tree.ganttConfiguration;
    }    
    private static GanttTreeModel getTreeModelOf(IlvJTree tree) {
        return tree.treeModel;
    }
}
