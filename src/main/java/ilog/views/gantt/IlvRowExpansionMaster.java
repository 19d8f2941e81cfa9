/*
 * Maintains the ordered list of rows a Gantt view shows, derived from the configuration's model
 * hierarchy and each row's expanded flag, and turns model and expansion notifications into
 * row-level events for the vertical display controller. Per-node RowState records hold the parent,
 * a lazily loaded child list, the row's index in the visible list (-1 when hidden) and the
 * expanded flag. The visible list and these indices must agree after every change, so each
 * mutation ends by renumbering the rows after the edit point. Public notification methods update
 * the structures under the object's lock and fire their events after leaving it. States are
 * created when a parent's children are first loaded, and dropped when a subtree is detached or
 * when the states below a collapsed parent no longer carry anything.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvPreorderIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A default <code>IlvVerticalExpansionMaster</code> that keeps track of the
 * visible rows of a gantt model according to the expansion state of its rows.
 */
class IlvRowExpansionMaster
    implements IlvVerticalExpansionMaster
{
	

    // --------------------------------------------------------------------------
    // VERTICAL TRACKS MODES
    // --------------------------------------------------------------------------

    /**
     * <code>setNewParentExpandMode(int newParentMode)</code>.
     * When a new parent is inserted the new row is not visible.
     */
    public static final int PRESERVE_NEW_PARENT = 1;
    /**
     * <code>setNewParentExpandMode(int newParentMode)</code>.
     * When a new parent is inserted, its childrens are visible.
     */
    public static final int EXPAND_NEW_PARENT = 2;
    /**
     * <code>setNewParentExpandMode(int newParentMode)</code>.
     * Same value as <code>EXPAND_NEW_PARENT</code>.
     */
    public static final int  COLLAPSE_NEW_PARENT = EXPAND_NEW_PARENT;
    /**
     * <code>setMoveExpandMode(int moveMode)</code>.
     * The tasks that are moved are expanded in their new location.
     */
    public static final int PRESERVE_MOVE = 16;
    /**
     * <code>setMoveExpandMode(int moveMode)</code>.
     * The tasks that are moved are not expanded in their new location.
     */
    public static final int  COLLAPSE_MOVE = PRESERVE_MOVE+1;

    /**
     * Source of the model and root row; while it is null every structure below stays empty.
     */
    private IlvGanttConfiguration configuration;
    /**
     * Cached from the configuration by rebuild; RowState constructors read it through modelOf, so
     * it must be set before any state is created.
     */
    private IlvGanttModel         ganttModel;
    /**
     * Compared against EXPAND_NEW_PARENT on insertion and against PRESERVE_NEW_PARENT on removal;
     * COLLAPSE_NEW_PARENT has the same value as EXPAND_NEW_PARENT and so behaves identically.
     */
    private int                           newParentExpandMode; // Preserve, Expand, Collapse
    /**
     * Only PRESERVE_MOVE restores the moved subtree's visible rows; any other value, such as
     * COLLAPSE_MOVE (17), shows just the moved row.
     */
    private int                           moveExpandMode; // Preserve, Collapse
    /**
     * Rows in display order; the position of each node here must equal the index stored in its
     * RowState.
     */
    private ArrayList             visibleRows; // of <IlvHierarchyNode>
    /**
     * Node to RowState map; besides visible rows it holds hidden nodes whose parent's child list
     * is loaded, and collapsed subtrees that still carry expansion state.
     */
    private HashMap               rowStates;

    /**
     * Starts with an expanding new-parent mode and a preserving move mode; no configuration is set
     * yet.
     */
    public IlvRowExpansionMaster() {
        this(EXPAND_NEW_PARENT, PRESERVE_MOVE);
    }

    public IlvRowExpansionMaster(int newParentMode, int moveMode) {
        setNewParentExpandMode(newParentMode);
        setMoveExpandMode(moveMode);
        // With no configuration yet, rebuild only leaves empty structures and a null model.
        rebuild();
    }

    /**
     * Discards all state and rebuilds from the configuration: the root row alone at index 0,
     * followed by its visible descendants.
     */
    private synchronized void rebuild() {
        // An empty list or map is kept; a non-empty one is replaced by a new one rather than
        // cleared.
        if (visibleRows == null || !visibleRows.isEmpty())
            visibleRows = new ArrayList();
        if (rowStates == null || !rowStates.isEmpty())
            rowStates = new HashMap();
        if (configuration == null) {
            ganttModel   = null;
            return;
        }

        // Must be assigned before the root RowState is built, since its constructor asks the model
        // for the parent.
        ganttModel = configuration.getGanttModel();

        IlvHierarchyNode root = configuration.getRootRow();
        if (root == null)
            return;

        visibleRows.add(root);
        RowState rootState = new RowState(root, 0);
        rowStates.put(root, rootState);
        // A childless root is still flagged expanded, so children inserted later pass the
        // parent-expanded test in insertRowIfVisible and appear at once; isExpanded still reports
        // false for it because it also requires children.
        if (!IlvGanttModelUtil.hasChildren(ganttModel,root))
            RowState.setExpanded(rootState, true);
        else
            expandRow(root);
    }

    // --------------------------------------------------------------------------
    // UTILITES
    // --------------------------------------------------------------------------

    private int getVisibleRowCount() {
        return visibleRows.size();
    }
    /**
     * Out-of-range indices, including any index on an empty list, yield null instead of throwing.
     */
    private IlvHierarchyNode visibleRowAt(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= getVisibleRowCount())
            return null;
        return (IlvHierarchyNode)visibleRows.get(rowIndex);
    }

    private RowState getRowState(IlvHierarchyNode task) {
        Object s = rowStates.get(task);
        return s == null ? null : (RowState)s;
    }
    /**
     * A node without a state counts as hidden; these helpers map a null state to hidden, collapsed
     * and index -1.
     */
    private static boolean isInVisibleRows(RowState s) {
        return getStateIndex(s) >= 0;
    }
    private static boolean isExpandedState(RowState s) {
        return s == null ? false : RowState.isExpanded(s);
    }
    private static int getStateIndex(RowState s) {
        return s == null ? -1 : RowState.getIndex(s);
    }

    private boolean isVisibleRow(IlvHierarchyNode task) {
        return isInVisibleRows(getRowState(task));
    }
    private boolean isExpandedRow(IlvHierarchyNode task) {
        return isExpandedState(getRowState(task));
    }
    private int indexOfRow(IlvHierarchyNode task) {
        return getStateIndex(getRowState(task));
    }

    /**
     * Inserts one row at rowIndex and records it as child indexInParent of its model parent; the
     * parent must already have a state, whose child list is created on first use. Every row after
     * rowIndex is then renumbered, each shifting down by one.
     */
    private void insertVisibleRow(IlvHierarchyNode task, int indexInParent, int rowIndex) {
        visibleRows.add(rowIndex, task);

        // Create the corresponding RowState
        RowState ts = new RowState(task, rowIndex);
        rowStates.put(task, ts);
        IlvHierarchyNode parent = ganttModel.getParent(task);
        RowState.setParentNode(ts,parent);

        RowState parentState = getRowState(parent);
        if (RowState.getChildren(parentState)==null)
            RowState.setChildren(parentState,new ArrayList());
        RowState.getChildren(parentState).add(indexInParent, task);

        // Update the index of the rows below the given row
        int rcnt = visibleRows.size();
        for (int i = rowIndex+1; i < rcnt; i++)
            RowState.setIndex(getRowState((IlvHierarchyNode) visibleRows.get(i)), i);
    }


    /**
     * Removes a contiguous block of rows starting at firstRowIndex and renumbers the rows that
     * follow; the removed nodes' states keep their old indices, which lets detachSubtree report
     * where the subtree was. Removing 3 rows at index 4 moves the old row 7 to index 4.
     */
    private void removeVisibleRows(int rows, int firstRowIndex) {
        for (int i = 1; i <= rows; i++)
            visibleRows.remove(firstRowIndex); // This shifts subsequent rows, so the index is the same for all
        // Update the index of the rows below the given rows
        int rcnt = visibleRows.size();
        for (int i = firstRowIndex; i < rcnt; i++)
            RowState.setIndex(getRowState((IlvHierarchyNode) visibleRows.get(i)), i);
    }

    /**
     * Shows the visible descendants of task directly below it; task must be visible, since its
     * index gives the insertion point. The flag is set first because the children iterator only
     * descends into expanded nodes, and descendants still flagged expanded are shown too. Example:
     * task at 3 with children A and B, A expanded with child a1: A, a1 and B get 4, 5 and 6, and
     * the former row 4 moves to 7.
     */
    private void expandRow(IlvHierarchyNode task) {
        RowState ts = getRowState(task);

        RowState.setExpanded(ts,true);
        int top = RowState.getIndex(ts)+1;
        int row = top;
        ArrayList taskChildren = new ArrayList(Math.max(10,ganttModel.getChildCount(task)));

        // Iterating also loads child lists on demand, creating hidden states for newly seen
        // children before their index is set here.
        for (Iterator children = new VisibleChildrenIterator(task); children.hasNext(); ) {
            IlvHierarchyNode child = (IlvHierarchyNode) children.next();
            taskChildren.add(child);
            RowState.setIndex(getRowState(child), row++);
        }
        // Inserted as one block after the indices were assigned in the same preorder.
        visibleRows.addAll(top, taskChildren);

        // Update the index of the rows below the given row
        int rcnt = visibleRows.size();
        for (int i = top+taskChildren.size(); i < rcnt; i++)
            RowState.setIndex(getRowState((IlvHierarchyNode) visibleRows.get(i)), i);
    }

    /**
     * Hides every visible descendant of task, marks it collapsed and returns the hidden nodes in
     * display order. Descendants are gathered while task is still flagged expanded, because the
     * iterator would otherwise stop at task.
     */
    private List collapseRow(IlvHierarchyNode task) {
        RowState ts = getRowState(task);

        int top = RowState.getIndex(ts)+1;
        ArrayList taskChildren = new ArrayList(Math.max(10,ganttModel.getChildCount(task)));

        for (Iterator children = new VisibleChildrenIterator(task); children.hasNext(); ) {
            IlvHierarchyNode child = (IlvHierarchyNode) children.next();
            taskChildren.add(child);
            // Hidden rows get index -1 so that childless, collapsed children can be discarded by
            // the release call below; a child that keeps its own child list or expanded flag
            // blocks the release, so deeper expansion reappears on the next expand.
            RowState.setIndex(getRowState(child), -1);
        }

        // Mark the rows as not visible
        ts.releaseChildren();
        // Remove the rows
        int cnt = taskChildren.size();
        // The hidden rows are contiguous below task, so removing at the same index cnt times takes
        // all of them.
        for (int i = 0; i < cnt; i++)
          visibleRows.remove(top);

        int rcnt = visibleRows.size();
        for (int i = top; i < rcnt; i++)
            RowState.setIndex(getRowState((IlvHierarchyNode)visibleRows.get(i)), i);

        // Cleared only after the descendants were found and removed.
        RowState.setExpanded(ts,false);
        return taskChildren;
    }

    // Utility to find the last visible descendant
    private int lastVisibleDescendantIndex(IlvHierarchyNode task) {
        // Follows the last model child downward while each node is expanded and has children,
        // giving the bottom row of the task's visible block. A task at 3 whose last child at 5 is
        // collapsed yields 5; a collapsed task yields its own index.
        if (isExpandedRow(task) && IlvGanttModelUtil.hasChildren(ganttModel, task))
            return lastVisibleDescendantIndex(IlvGanttModelUtil.getLastChild(ganttModel,task));
        else
            return indexOfRow(task);
    }


    /**
     * Preorder traversal over the rows reachable from root through expanded nodes, which are the
     * rows shown below a visible root. Child lists are loaded lazily as the traversal reaches an
     * expanded node.
     */
    class VisibleRowIterator extends IlvPreorderIterator {
        VisibleRowIterator(IlvHierarchyNode root) {
            super(root);
        }

        protected Iterator getChildren(Object node) {
            RowState ts = getRowState((IlvHierarchyNode)node);
            // Each node reached must have a state; children reached get one from loadChildren.
            if (RowState.isExpanded(ts)) {
                ts.loadChildren();
                if (RowState.getChildren(ts)!=null)
					return RowState.getChildren(ts).iterator();
			}
            return IlvCollections.emptyIterator();
        }
    }

    /**
     * Same traversal without root itself; expand and collapse use it to list exactly the rows
     * beneath a node.
     */
    class VisibleChildrenIterator extends VisibleRowIterator {
        VisibleChildrenIterator(IlvHierarchyNode task) {
            super(task);
            // Skip the root, since we only iterate on the children
            if (hasNext())
                next();
        }
    }

    /**
     * Preorder traversal over the loaded state tree regardless of expansion, covering every state
     * detachSubtree must remove.
     */
    class RowStateIterator extends IlvPreorderIterator {
        RowStateIterator(IlvHierarchyNode root) {
            super(root);
            // Reset the traversal if the root has no state
            if (getRowState(root) == null)
                initTraversalStack();
        }

        /**
         * A node without a loaded child list is a leaf here, even if the model gives it children.
         */
        protected Iterator getChildren(Object node) {
            RowState s = getRowState((IlvHierarchyNode) node);
            if (RowState.getChildren(s)!=null)
				return RowState.getChildren(s).iterator();
			return IlvCollections.emptyIterator();
        }
    }

    /**
     * Per-node bookkeeping: parent, child list in model order, current row index or -1, and the
     * expanded flag, which a collapsed or hidden row keeps.
     */
    class RowState {

        private IlvHierarchyNode node;
        private IlvHierarchyNode parentNode;
        private ArrayList children; // of <IlvHierarchyNode>
        private int index;
        private boolean expanded;

        /**
         * A state for a row that is not shown.
         */
        RowState(IlvHierarchyNode node) {
            this(node, -1);
        }

        RowState(IlvHierarchyNode task, int index) {
            this.node = task;
            // Reads the parent from the master's model, so ganttModel must already be set.
            this.parentNode = modelOf(IlvRowExpansionMaster.this).getParent(task);
            this.children = null;
            this.index = index;
            this.expanded = false;
        }

        // Used on expand
        void loadChildren() {
            // Loaded once; a node with no model children keeps a null list and stays a leaf for
            // the iterators.
            if (children != null)
				return;
            int childCount = modelOf(IlvRowExpansionMaster.this).getChildCount(node);
            if (childCount == 0)
				return;

            this.children = new ArrayList(childCount);
            for (int i = 0; i < childCount; i++) {
                IlvHierarchyNode child = modelOf(IlvRowExpansionMaster.this).getChild(node,i);
                this.children.add(child);
                // Any existing state for the child is replaced by a fresh hidden, collapsed one.
                RowState row = new RowState(child);
                rowStatesOf(IlvRowExpansionMaster.this).put(child, row);
                row.parentNode = node;
            }
        }

        // Returns whether this state can be discarded
        boolean canBeDiscarded() {
            // True when the state holds nothing a new state would not: no loaded children, hidden
            // and collapsed.
            return this.children==null && this.index < 0 && !expanded;
        }

        // Used on collapse
        void releaseChildren() {
            if (children == null)
				return;
            int cnt = children.size();
            boolean canBeReleased = true;
            // Stops at the first child that must be kept; one such child keeps the whole list.
            for (int i = 0; canBeReleased && i < cnt; i++) {
                IlvHierarchyNode child = (IlvHierarchyNode) children.get(i);
                canBeReleased &= rowStateOf(IlvRowExpansionMaster.this, child).canBeDiscarded();
            }
            if (!canBeReleased)
				// Children collapsed but not children's children
				return;
            for (int i = 0; i < cnt; i++) {
                IlvHierarchyNode child = (IlvHierarchyNode) children.get(i);
                // Only the children's map entries go; a discardable child has no child list, so
                // there are no grandchildren to clear.
                rowStatesOf(IlvRowExpansionMaster.this).remove(child);
            }
            children = null;
        }

        // Used on remove
        void releaseUpward() {
            // Releases this node's children, then, if this state became discardable, continues
            // with the parent, freeing a chain of empty states toward the root.
            releaseChildren();
            if (parentNode == null)
				return;
            if (canBeDiscarded()) {
                rowStateOf(IlvRowExpansionMaster.this, parentNode).releaseUpward();
            }
        }

        /**
         * Static accessors used in place of direct field access; each setter returns the value it
         * stores.
         */
        static boolean setExpanded(RowState x,boolean f)
        {
            return x.expanded = f;
        }
        static boolean isExpanded(RowState x)
        {
            return x.expanded;
        }
        static int getIndex(RowState x)
        {
            return x.index;
        }

        static  IlvHierarchyNode setParentNode(RowState x,IlvHierarchyNode y)
        {
            return x.parentNode = y;
        }
        static ArrayList getChildren(RowState x)
        {
            return x.children;
        }

        static  ArrayList setChildren(RowState x,ArrayList y)
        {
            return x.children = y;
        }

        static  int setIndex(RowState x,int y)
        {
            return x.index = y;
        }

        static  IlvHierarchyNode getNode(RowState x)
        {
            return x.node;
        }

        static  IlvHierarchyNode getParentNode(RowState x)
        {
            return x.parentNode;
        }


    }


    // --------------------------------------------------------------------------
    // Accessors
    // --------------------------------------------------------------------------

    /**
     * Returns the specified paste expand mode.
     * @return One of <ul>
     * <li><code>PRESERVE_NEW_PARENT</code>
     * <li><code>EXPAND_NEW_PARENT</code></ul>
     */
    public int getNewParentExpandMode() {
        return newParentExpandMode;
    }

    /**
     * Specifies the expand mode when a new parent is pasted.
     * @param newParentMode One of <ul>
     * <li><code>PRESERVE_NEW_PARENT</code></li>
     * <li><code>EXPAND_NEW_PARENT</code></li>
     * </ul>
     */
    public void setNewParentExpandMode(int newParentMode) {
        // Stored without validation; any value other than EXPAND_NEW_PARENT disables forced
        // expansion on insertion, and PRESERVE_NEW_PARENT also keeps a parent's flag when its last
        // child is removed.
        newParentExpandMode = newParentMode;
    }

    /**
     * Returns the specified move expand mode.
     * @return One of <ul>
     * <li><code>PRESERVE_MOVE</code>
     * <li><code>COLLAPSE_MOVE</code></ul>
     */
    public int getMoveExpandMode() {
        return moveExpandMode;
    }

    /**
     * Specifies the expand mode when a task is moved.
     * @param moveMode One of <ul>
     * <li><code>PRESERVE_MOVE</code></li>
     * <li><code>COLLAPSE_MOVE</code></li>
     * </ul>
     */
    public void setMoveExpandMode(int moveMode) {
        // Stored without validation; rowMoved restores the moved subtree only for PRESERVE_MOVE.
        moveExpandMode = moveMode;
    }



    // --------------------------------------------------------------------------
    //
    // --------------------------------------------------------------------------

    /**
     * Sets the Gantt configuration associated with this model.
     */
    public synchronized void setExpansionMasterGanttConfigurationImpl(IlvGanttConfiguration gantt) {
        // A new configuration discards all states, so earlier expansion is lost.
        this.configuration = gantt;
        rebuild();
    }

    /**
     * Returns the root of the visible hierarchy.
     */
    public synchronized IlvHierarchyNode getRootVisibleRow() {
        // After a rebuild with a root row, index 0 holds that root; with no rows this is null.
        return visibleRowAt(0);
    }

    /**
     * Returns the number of visible rows.
     */
    public synchronized int getRowCount() {
        return getVisibleRowCount();
    }

    /**
     * Returns the <em>i</em>th visible row.
     */
    public synchronized IlvHierarchyNode getRow(int rowIndex) {
        return visibleRowAt(rowIndex);
    }

    /**
     * Returns the row index of the node or -1 if it is not visible or non-existant.
     */
    public synchronized int getRowIndex(IlvHierarchyNode node) {
        return indexOfRow(node);
    }

    /**
     * Returns <code>true</code> if the node is an expanded parent node.
     */
    public synchronized boolean isExpanded(IlvHierarchyNode node) {
        // A childless row is never reported expanded even when its flag is set, as for a leaf
        // root, and neither is a hidden row.
        return IlvGanttModelUtil.hasChildren(ganttModel, node) && isExpandedRow(node) && isVisibleRow(node);
    }

    /**
     * Returns <code>true</code> if the node is visible.
     */
    public synchronized boolean isVisible(IlvHierarchyNode node) {
        return isVisibleRow(node);
    }

    /**
     * To be called when the underlying gantt model changes.
     */
    public void ganttModelChanged(GanttModelChangedEvent e) {
        // A non-changed event returns here, so nothing is rebuilt or fired for it.
        synchronized (this) {
            if (!e.isChangedEvent()) // ignore
                return;
            rebuild();
        }
        fireModelChanged(e); // NOTE: Outside the synchronized block
    }

    /**
     * Inserts newNode as child insertionIndex of parent and returns its row index, or -1 when it
     * stays hidden. The model must already contain the node there, since the previous sibling is
     * read from the model. A visible parent shows it if expanded, or if forceExpand is set and the
     * mode is EXPAND_NEW_PARENT, which also marks the parent expanded.
     */
    private int insertRowIfVisible(IlvHierarchyNode parent, IlvHierarchyNode newNode, int insertionIndex, boolean forceExpand) {
        RowState st = getRowState(parent);
        boolean parentVisible = isInVisibleRows(st);
        boolean parentExpanded = isExpandedState(st);
        int newIndex;
        // Example: parent at 2 whose previous sibling at 3 is expanded with rows 4 and 5 gives 5
        // from lastVisibleDescendantIndex, so the new row goes to 6; at insertionIndex 0 it would
        // go to 3.
        if (parentVisible && (parentExpanded || (forceExpand && newParentExpandMode == EXPAND_NEW_PARENT))) {
            RowState.setExpanded(st,true);
            // Parent is visible and expanded: insert the row
            if (insertionIndex == 0)
               newIndex = getStateIndex(st)+1;
            else // Add after the previous sibling
                newIndex = lastVisibleDescendantIndex(this.ganttModel.getChild(parent,insertionIndex-1))+1;
            // The new row starts collapsed, so its own children, if any, are not shown.
            insertVisibleRow(newNode, insertionIndex, newIndex);
        } else {
            newIndex = -1;
            // A hidden or closed parent may still keep its child list; keep it in model order.
            if (st != null && RowState.getChildren(st) != null) {
                RowState.getChildren(st).add(insertionIndex, newNode);
                // The hidden row gets a collapsed state with index -1 so later traversals and
                // removals find it.
                rowStates.put(newNode, new RowState(newNode));
            }
        }
        return newIndex;
    }

    /**
     * A null parent means the whole tree was replaced; it is rebuilt and reported as starting at
     * row 0.
     */
    public void rowsInserted(IlvHierarchyNode parent, IlvHierarchyNode[] nodes, int[] indices) {
        int[] visibleRowIndices;
        synchronized (this) {
            if (parent != null) {
                // Determine if all the children have been inserted, in that case we need to expand the parent
                boolean wholeInserted = nodes.length == ganttModel.getChildCount(parent);
                visibleRowIndices = new int[nodes.length];
                // A count equal to the parent's model child count means the parent had no children
                // before, so the first insertion may force it open; later nodes then find the
                // parent expanded anyway.
                for (int i = 0; i < nodes.length; i++)
                    visibleRowIndices[i] = insertRowIfVisible(parent, nodes[i], indices[i], i == 0 && wholeInserted);
                // All nodes share the parent, so a hidden first node means all stayed hidden; an
                // empty array tells the event that no visible rows were inserted.
                if ( visibleRowIndices.length > 0 && visibleRowIndices[0] < 0)
				    visibleRowIndices = new int[0];
            } else {
                rebuild();
                visibleRowIndices = new int[1];
                visibleRowIndices[0] = 0;
            }
        }
        fireRowsInserted(parent, nodes, indices, visibleRowIndices); // NOTE: outside the synchronized block
    }

    // Fills the lists of removed row states and removed visible nodes and returns the state of the removed root node
    private RowState detachSubtree(IlvHierarchyNode rowNode, List rowStateList, List removablePlainRows) {
        // Removes every state in rowNode's loaded subtree in preorder, so the first collected
        // state belongs to rowNode and visible nodes are collected in display order.
        rowStateList.clear();
        removablePlainRows.clear();

        for (Iterator nodes = new RowStateIterator(rowNode); nodes.hasNext(); ) {
            IlvHierarchyNode t = (IlvHierarchyNode) nodes.next();
            RowState state = (RowState)rowStates.remove(t);
            rowStateList.add(state);
            if (RowState.getIndex(state) >= 0) {
                removablePlainRows.add(RowState.getNode(state));
            }
        }

        // A node without a state yields a null root state, and nothing else changes.
        RowState rootState = (rowStateList.size() > 0) ? (RowState) rowStateList.get(0) : null;
        RowState parentState = null;
        if (rootState != null && RowState.getParentNode(rootState) != null) {
            parentState = getRowState(RowState.getParentNode(rootState));
            // Keeps the parent's child list aligned with the model, which no longer has the node.
            RowState.getChildren(parentState).remove(rowNode);
        }

        // The visible rows of a visible subtree form one block starting at the root's index.
        if (removablePlainRows.size() > 0)
            removeVisibleRows(removablePlainRows.size(), RowState.getIndex(rootState));
        if (parentState != null) {
            // Unless the mode is PRESERVE_NEW_PARENT, a parent left with no loaded children is
            // marked collapsed, so a later insertion under it stays hidden unless forced.
            if ((newParentExpandMode != PRESERVE_NEW_PARENT) &&
				(RowState.getChildren(parentState) == null || RowState.getChildren(parentState).size() == 0))
                RowState.setExpanded(parentState,false);
            // May free the parent's and ancestors' states once they carry nothing.
            parentState.releaseUpward();
        }
        return rootState;
    }

    public void rowsRemoved(IlvHierarchyNode parent, IlvHierarchyNode[] nodes, int[] indices) {
        int[] visibleRowIndices;
        int[] rowCounts;
        synchronized (this) {
            if (parent != null) {
                visibleRowIndices = new int[nodes.length];
                rowCounts = new int[nodes.length];
                // Detaching from last to first keeps each recorded index matching the layout
                // before the call, because later siblings lie below earlier ones. Siblings at rows
                // 4 and 7 are reported as 4 and 7; removing row 4's block first would move the
                // other one up.
                for (int i = nodes.length-1; i >= 0; i--) {
                    IlvHierarchyNode node = nodes[i];
                    ArrayList ignore = new ArrayList(), removablePlainRows = new ArrayList();
                    RowState rootState = detachSubtree(node, ignore, removablePlainRows);
                    // Old index of the removed root, or -1 if it was hidden; rowCounts holds how
                    // many visible rows went with it.
                    visibleRowIndices[i] = getStateIndex(rootState);
                    rowCounts[i] = removablePlainRows.size();
                }
            } else {
                visibleRowIndices = new int[1];
                rowCounts = new int[1];
                rowCounts[0] = visibleRowIndices[0] = 0;
                // The whole visible list is reported as removed from row 0, counted before the
                // rebuild replaces it.
                rowCounts[0] = getVisibleRowCount();
                rebuild();
            }
        }
        fireRowsRemoved(parent, nodes, indices, visibleRowIndices, rowCounts); // NOTE: outside the synchronized block
    }

    public void rowMoved(IlvHierarchyNode row, IlvHierarchyNode oldParent, int oldIndex, IlvHierarchyNode newParent, int insertionIndex) {
        // Checked before taking the lock; a missing model counts as a non-member.
        if (ganttModel == null || !ganttModel.contains(row)) {
            throw new IllegalArgumentException("Not a member of data model: " + row);
        }

        IlvHierarchyNode[] oldSubtree;
        IlvRowRange oldUpdate;
        IlvHierarchyNode[] newUpdateSubtree;
        IlvRowRange newUpdate;
        synchronized (this) {
            // Get the update range on the old location
            int oldTop;
            {
                // This local list shadows the rowStates field only inside this block;
                // detachSubtree still updates the field.
                List rowStates = new ArrayList();
                List ignore = new ArrayList();
                RowState state = detachSubtree(row, rowStates, ignore);
                // oldSubtree holds the removed visible rows in display order, and its length fixes
                // the old update range.
                oldSubtree = new IlvHierarchyNode[ignore.size()];
                ignore.toArray(oldSubtree);
                oldTop = getStateIndex(state);
                // A row at 5 with two visible descendants gives the range 5 to 7; a hidden row
                // gives an empty range.
                if (oldTop < 0)
                    oldUpdate = new IlvRowRange(); // Empty range
                else
                    oldUpdate = new IlvRowRange(oldTop, oldTop+oldSubtree.length-1);
            }
            // Update the new location
            {
                // The model already reflects the move, so a new parent with a single child has
                // just received this row as its first and may be forced open.
                int top = insertRowIfVisible(newParent, row, insertionIndex, ganttModel.getChildCount(newParent) == 1);
                if (top < 0) {
                    newUpdateSubtree = new IlvHierarchyNode[0];
                    newUpdate = new IlvRowRange();
                } else {
                    // Detaching discarded the subtree's states, so the row comes back collapsed;
                    // each parent of the formerly visible descendants is expanded again once, in
                    // preorder, so a parent's state exists before its children are expanded.
                    if (moveExpandMode == PRESERVE_MOVE && oldTop >= 0) {
                        newUpdateSubtree = oldSubtree;
                        // Three old visible rows placed at 7 give the range 7 to 9.
                        newUpdate = new IlvRowRange(top, top + newUpdateSubtree.length - 1);
                        HashSet parentsWithoutChildInserted = new HashSet();
                        for (int i = 1; i < newUpdateSubtree.length; i++) {
                            IlvHierarchyNode parent = ganttModel.getParent(newUpdateSubtree[i]);
                            if (parent != null && !parentsWithoutChildInserted.contains(parent)) {
                                // Force expand
                                expandRow(parent);
                                parentsWithoutChildInserted.add(parent);
                            }
                        }
                    } else { // Only the moved row is shown
                        newUpdateSubtree = new IlvHierarchyNode[1];
                        newUpdateSubtree[0] = row;
                        // Only the row itself is reported, even if it has children.
                        newUpdate = new IlvRowRange(top, top);
                    }
                }
            }
        }
        fireRowMoved(row, oldParent, oldIndex, oldSubtree, oldUpdate, newParent, insertionIndex, newUpdateSubtree, newUpdate); // NOTE: outside the synchronized block
    }

    /**
     * Makes row visible and expanded, first expanding hidden or collapsed ancestors, and reports
     * the expanded nodes top-down together with the rows that appeared.
     */
    public void rowExpanded(IlvHierarchyNode row) {
        if (ganttModel==null ||! ganttModel.contains(row)) {
            throw new IllegalArgumentException("Not a member of data model: " + row);
        }
        LinkedList expandedRows;
        List visibleRows;
        int firstInsertedRowIndex;
        synchronized (this) {
            // A childless row, or one already expanded and visible, returns without an event.
            if (!IlvGanttModelUtil.hasChildren(ganttModel,row))
				return;

            boolean visible = isVisibleRow(row);
            boolean expanded = isExpandedRow(row);

            if (expanded && visible)
				return;

            expandedRows = new LinkedList();

            if (!visible) {
                // Expand to make rows visible
                IlvHierarchyNode node = row;
                // Walks up until a visible ancestor is reached; that ancestor is included when
                // collapsed, since it must be opened too. Prepending leaves the list ordered from
                // the highest ancestor down.
                do {
                    node = ganttModel.getParent(node);
                    if (node != null && !isExpandedRow(node))
						// Expand in the correct order
						expandedRows.add(0, node);
                } while (node != null && !isVisibleRow(node));

                // Top-down order is needed: expandRow inserts after the node's own row, which
                // exists only once its parent has been expanded.
                for (Iterator ex = expandedRows.iterator(); ex.hasNext(); ) {
				    IlvHierarchyNode e = (IlvHierarchyNode) ex.next();
				    expandRow(e);
				}
            }
            if (!expanded) {
                expandedRows.add(row);
                expandRow(row);
            }

            // The new rows start at the 1st node in expandedRows
            visibleRows = new ArrayList();
            // All newly shown rows sit below the first expanded node, so its visible descendants
            // are exactly the inserted rows; the local list here shadows the visibleRows field.
            IlvHierarchyNode firstExpandedRow = (IlvHierarchyNode) expandedRows.getFirst();
            for (Iterator children = new VisibleChildrenIterator(firstExpandedRow); children.hasNext(); )
                visibleRows.add(children.next());
            // Index of the first inserted row, directly below the first expanded node.
            firstInsertedRowIndex = indexOfRow((IlvHierarchyNode) visibleRows.get(0));
        }
        fireRowExpanded(expandedRows, visibleRows, firstInsertedRowIndex); // NOTE: outside the synchronized block
    }

    public void rowCollapsed(IlvHierarchyNode task) {
        if (ganttModel==null ||! ganttModel.contains(task)) {
            throw new IllegalArgumentException("Not a member of data model: " + task);
        }

        List collapsedRows;
        synchronized (this) {
            // Hidden or already collapsed rows give no event.
            if (!isVisibleRow(task) || !isExpandedRow(task))
				return;

            // The rows that were hidden, in display order.
            collapsedRows = collapseRow(task);
        }
        fireRowCollapsed(task, collapsedRows); // NOTE: Outside the synchronized block
    }

    /**
     * Each fire method does nothing without a configuration.
     */
    private void fireModelChanged(GanttModelChangedEvent e) {
        if (configuration == null)
			return;
        configuration.getVerticalDisplayController().fireGanttModelChanged(e);
    }

    private void fireRowsInserted(IlvHierarchyNode parent, IlvHierarchyNode[] nodes, int[] indices, int[] visibleRowIndices) {
        if (configuration == null)
			return;
        IlvVerticalDisplayController dc = configuration.getVerticalDisplayController();
        IlvHierarchyNode[] insertedVisibleNodes;
        // An empty index array means none of the inserted nodes is visible.
        if (visibleRowIndices.length == 0)
			insertedVisibleNodes = new IlvHierarchyNode[0];
        else
            insertedVisibleNodes = nodes;

        RowsInsertedEvent ev = new RowsInsertedEvent(configuration, parent, nodes, indices, insertedVisibleNodes, visibleRowIndices);
        dc.fireNodesInserted(ev);
    }

    private void fireRowsRemoved(IlvHierarchyNode parent, IlvHierarchyNode[] nodes, int[] indices, int[] visibleRowIndices, int[] numberOfDescendants) {
        if (configuration == null)
			return;
        IlvVerticalDisplayController dc = configuration.getVerticalDisplayController();
        dc.fireNodesRemoved(new RowsRemovedEvent(configuration, parent, nodes, indices, visibleRowIndices, numberOfDescendants));
    }

    private void fireRowMoved(IlvHierarchyNode row, IlvHierarchyNode oldParent, int oldIndex, IlvHierarchyNode[] oldNodes, IlvRowRange oldIndexRange, IlvHierarchyNode newParent, int newIndex, IlvHierarchyNode[] newNodes, IlvRowRange newIndexRange) {
        if (configuration == null)
			return;
        IlvVerticalDisplayController dc = configuration.getVerticalDisplayController();
        dc.fireNodeMoved(new RowMovedEvent(configuration, row, oldParent, oldIndex, oldNodes, oldIndexRange, newParent, newIndex, newNodes, newIndexRange));
    }

    private void fireRowExpanded(List expandedRows, List children, int firstChildIndex) {
        if (configuration == null)
			return;
        IlvVerticalDisplayController dc = configuration.getVerticalDisplayController();
        IlvHierarchyNode[] expandedNodes = new IlvHierarchyNode[expandedRows.size()];
        expandedRows.toArray(expandedNodes); // Correct order
        int cnt = children.size();
        // No event is fired when no rows became visible.
        if (cnt <= 0)
			return;
        IlvHierarchyNode[] insertedNodes = new IlvHierarchyNode[cnt];
        children.toArray(insertedNodes);
        RowExpandedEvent ev = new RowExpandedEvent(configuration, expandedNodes, insertedNodes, firstChildIndex);
        dc.fireNodeExpanded(ev);
    }

    private void fireRowCollapsed(IlvHierarchyNode node, List collapsedNodes) {
        if (configuration == null)
			return;
        IlvVerticalDisplayController dc = configuration.getVerticalDisplayController();
        int cnt = collapsedNodes.size();
        if (cnt <= 0)
			return;
        IlvHierarchyNode[] removedNodes = new IlvHierarchyNode[cnt];
        collapsedNodes.toArray(removedNodes);
        // Collapsing leaves the node's own index unchanged, so the hidden block began right after
        // it.
        int firstRemovedRowIndex = indexOfRow(node)+1;
        RowCollapsedEvent ev = new RowCollapsedEvent(configuration, node, removedNodes, firstRemovedRowIndex);
        dc.fireNodeCollapsed(ev);
    }

    /**
     * Static accessors through which the inner RowState reaches the master's model, state map and
     * state lookup.
     */
    static IlvGanttModel modelOf(IlvRowExpansionMaster master) {
        return master.ganttModel;
    }

    static HashMap rowStatesOf(IlvRowExpansionMaster master) {
        return master.rowStates;
    }

    static RowState rowStateOf(IlvRowExpansionMaster master, IlvHierarchyNode node) {
        return master.getRowState(node);
    }

}
