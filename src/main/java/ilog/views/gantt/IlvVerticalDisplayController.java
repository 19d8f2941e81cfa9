package ilog.views.gantt;

import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.VerticalExpansionListener;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.util.event.IlvEventDemultiplexer;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvPreorderIterator;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Controls the vertical layout, expansion and scrolling of activity or
 * resource rows.
 */

public class IlvVerticalDisplayController {

	/**
	 * Specifies that this display controller manages vertical expansion of
	 * rows representing activities
	 */
	public static final int ACTIVITY_ROWS = 0;
	/**
	 * Specifies that this display controller manages vertical expansion of rows representing resources
	 */
	public static final int RESOURCE_ROWS = 1;

	/**
	 * Initial row height given to every controller; it is the divisor in getRowAtPosition.
	 */
	public static final int DEFAULT_ROW_HEIGHT = 20;

	private int rowType;
	private int rowHeight;
	private IlvGanttConfiguration ganttConfiguration;
	private DataModelAdapter dataModelAdapter;
	private IlvEventDemultiplexer eventDemultiplexer;
	private IlvVerticalExpansionMaster expansionMaster;
	private IlvEventListenerCollection expandableListeners;
	private IlvEventListenerCollection expansionListeners;
	private IlvVerticalScrollController scrollController;

	/**
	 * Creates a new vertical display controller that will control either
	 * activity rows or resource rows, depending on the argument
	 * 
	 * @see IlvVerticalDisplayController#ACTIVITY_ROWS
	 * @see IlvVerticalDisplayController#RESOURCE_ROWS
	 */
	public IlvVerticalDisplayController(int rowType) {
		// Any value other than the two constants throws before any field is set.
		if (rowType == ACTIVITY_ROWS)
			dataModelAdapter = new ActivityAdapter();
		else if (rowType == RESOURCE_ROWS)
			dataModelAdapter = new ResourceAdapter();
		else
			throw new IllegalArgumentException("Invalid row type: " + rowType);
		this.rowType = rowType;
		this.rowHeight = DEFAULT_ROW_HEIGHT;
		this.eventDemultiplexer = new IlvEventDemultiplexer(this);
		this.expandableListeners = new IlvEventListenerList();
		this.expansionListeners = new IlvEventListenerList();
		this.scrollController = new IlvVerticalScrollController();
	}

	/**
	 * Returns the type of this display controller.
	 * 
	 * @see IlvVerticalDisplayController#ACTIVITY_ROWS
	 * @see IlvVerticalDisplayController#RESOURCE_ROWS 
	 */
	public int getRowType() {
		return rowType;
	}

	// ---------------------------------------------------------------
	// row model
	// ---------------------------------------------------------------

	/**
	 * Returns the Gantt configuration used to fetch resources or activities
	 * displayed by this controller.
	 */
	public IlvGanttConfiguration getGanttConfiguration() {
		return ganttConfiguration;
	}

	/**
	 * Sets the Gantt configuration used to fetch resources or activities
	 * displayed by this controller.
	 */
	protected void setGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
		// Passing the current configuration does nothing, so listeners are never registered twice.
		if (ganttConfiguration == this.ganttConfiguration)
			return;
		// Unsubscribing must happen before the field is replaced. The adapters read the
		// configuration through ganttConfigurationOf, so they need the old one here.
		if (this.ganttConfiguration != null) {
			this.ganttConfiguration.removeListener(eventDemultiplexer);
			dataModelAdapter.unsubscribeToDataModelEvents();
		}
		this.ganttConfiguration = ganttConfiguration;
		// Subscribing comes after the assignment for the same reason: the adapters register with
		// whatever the field now holds.
		if (this.ganttConfiguration != null) {
			// The Class object is looked up once and cached in a static field. A failed lookup
			// surfaces as NoClassDefFoundError.
			ganttConfiguration.addListener(eventDemultiplexer, ganttModelChangedEventClass == null ? ganttModelChangedEventClass = classForName("ilog.views.gantt.event.GanttModelChangedEvent") : ganttModelChangedEventClass);
			dataModelAdapter.subscribeToDataModelEvents();
		}
	}

	/**
	 * Returns the model from which this controller obtains resources or
	 * activities.
	 */
	private final IlvGanttModel getGanttModel() {
		return ganttConfiguration == null ? null : ganttConfiguration.getGanttModel();
	}

	/**
	 * Returns the root resource or activity displayed by this controller
	 */
	public IlvHierarchyNode getRootDataNode() {
		IlvGanttModel gm = getGanttModel();
		if (gm == null)
			return null;
		return dataModelAdapter.getRootNode(gm);
	}

	/**
	 * Returns the root visible resource or activity
	 */
	public IlvHierarchyNode getRootNode() {
		// Without an expansion master, row queries answer null, -1, 0 or false.
		return expansionMaster == null ? null : expansionMaster.getRootVisibleRow();
	}

	/**
	 * Returns the node corresponding to the current visible row
	 */
	public IlvHierarchyNode getNodeForRow(int row) {
		if (expansionMaster == null)
			return null;
		return expansionMaster.getRow(row);
	}
	
	/**
	 * Returns the row for the specified node in the expansion master
	 */
	public int getRowForNode(IlvHierarchyNode node) {
		return expansionMaster == null ? -1 : expansionMaster.getRowIndex(node);
	}

	/**
	 * Returns the number of currently visible rows, i.e. the number of rows
	 * that this controller's master is managing
	 */
	public int getRowCount() {
		return expansionMaster == null ? 0 : expansionMaster.getRowCount();
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		// An unchanged height sends no event.
		if (rowHeight == this.rowHeight)
			return;
		int oldHeight = this.rowHeight;
		this.rowHeight = rowHeight;
		notifyRowHeightChanged(oldHeight);
	}
	
	/**
	 * Returns the row for the specified vertical position or -1 if out of range
	 */
	public int getRowAtPosition(int y) {
		// rowHeight must not be zero, or this throws ArithmeticException; setRowHeight does not
		// check it. With a height of 20, y = 45 gives row 2.
		int row = y / getRowHeight();
		if (row < 0)
			return -1;
		return row >= getRowCount() ? -1 : row;
	}
	
	/**
	 * Same as getRowAtPosition(int y) except the position is relative to the display instead
	 * of the total space used by all the rows
	 */
	public int getDisplayedRowAtPosition(int y) {
		// y is converted to a position in the full row space. With scroll position 100 and y = 30,
		// this looks up 130, which is row 6.
		return getRowAtPosition(y + getPosition());
	}
	
	public IlvHierarchyNode getNodeAtPosition(int y) {
		int row = getRowAtPosition(y);
		return row < 0 ? null : getNodeForRow(row);
	}

	public IlvHierarchyNode getDisplayedNodeAtPosition(int y) {
		return getNodeAtPosition(y + getPosition());
	}

	/**
	 * Returns the vertical span for the specified row or null if the row is not currently visible
	 */
	public Rectangle getRowBounds(int row) {
		if (row < 0 || row >= getRowCount())
			return null;
		int rowHeight = getRowHeight();
		// Only the vertical span is meaningful; x and width are always 0. Row 3 at height 20 gives
		// y = 60, height 20.
		return new Rectangle(0, row * rowHeight, 0, rowHeight);
	}
	
	/**
	 * Returns the vertical span of the specified node
	 */
	public Rectangle getNodeBounds(IlvHierarchyNode node) {
		int row = getRowForNode(node);
		return getRowBounds(row);
	}
	


	public boolean isExpanded(IlvHierarchyNode node) {
		return expansionMaster == null ? false : expansionMaster.isExpanded(node);
	}

	public boolean isVisible(IlvHierarchyNode node) {
		return expansionMaster == null ? false : expansionMaster.isVisible(node);
	}

	/**
	 * Returns an iterator over the given node and the nodes below it that are
	 * currently visible
	 */
	public Iterator visibleNodesIterator(IlvHierarchyNode parent) {
		return new VisibleNodeIterator(parent);
	}

	/**
	 * Tries to make the specified node visible by expanding its parent
	 */
	public void makeVisible(IlvHierarchyNode node) {
		// A Gantt configuration must be set, or getGanttModel returns null and this throws. Only
		// the direct parent is expanded here.
		IlvHierarchyNode parent = getGanttModel().getParent(node);
		if (parent != null)
			expandNode(parent);
	}

	/**
	 * Asks the expansion master, if any, to expand the specified node
	 */
	public void expandNode(IlvHierarchyNode node) {
		// Without an expansion master, the request is dropped and no listener hears of it.
		notifyRowExpanded(node);
	}

	/**
	 * Asks the expansion master, if any, to collapse the specified node
	 */
	public void collapseNode(IlvHierarchyNode node) {
		notifyRowCollapsed(node);
	}
	
	// ---------------------------------------------------------------
	// listeners
	// ---------------------------------------------------------------
	
	public synchronized void addExpandable(IlvVerticalExpandable expandable) {
		IlvGanttConfiguration config = getGanttConfiguration();
		// The check comes first, so a failed call leaves nothing registered.
		if (config == null)
			throw new IllegalStateException(this + " must be part of a Gantt configuration");
		expandableListeners.addListener(expandable);
		expandable.setExpandableGanttConfigurationImpl(config);
	}

	public synchronized void removeExpandable(IlvVerticalExpandable expandable) {
		// Only a registered expandable has its configuration cleared.
		if (expandableListeners.contains(expandable)) {
			expandableListeners.removeListener(expandable);
			expandable.setExpandableGanttConfigurationImpl(null);
		}
	}

	/**
	 * Sets the master that will manage node expansion for this display controller
	 */
	public void setVerticalExpansionMaster(IlvVerticalExpansionMaster master) {
		IlvGanttConfiguration config = getGanttConfiguration();
		// A configuration is required even when clearing the master or passing the current one.
		if (config == null)
			throw new IllegalStateException(this + " must be part of a Gantt configuration");
		if (master == expansionMaster)
			return;
		// The old master is detached before the new one is attached, so two masters are never
		// bound at once.
		if (expansionMaster != null)
			expansionMaster.setExpansionMasterGanttConfigurationImpl(null);
		expansionMaster = master;
		if (expansionMaster != null)
			expansionMaster.setExpansionMasterGanttConfigurationImpl(config);
	}
	
	/**
	 * Registers a listener that will be notified of row expansion changes
	 */
	public void addExpansionListener(VerticalExpansionListener listener) {
		expansionListeners.addListener(listener);
	}
	
	public void removeExpansionListener(VerticalExpansionListener listener) {
		expansionListeners.removeListener(listener);
	}

	// ---------------------------------------------------------------
	// scroll support
	// ---------------------------------------------------------------
	
	/**
	 * Returns the highest vertical position
	 */
	public int getMaxPosition() {
		return scrollController.getMaxVerticalPosition();
	}

	public void setMaxPosition(int newMax) {
		scrollController.setMaxVerticalPosition(newMax);
	}

	public int getPosition() {
		return scrollController.getVerticalPosition();
	}

	public void setPosition(int newPos) {
		scrollController.setVerticalPosition(newPos);
	}

	/**
	 * Returns the vertical height of the display managed by this controller
	 */
	public int getExtent() {
		return scrollController.getVerticalExtent();
	}

	/**
	 * Sets the vertical height of the display managed by this controller
	 */
	public void setExtent(int newExtent) {
		scrollController.setVerticalExtent(newExtent);
	}

	public void addScrollable(IlvVerticalScrollable scrollable) {
		scrollController.addVerticalScrollable(scrollable);
	}

	public void removeScrollable(IlvVerticalScrollable scrollable) {
		scrollController.removeVerticalScrollable(scrollable);
	}

	/**
	 * Registers a scroll listener that will be notified of scroll changes,
	 * i.e. position and/or extent changes
	 */
	public void addScrollListener(VerticalScrollListener l) {
		scrollController.addVerticalScrollListener(l);
	}

	/**
	 * Unregisters a scroll listener
	 */
	public void removeScrollListener(VerticalScrollListener l) {
		scrollController.removeVerticalScrollListener(l);
	}

	/**
	 * Makes a resource or activity visible by scrolling the view
	 * position if necessary
	 */
	public void makeDisplayed(IlvHierarchyNode node) {
		makeVisible(node);
		// The parent is expanded first, so that the node has a row and getNodeBounds does not
		// return null.
		scrollBoundsToDisplay(getNodeBounds(node));
	}
	
	/**
	 * Scrolls the view by the minimum offset necessary to make the
	 * specified vertical span visible
	 */
	public void scrollBoundsToDisplay(Rectangle r) {
		if (r == null)
			return;
		// The view is scrolled by as little as possible. For pos 100 and extent 200 (end 300), a
		// span at y 280 with height 40 ends at 320, so pos becomes 120. A span taller than the
		// view is aligned by its top edge.
		int pos = getPosition(), extent = getExtent();
		int end = pos + extent, r_end = r.y + r.height;
		if (pos <= r.y) {
			if (end >= r_end)
				return; // visible
			if (extent >= r.height)
				pos = r_end - extent;
			else
				pos = r.y;
		} else {
			// The span starts above the view. If it also reaches the view's bottom, the view lies
			// wholly inside it and nothing scrolls. Otherwise its top is aligned if it fits, else
			// its bottom.
			if (end <= r_end)
				return; // visible
			if (extent >= r.height)
				pos = r.y;
			else
				pos = r_end - extent;
		}
		setPosition(pos);
	}
	
	// ---------------------------------------------------------------
	// events
	// ---------------------------------------------------------------

	public void inform(GanttModelChangedEvent event) {
		// Events for which isChangedEvent is false are ignored.
		if (event.isChangedEvent())
			dispatchGanttModelChanged(event);
	}

	private void dispatchGanttModelChanged(GanttModelChangedEvent event) {
		// When a master exists, it alone receives the event; expandables hear of it only if the
		// master passes it on.
		if (expansionMaster != null)
			expansionMaster.ganttModelChanged(event);
		else
			fireGanttModelChanged(event);
	}

	/*
	 * Dispatches a node inserted event to the expansion master, if any.
	 */
	private void notifyRowInserted(IlvHierarchyNode node) {
		notifyRowsInserted(null, new IlvHierarchyNode[] { node }, new int[] { 0 });
	}

	private void notifyRowRemoved(IlvHierarchyNode node) {
		notifyRowsRemoved(null, new IlvHierarchyNode[] { node }, new int[] { 0 });
	}

	private void notifyRowsInserted(IlvHierarchyNode parent, IlvHierarchyNode[] nodes, int[] indices) {
		if (expansionMaster != null)
			expansionMaster.rowsInserted(parent, nodes, indices);
	}

	private void notifyRowsRemoved(IlvHierarchyNode parent, IlvHierarchyNode[] nodes, int[] indices) {
		if (expansionMaster != null)
			expansionMaster.rowsRemoved(parent, nodes, indices);
	}

	private void notifyRowMoved(IlvHierarchyNode node, IlvHierarchyNode oldParent, int oldIndex,
			IlvHierarchyNode newParent, int newIndex) {
		if (expansionMaster != null)
			expansionMaster.rowMoved(node, oldParent, oldIndex, newParent, newIndex);
	}

	private void notifyRowExpanded(IlvHierarchyNode node) {
		if (expansionMaster != null)
			expansionMaster.rowExpanded(node);
	}

	private void notifyRowCollapsed(IlvHierarchyNode node) {
		if (expansionMaster != null)
			expansionMaster.rowCollapsed(node);
	}

	/**
	 * Sends a nodes changed event to all the interested models
	 */
	public void fireGanttModelChanged(GanttModelChangedEvent event) {
		// Only expandables receive this event; expansion listeners never do.
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).ganttModelChanged(event);
	}

	/**
	 * Sends a nodes inserted event to all the interested models
	 */
	public void fireNodesInserted(RowsInsertedEvent event) {
		// In every fire method, expandables are notified before expansion listeners.
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).rowsInserted(event);
		for (Iterator iterator = expansionListeners.getListeners(); iterator.hasNext();)
			((VerticalExpansionListener) iterator.next()).rowsInserted(event);
	}

	/**
	 * Sends a nodes removed event to all the interested models
	 */
	public void fireNodesRemoved(RowsRemovedEvent event) {
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).rowsRemoved(event);
		for (Iterator iterator = expansionListeners.getListeners(); iterator.hasNext();)
			((VerticalExpansionListener) iterator.next()).rowsRemoved(event);
	}

	/**
	 * Sends a node moved event to all the interested models
	 */
	public void fireNodeMoved(RowMovedEvent event) {
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).rowMoved(event);
		for (Iterator iterator = expansionListeners.getListeners(); iterator.hasNext();)
			((VerticalExpansionListener) iterator.next()).rowMoved(event);
	}

	/**
	 * Sends a node expanded event to all the interested models
	 */
	public void fireNodeExpanded(RowExpandedEvent event) {
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).rowExpanded(event);
		for (Iterator iterator = expansionListeners.getListeners(); iterator.hasNext();)
			((VerticalExpansionListener) iterator.next()).rowExpanded(event);
	}

	/**
	 * Sends a node collapsed event to all the interested models
	 */
	public void fireNodeCollapsed(RowCollapsedEvent event) {
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).rowCollapsed(event);
		for (Iterator iterator = expansionListeners.getListeners(); iterator.hasNext();)
			((VerticalExpansionListener) iterator.next()).rowCollapsed(event);
	}

	/**
	 * Sends a row height changed event to all the interested models
	 */
	private void notifyRowHeightChanged(int oldHeight) {
		IlvGanttConfiguration ganttConfiguration = getGanttConfiguration();
		// The event's source is the configuration, so without one the height still changes but
		// nobody is told.
		if (ganttConfiguration == null)
			return;
		RowHeightChangedEvent e = new RowHeightChangedEvent(ganttConfiguration, oldHeight, getRowHeight());
		for (Iterator iterator = expandableListeners.getListeners(); iterator.hasNext();)
			((IlvVerticalExpandable) iterator.next()).rowHeightChanged(e);
		for (Iterator iterator = expansionListeners.getListeners(); iterator.hasNext();)
			((VerticalExpansionListener) iterator.next()).rowHeightChanged(e);
	}

	// ---------------------------------------------------------------
	// data model-specific behavior
	// ---------------------------------------------------------------

	/**
	 * Gets appropriate row model data
	 */
	abstract class DataModelAdapter {

		/**
		 * Each adapter has its own demultiplexer. The adapter's removeListener therefore removes
		 * only the adapter's registrations, not the controller's.
		 */
		protected IlvEventDemultiplexer _adapterDemux;

		protected DataModelAdapter() {
			_adapterDemux = new IlvEventDemultiplexer(this);
		}

		protected abstract IlvHierarchyNode getRootNode(IlvGanttModel model);

		protected abstract void subscribeToDataModelEvents();

		protected abstract void unsubscribeToDataModelEvents();
	}

	public class ActivityAdapter extends DataModelAdapter {
		ActivityAdapter() {
		}

		protected IlvHierarchyNode getRootNode(IlvGanttModel model) {
			return model.getRootActivity();
		}

		protected void subscribeToDataModelEvents() {
			// Called only after setGanttConfigurationImpl has stored a non-null configuration. The
			// adapter subscribes to the insert, remove and move events of activities.
			ganttConfigurationOf(IlvVerticalDisplayController.this).addListener(_adapterDemux, activitiesInsertedEventClass == null ? activitiesInsertedEventClass = classForName("ilog.views.gantt.event.ActivitiesInsertedEvent") : activitiesInsertedEventClass);
			ganttConfigurationOf(IlvVerticalDisplayController.this).addListener(_adapterDemux, activitiesRemovedEventClass == null ? activitiesRemovedEventClass = classForName("ilog.views.gantt.event.ActivitiesRemovedEvent") : activitiesRemovedEventClass);
			ganttConfigurationOf(IlvVerticalDisplayController.this).addListener(_adapterDemux, activityMovedEventClass == null ? activityMovedEventClass = classForName("ilog.views.gantt.event.ActivityMovedEvent") : activityMovedEventClass);
		}

		protected void unsubscribeToDataModelEvents() {
			// Reads the configuration at call time, so it must run while the old configuration is
			// still stored.
			ganttConfigurationOf(IlvVerticalDisplayController.this).removeListener(_adapterDemux);
		}
		
		public void inform(ActivitiesInsertedEvent e) {
			insertRows(IlvVerticalDisplayController.this, e.getActivity(), e.getChildNodes(), e.getChildIndices());
		}

		public void inform(ActivitiesRemovedEvent e) {
			removeRows(IlvVerticalDisplayController.this, e.getActivity(), e.getChildNodes(), e.getChildIndices());
		}

		public void inform(ActivityMovedEvent e) {
			moveRow(IlvVerticalDisplayController.this, e.getActivity(), e.getOldParent(), e.getOldIndex(),
					e.getNewParent(), e.getNewIndex());
		}

	}

	public class ResourceAdapter extends DataModelAdapter {
		ResourceAdapter() {
		}

		protected IlvHierarchyNode getRootNode(IlvGanttModel model) {
			return model.getRootResource();
		}

		protected void subscribeToDataModelEvents() {
			// Same subscription as for activities, for resource events.
			ganttConfigurationOf(IlvVerticalDisplayController.this).addListener(_adapterDemux, resourcesInsertedEventClass == null ? resourcesInsertedEventClass = classForName("ilog.views.gantt.event.ResourcesInsertedEvent") : resourcesInsertedEventClass);
			ganttConfigurationOf(IlvVerticalDisplayController.this).addListener(_adapterDemux, resourcesRemovedEventClass == null ? resourcesRemovedEventClass = classForName("ilog.views.gantt.event.ResourcesRemovedEvent") : resourcesRemovedEventClass);
			ganttConfigurationOf(IlvVerticalDisplayController.this).addListener(_adapterDemux, resourceMovedEventClass == null ? resourceMovedEventClass = classForName("ilog.views.gantt.event.ResourceMovedEvent") : resourceMovedEventClass);
		}

		protected void unsubscribeToDataModelEvents() {
			ganttConfigurationOf(IlvVerticalDisplayController.this).removeListener(_adapterDemux);
		}

		public void inform(ResourcesInsertedEvent e) {
			insertRows(IlvVerticalDisplayController.this, e.getResource(), e.getChildNodes(), e.getChildIndices());
		}

		public void inform(ResourcesRemovedEvent e) {
			removeRows(IlvVerticalDisplayController.this, e.getResource(), e.getChildNodes(), e.getChildIndices());
		}

		public void inform(ResourceMovedEvent e) {
			moveRow(IlvVerticalDisplayController.this, e.getResource(), e.getOldParent(), e.getOldIndex(), e
					.getNewParent(), e.getNewIndex());
		}
	}

	// ---------------------------------------------------------------
	// iterators
	// ---------------------------------------------------------------
	
	/**
	 * Iterates over all the visible nodes under a given node, where the
	 * "visible" criterion only depends on the display model's expansion state
	 */
	final class VisibleNodeIterator extends IlvPreorderIterator {
		VisibleNodeIterator(IlvHierarchyNode node) {
			super(node);
			if (!isVisible(node))
				initTraversalStack();
		}

		/**
		 * A collapsed node yields no children, which prunes its whole subtree from the traversal.
		 */
		protected Iterator getChildren(Object node) {
			IlvHierarchyNode n = (IlvHierarchyNode) node;
			return (isExpanded(n)) ? (IlvGanttModelUtil.childIterator(ganttModelOf(IlvVerticalDisplayController.this),
					n)) : IlvCollections.emptyIterator();
		}
	}
	
	// ---------------------------------------------------------------
	// cached event classes and accessors used by the inner classes
	// ---------------------------------------------------------------

	static Class ganttModelChangedEventClass;
	/**
	 * Each cache is filled lazily by the first subscribe call that needs it.
	 */
	static Class activitiesInsertedEventClass;
	static Class activitiesRemovedEventClass;
	static Class activityMovedEventClass;
	static Class resourcesInsertedEventClass;
	static Class resourcesRemovedEventClass;
	static Class resourceMovedEventClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit
	 * inside the conditional expressions above.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static IlvGanttModel ganttModelOf(IlvVerticalDisplayController instance) {
		return instance.getGanttModel();
	}

	static IlvGanttConfiguration ganttConfigurationOf(IlvVerticalDisplayController instance) {
		return instance.ganttConfiguration;
	}

	/**
	 * The insert, remove and move helpers forward to the private notify methods. Without an
	 * expansion master, the model event is dropped.
	 */
	static void insertRows(IlvVerticalDisplayController instance, IlvHierarchyNode parent, IlvHierarchyNode[] nodes,
			int[] indices) {
		instance.notifyRowsInserted(parent, nodes, indices);
	}

	static void removeRows(IlvVerticalDisplayController instance, IlvHierarchyNode parent, IlvHierarchyNode[] nodes,
			int[] indices) {
		instance.notifyRowsRemoved(parent, nodes, indices);
	}

	static void moveRow(IlvVerticalDisplayController instance, IlvHierarchyNode node, IlvHierarchyNode oldParent,
			int oldIndex, IlvHierarchyNode newParent, int newIndex) {
		instance.notifyRowMoved(node, oldParent, oldIndex, newParent, newIndex);
	}
}
