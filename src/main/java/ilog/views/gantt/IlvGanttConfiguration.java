package ilog.views.gantt;

import ilog.jlm.Jlm;
import ilog.views.IlvGraphic;
import ilog.views.IlvUtil;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VerticalExpansionListener;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTree;
import ilog.views.gantt.util.event.GenericEventListener;
import ilog.views.gantt.util.event.IlvEventService;
import ilog.views.gantt.util.event.IlvHashedEventService;
import ilog.views.shared.IlvLicenseCheck;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerSet;

import java.awt.Rectangle;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 * The <code>IlvGanttConfiguration</code> class represents a set of parameters in
 * a Gantt chart that may be shared between several Gantt components. Its purpose
 * is to contain those parameters that may be used within either the time axis
 * or the sheet component of the Gantt chart.
 * <p>
 * This class acts as a central event dispatcher within the gantt chart.
 * </p>
 * Things that are configured in the class are:
 * <ul>
 *  <li>The data model.</li>
 *  <li>The vertical display parameters.</li>
 *  <li>The time scrolling parameters.</li>
 *  <li>The row selection.</li>
 * </ul>
 * 
 * @see IlvGanttModel
 */
public class IlvGanttConfiguration
{
    /**
     * The constant used to represent the row type when only activities are shown
     * in the rows.
     * 
     * @see #getRowType()
     */
    public static final int ACTIVITY_ROWS = 0;

    /**
     * The constant used to represent the row type when only resources are shown
     * in the rows.
     * 
     * @see #getRowType()
     */
    public static final int RESOURCE_ROWS = 1;
    
    /** The default height of rows, in pixels. */
    public static final int DEFAULT_ROW_HEIGHT = 20;
        
    static {
        // This runs once, when the class is loaded, so it always precedes the key check in any
        // constructor.
        Jlm.registerPrettyName("JViews-Gantt-Chart", "JViews Gantt Chart");
    }

    /**
     * This stays null until setGanttModel is called. A configuration built with the one-argument
     * constructor has no model, and getGanttModel returns null.
     */
    private IlvGanttModel                ganttModel; // data model
    private IlvEventService              eventService;
    
    private IlvEventListenerCollection   ganttModelListeners;
    
    /**
     * These collections are fed only by the adapter. While no model is set, they receive no
     * events.
     */
    private IlvEventListenerCollection   activityHierarchyListeners;
    private IlvEventListenerCollection   activityListeners;
    private IlvEventListenerCollection   resourceHierarchyListeners;
    private IlvEventListenerCollection   resourceListeners;
    private IlvEventListenerCollection   constraintListeners;
    private IlvEventListenerCollection   reservationListeners;
    
    /**
     * This single adapter, created in initListeners, is the only listener this configuration
     * registers on the Gantt model.
     */
    private DataModelEventAdapter        dataModelAdapter;
    
    // The vertical display parameters of the chart.
    private IlvVerticalDisplayController verticalDisplayController;
    
    // The time axis parameters of the chart.
    // Contain, for instance, the minVisibleTime, maxVisibleTime, etc.
    private IlvTimeScrollController      timeScrollController;
    
    // The selection parameters of the chart.
    // Contains the selected rows, activities, resources, constraints and
    // reservations.
    private IlvRowSelectionManager       rowSelectionManager;
    
    // Reservation caching manager.
    private IlvCacheManager              cacheManager;
    
    /**
     * Creates an instance of IlvGanttConfiguration.
     * @param rowType the type of row that this Gantt configuration is using.
     * @see #getRowType()
     */
    public IlvGanttConfiguration(int rowType)
    {
        // Both checks run before the row type is validated, so an invalid row type is rejected
        // only after them. The minor version is divided as a float, so a minor version of 5
        // contributes 0.5 to the key version instead of being truncated away.
        Jlm.verifyKey("JViews-Gantt-Chart", IlvUtil.GetVersion()
                + IlvUtil.GetMinorVersion() / 10f);
        IlvLicenseCheck.Check(4);
        
        // The row type is checked before any controller is created with it. Only ACTIVITY_ROWS (0)
        // and RESOURCE_ROWS (1) pass, so a value such as 2 or -1 throws here.
        if (rowType != ACTIVITY_ROWS && rowType != RESOURCE_ROWS)
            throw new IllegalArgumentException("Invalid row type: "+rowType);
        
        // Listeners used to keep track of the code that is interested in 
        // knowing about changes to this object.
        initListeners();
        
        // Controllers for like vertical display, scrolling, ...
        initControllers(rowType);
    }
    
    /**
     * Creates an instance of IlvGanttConfiguration.
     * @param ganttModel the data model from which the gantt will render the
     *                   activities
     * @param rowType the type of row that this Gantt configuration is using.
     * @see #getRowType()
     */
    public IlvGanttConfiguration(IlvGanttModel ganttModel, int rowType)
    {
        // The delegating constructor must run first. setGanttModel needs dataModelAdapter from
        // initListeners and the cache manager from initControllers, and both are null until the
        // one-argument constructor completes.
        this(rowType);
        setGanttModel(ganttModel);
    }
    
    private void initListeners()
    {
        // Internal helper class for working with the Event framework
        eventService = new IlvHashedEventService();
        
        // Internal helper class. Sets listeners on the Gantt model and
        // redispatches the events to interested listeners.
        dataModelAdapter = new DataModelEventAdapter();
        
        // Listeners on gantt model property change
        ganttModelListeners = new IlvEventListenerSet();
        
        // Listeners on activity hierarchy events
        activityHierarchyListeners = new IlvEventListenerSet();
        
        // Listeners on activity events
        activityListeners = new IlvEventListenerSet();
        
        // Listeners on resource hierarchy events
        resourceHierarchyListeners = new IlvEventListenerSet();
        
        // Listeners on resource events
        resourceListeners = new IlvEventListenerSet();
        
        // Listeners on constraint events
        constraintListeners = new IlvEventListenerSet();
        
        // Listeners on reservation events
        reservationListeners = new IlvEventListenerSet();       
    }
    
    private void initControllers(int rowType)
    {
        // Contains the vertical display parameters of the chart.
        verticalDisplayController = new IlvVerticalDisplayController(rowType);
        verticalDisplayController.setGanttConfigurationImpl(this);
        // Every controller event is republished on eventService, so generic listeners registered
        // through addListener receive vertical, selection and time events alongside data-model
        // events. Listeners added through addVerticalExpansionListener and the similar methods go
        // to the controller directly, not through this forwarding.
        verticalDisplayController.addExpansionListener(
                new VerticalExpansionListener()
                {
                    public void rowsInserted(RowsInsertedEvent e)
                    {
                        // The event service is fetched through the enclosing instance each time an
                        // event arrives; it is not captured when the listener is built.
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void rowsRemoved(RowsRemovedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void rowMoved(RowMovedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void rowExpanded(RowExpandedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void rowCollapsed(RowCollapsedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void rowHeightChanged(RowHeightChangedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }
                });
        verticalDisplayController.addScrollListener(
                new VerticalScrollListener()
                {
                    public void verticalPositionChanged(VerticalScrollEvent evt)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(evt);
                    }

                    public void verticalExtentChanged(VerticalScrollEvent evt)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(evt);
                    }

                    public void maxVerticalPositionChanged(VerticalScrollEvent evt)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(evt);
                    }
                });
        
        // Contains the row selection parameters of the chart.
        // Contains the selected rows, activities, resources, constraints and
        // reservations.
        rowSelectionManager = new IlvRowSelectionManager(); 
        rowSelectionManager.setGanttConfiguration(this);
        // Table and sheet selection are kept in sync only for activity rows; with RESOURCE_ROWS
        // this synchronization is turned off.
        rowSelectionManager.setTableSheetSyncEnabled(rowType==ACTIVITY_ROWS);
        rowSelectionManager.addSelectionListener(new SelectionListener()
                {
                    public void selectionChanged(SelectionEvent evt)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(evt);
                    }
                });
        
        // Contains the time scrolling parameters of the chart.
        // Contains the minVisibleTime, maxVisibleTime, etc.
        timeScrollController = new IlvTimeScrollController();
        timeScrollController.addTimeScrollListener(new TimeScrollListener()
                {
                    public void visibleTimeChanged(VisibleTimeChangedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void visibleDurationChanged(VisibleDurationChangedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void minVisibleTimeChanged(TimeChangedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }

                    public void maxVisibleTimeChanged(TimeChangedEvent e)
                    {
                        getEventService(IlvGanttConfiguration.this).publish(e);
                    }
                });
        
        // Contains the caching strategy for the chart.
        cacheManager = new IlvCacheManager(); 
        // The cache manager is created last and is given only this configuration, not a model. It
        // first learns of a model through ganttModelChanged in setGanttModel.
        cacheManager.setGanttConfiguration(this);
    }
        
    /**
     * Returns the data model from which the gantt gets the activities to render.
     * @return the gantt model
     */
    public IlvGanttModel getGanttModel()
    {
        return ganttModel;
    }

    /**
     * Sets the data model that the gantt chart will use to render the
     * activities and their relation.
     * @param ganttModel the gantt model
     */
    public void setGanttModel(IlvGanttModel ganttModel)
    {
        // This is an identity comparison, not equals(). Passing the same instance again fires
        // nothing. Setting null on a configuration without a model is also a silent no-op, which
        // is the outcome when the two-argument constructor is given null.
        if (this.ganttModel == ganttModel)
            return; // Do nothing
        
        // The about-to-change event is built and delivered before anything is touched. If a
        // listener vetoes it, the old model, the adapter registrations and the cache manager all
        // stay as they were, and no post-change event follows.
        GanttModelChangedEvent evt = fireGanttModelAboutToChange(ganttModel);
        if (evt.isVetoed())
            return;
        
        // The shared adapter is detached from the old model before it is attached to the new one.
        // It is never registered on both at once, so events from a replaced model stop reaching
        // this configuration's listeners.
        if (this.ganttModel != null)
        {
            this.ganttModel.removeActivityHierarchyListener(dataModelAdapter);
            this.ganttModel.removeActivityListener(dataModelAdapter);
            this.ganttModel.removeResourceHierarchyListener(dataModelAdapter);
            this.ganttModel.removeResourceListener(dataModelAdapter);
            this.ganttModel.removeConstraintListener(dataModelAdapter);
            this.ganttModel.removeReservationListener(dataModelAdapter);
        }
        
        // The old value must be saved before the field is overwritten. fireGanttModelChanged pairs
        // this saved reference with the already-updated getGanttModel().
        IlvGanttModel oldValue = this.ganttModel;
        // The installed model is read back from the event, not taken from the argument. Whatever
        // getNewGanttModel() reports after every about-to-change listener has run is what gets
        // attached below.
        this.ganttModel = evt.getNewGanttModel();
        if (this.ganttModel != null)
        {
            this.ganttModel.addActivityHierarchyListener(dataModelAdapter);
            this.ganttModel.addActivityListener(dataModelAdapter);
            this.ganttModel.addResourceHierarchyListener(dataModelAdapter);
            this.ganttModel.addResourceListener(dataModelAdapter);
            this.ganttModel.addConstraintListener(dataModelAdapter);
            this.ganttModel.addReservationListener(dataModelAdapter);
        }
        
        // The cache manager is switched before the post-change event, so listeners of that event
        // already see the cache bound to the new model. It is also called when the new model is
        // null.
        getCacheManager().ganttModelChanged(this.ganttModel);
        
        fireGanttModelChanged(oldValue);
    }

    /**
     * Adds a listener that will be notified when the data model of this Gantt
     * configurations changes.
     * @param l the listener to add
     */
    public void addGanttModelListener(GanttModelListener l)
    {
        // Listeners added here receive both the vetoable about-to-change event and the post-change
        // event from setGanttModel.
        ganttModelListeners.addListener(l);
    }
    
    /**
     * Removes a listener that will be notified when the data model of this Gantt
     * configurations changes.
     * @param l the listener to remove
     */
    public void removeGanttModelListener(GanttModelListener l)
    {
        ganttModelListeners.removeListener(l);
    }
    
    /**
     * The generic event service is notified before the GanttModelListener set, and both receive
     * the same event instance. A veto recorded by any of them is therefore visible in the returned
     * event, which setGanttModel checks. The last argument is true here and false in
     * fireGanttModelChanged, which is how the two phases are distinguished.
     */
    protected GanttModelChangedEvent fireGanttModelAboutToChange(IlvGanttModel newModel)
    {
        GanttModelChangedEvent evt = 
            new GanttModelChangedEvent(this, getGanttModel(), newModel, true);
        eventService.publish(evt);

        for (Iterator i=ganttModelListeners.getListeners();i.hasNext();)
            ((GanttModelListener)i.next()).ganttModelChanged(evt);

        return evt;
    }

    /**
     * This is called after the field has been replaced, so the event pairs the caller-supplied old
     * model with the current one. Both phases reach GanttModelListener through the same
     * ganttModelChanged method, so listeners must tell them apart from the event itself.
     */
    protected void fireGanttModelChanged(IlvGanttModel oldGanttModel)
    {       
        GanttModelChangedEvent evt = 
            new GanttModelChangedEvent(this, oldGanttModel, getGanttModel(), false);
        eventService.publish(evt);

        for (Iterator i=ganttModelListeners.getListeners();i.hasNext();)
            ((GanttModelListener)i.next()).ganttModelChanged(evt);
    }

    /**
     * Returns the controller in charge of computing the vertical display parameters.
     * <p>
     * Some of the most commonly used methods for the vertical display controller
     * are accessible from the IlvGanttConfiguration as well, and it is in most
     * cases easier to call methods on IlvGanttConfiguration.
     * </p>
     * 
     * @return the vertical display controller
     * 
     * @see #getRowType()
     * @see #getRowHeight()
     * @see #setRowHeight(int)
     * @see #getVisibleRowCount()
     * @see #getVisibleRowBounds(int)
     * @see #getVisibleRowIndexAtPosition(int)
     * @see #getDisplayedRowIndexAtPosition(int)
     */
    public IlvVerticalDisplayController getVerticalDisplayController()
    {
        return verticalDisplayController;
    }
    
    /**
     * Returns the type of the rows in the gantt chart: ACTIVITY_ROWS if the
     * rows only represent activities, or RESOURCE_ROWS if the rows only 
     * represent resources.
     * @return the type of row of in this chart
     * 
     * @see #ACTIVITY_ROWS
     * @see #RESOURCE_ROWS
     */
    public int getRowType()
    {
        // The row type is fixed when the controller is created in the constructor; this class
        // offers no way to change it afterwards.
        return getVerticalDisplayController().getRowType();
    }
    
    /**
     * Returns the root node of the data model row tree. 
     * 
     * @return the root data model row of the chart
     */
    public IlvHierarchyNode getRootRow()
    {
        return getVerticalDisplayController().getRootDataNode();
    }
    
    /**
     * Returns <code>true</code> if <code>row</code> is marked as expanded.
     * 
     * @param row the row to examine
     * @return whether the row is marked as expanded
     * 
     * @see #expandRow(IlvHierarchyNode)
     * @see #collapseRow(IlvHierarchyNode)
     */
    public boolean isRowExpanded(IlvHierarchyNode row)
    {
        return getVerticalDisplayController().isExpanded(row);
    }

    /**
     * Marks a row as being expanded, meaning that the children rows
     * will be made visible by the controller if they are mapped
     * (if they have graphic objects representing them).
     * 
     * @param row the row to expand
     * @see #expandAllRows(IlvHierarchyNode)
     * @see #isRowExpanded(IlvHierarchyNode)
     * @see #collapseRow(IlvHierarchyNode)
     */
    public void expandRow(IlvHierarchyNode row)
    {
        getVerticalDisplayController().expandNode(row);
    }

    /**
     * Marks a row and its descendants as being expanded, meaning that the
     * children rows will be made visible by the controller if they are mapped
     * (if they have graphic objects representing them).
     * 
     * @param row the row to expand
     * @see #expandRow(IlvHierarchyNode)
     * @see #isRowExpanded(IlvHierarchyNode)
     * @see #collapseRow(IlvHierarchyNode)
     */
    public void expandAllRows(IlvHierarchyNode row)
    {
        // The pre-order traversal expands each parent before its descendants. The subtree is
        // walked in the Gantt model, so every descendant is marked expanded, not only those
        // currently visible.
        for (Iterator i = IlvGanttModelUtil.preorderIterator(getGanttModel(), row);i.hasNext();)
            expandRow((IlvHierarchyNode)i.next());
    }
    
    /**
     * Equivalent to expanding the root visible row, showing all children rows.
     * @see #expandAllRows(IlvHierarchyNode)
     */
    public void expandAllRows()
    {
        // When there is no root visible row, nothing is expanded rather than starting a traversal
        // from null.
        IlvHierarchyNode rootVisibleRow = getRootVisibleRow();
        if (rootVisibleRow != null)
            expandAllRows(rootVisibleRow);
    }

    /**
     * Marks a row as being collapsed, meaning that the children rows will
     * hidden by the controller.
     * 
     * @param row the row to collapse
     * @see #isRowExpanded(IlvHierarchyNode)
     * @see #expandRow(IlvHierarchyNode)
     */
    public void collapseRow(IlvHierarchyNode row)
    {
        getVerticalDisplayController().collapseNode(row);
    }
    
    /**
     * Returns the height of the rows, in pixels.
     * 
     * @return the height of the rows
     */
    public int getRowHeight()
    {
        return getVerticalDisplayController().getRowHeight();
    }

    /**
     * Sets the height of the rows, in pixels.
     * 
     * @param rowHeight the height of the rows
     */
    public void setRowHeight(int rowHeight)
    {
        getVerticalDisplayController().setRowHeight(rowHeight);
    }

    /**
     * Returns the root visible row.  
     * 
     * @return the root visible row of this Gantt configuration
     */
    public IlvHierarchyNode getRootVisibleRow()
    {
        return getVerticalDisplayController().getRootNode();
    }

    /**
     * Returns the raw row index of the row. This index is not affected by
     * vertical scrolling. It represents the position the row would have in
     * the row sheet if there was no vertical scrolling.
     * <p>
     * To get the first visible row, use instead 
     * {@link #getVerticalPosition() getVerticalPosition()}.
     * </p>
     * 
     * @param row the row for which we want to get the row index
     * @return the row index of the row
     * 
     * @see #getRow(int)
     * @see #isRowVisible(IlvHierarchyNode)
     */
    public int getRowIndex(IlvHierarchyNode row)
    {
        return getVerticalDisplayController().getRowForNode(row);
    }
    
    /**
     * Returns the visible row that has its top position at the
     * specified <code>rowIndex</code>. This index represents the position the
     * row would have in the row sheet if there was no vertical scrolling.
     * 
     * @param rowIndex the index of the row we want to get
     * @return the row
     */
    public IlvHierarchyNode getRow(int rowIndex)
    {
        return getVerticalDisplayController().getNodeForRow(rowIndex);
    }
    
    /**
     * Returns the total number of visible rows in the gantt chart.
     * @return the total number of visible rows
     */
    public int getVisibleRowCount()
    {
        return getVerticalDisplayController().getRowCount();
    }
    
    /**
     * Returns <code>true</code> if <code>row</code> is a visible row, that is,
     * if its parent if marked as expanded.
     * 
     * @param row the row to examine
     * @return whether the row is visible
     */
    public boolean isRowVisible(IlvHierarchyNode row)
    {
        return getVerticalDisplayController().isVisible(row);
    }

    /**
     * Returns an iterator which iterates on the visible rows of the gantt, using
     * a pre-order traversal, the given row being the first one iterated.
     * 
     * @param row the root of the iterated subtree
     * @return a pre-order iterator on visible rows
     */
    public Iterator visibleRowsIterator(IlvHierarchyNode row)
    {
        return getVerticalDisplayController().visibleNodesIterator(row);
    }

    /**
     * Make <code>row</code> visible: all its parent rows will be
     * marked as expanded. If the current Gantt configuration is in charge
     * of the vertical scrolling for the chart, this method will also ensure
     * that <code>row</code> is displayed.
     * 
     * @param row the row to display
     * 
     * @see #isRowExpanded(IlvHierarchyNode)
     */
    public void makeRowVisible(IlvHierarchyNode row)
    {
        getVerticalDisplayController().makeVisible(row);
    }
    
    /**
     * Returns the position and size bounds of the rectangular area (in the
     * sheet coordinates system) that would be occupied by the visible <code>row</code>
     * if it was being displayed by the Gantt chart.
     * 
     * @param row the row to get as index
     * @return the rectangular bounds
     * 
     * @see #getVisibleRowAtPosition(int)
     */
    public Rectangle getVisibleRowBounds(int row)
    {
        return getVerticalDisplayController().getRowBounds(row);
    }
    
    /**
     * Returns the position and size bounds of the rectangular area (in the
     * sheet coordinates system) that would be occupied by the visible <code>node</code>
     * if it was being displayed by the Gantt chart.
     * 
     * @param node the row to get as node
     * @return the rectangular bounds
     * 
     * @see #getVisibleRowAtPosition(int)
     */
    public Rectangle getVisibleRowBounds(IlvHierarchyNode node)
    {
        return getVerticalDisplayController().getNodeBounds(node);
    }
    
    /**
     * Returns the index of the row that is found at the specified position.
     * 
     * @param y the y position
     * @return the row index at that position
     * @see #getVisibleRowAtPosition(int)
     */
    public int getVisibleRowIndexAtPosition(int y)
    {
        return getVerticalDisplayController().getRowAtPosition(y);
    }
    
    /**
     * Returns the row that is found at the specified position.
     * 
     * @param y the y position
     * @return the row node at that position
     * @see #getVisibleRowIndexAtPosition(int)
     */
    public IlvHierarchyNode getVisibleRowAtPosition(int y)
    {
        return getVerticalDisplayController().getNodeAtPosition(y);
    }
    
    /**
     * Returns the index of the displayed row that is found at the specified
     * position.
     * Differs from getVisibleRowIndexAtPosition when the 
     * {@link #getVerticalPosition() vertical position} is not zero.
     * 
     * @param y the y position
     * @return the row index at that position
     * @see #getDisplayedRowAtPosition(int)
     */
    public int getDisplayedRowIndexAtPosition(int y)
    {
        return getVerticalDisplayController().getDisplayedRowAtPosition(y);
    }
    
    /**
     * Returns the displayed row that is found at the specified position.
     * Differs from getVisibleRowAtPosition when the 
     * {@link #getVerticalPosition() vertical position} is not zero.
     * 
     * @param y the y position
     * @return the row node at that position
     * @see #getDisplayedRowIndexAtPosition(int)
     */
    public IlvHierarchyNode getDisplayedRowAtPosition(int y)
    {
        return getVerticalDisplayController().getDisplayedNodeAtPosition(y);
    }

    /**
     * Make <code>row</code> displayed: it will be visible and if the
     * current Gantt configuration is in charge of the vertical scrolling
     * for the chart, then the vertical scrolling will be adjusted to display
     * the row.
     * 
     * @param row the row to make displayed
     * 
     * @see #isRowVisible(IlvHierarchyNode)
     */
    public void makeRowDisplayed(IlvHierarchyNode row)
    {
        getVerticalDisplayController().makeDisplayed(row);
    }
        
    /**
     * Registers an object which implements IlvVerticalExpandable to
     * aggregate graphic objects indexed by row.
     * 
     * @param expandable the object to add
     * 
     * @see #removeVerticalExpandable(IlvVerticalExpandable)
     */
    public void addVerticalExpandable(IlvVerticalExpandable expandable)
    {
        getVerticalDisplayController().addExpandable(expandable);
    }
    
    /**
     * Unregisters an object which implements IlvVerticalExpandable to
     * aggregate graphic objects indexed by row.
     * 
     * @param expandable the object to remove
     * 
     * @see #addVerticalExpandable(IlvVerticalExpandable)
     */
    public void removeVerticalExpandable(IlvVerticalExpandable expandable)
    {
        getVerticalDisplayController().removeExpandable(expandable);
    }

    /**
     * Sets an object which implements IlvVerticalExpansionMaster to
     * be in charge of event dispatching.
     * 
     * @param master the vertical expansion master
     */
    public void setVerticalExpansionMaster(IlvVerticalExpansionMaster master)
    {
        getVerticalDisplayController().setVerticalExpansionMaster(master);
    }
    
    /**
     * Adds a listener which will be notified when vertical expansion properties
     * are modified: rows are inserted, they are expanded, collapsed, removed...
     * @param l the listener
     * @see #removeVerticalExpansionListener(ilog.views.gantt.event.VerticalExpansionListener)
     */
    public void addVerticalExpansionListener(VerticalExpansionListener l)
    {
        getVerticalDisplayController().addExpansionListener(l);
    }

    /**
     * Removes a listener which is notified when vertical expansion properties
     * are modified: rows are inserted, they are expanded, collapsed, removed...
     * @param l the listener
     * @see #addVerticalExpansionListener(ilog.views.gantt.event.VerticalExpansionListener)
     */
    public void removeVerticalExpansionListener(VerticalExpansionListener l)
    {
        getVerticalDisplayController().removeExpansionListener(l);
    }
    
    /**
     * Returns the maximum vertical position of the chart rows.
     * 
     * @return the maximum vertical position of the chart
     * @see #setMaxVerticalPosition(int)
     */
    public int getMaxVerticalPosition()
    {
        return getVerticalDisplayController().getMaxPosition();
    }
    
    /**
     * Sets the maximum vertical position of the chart rows.
     * 
     * @param max the maximum value of {@link IlvVerticalDisplayController#setPosition(int)} 
     * 
     * @see #getMaxVerticalPosition()
     */
    public void setMaxVerticalPosition(int max)
    {
        getVerticalDisplayController().setMaxPosition(max);
    }
    
    /**
     * Returns the index of the visible row that is first displayed.
     * Row indexes are obtained by using {@link IlvVerticalDisplayController#getRowForNode(IlvHierarchyNode)}
     * Corresponds to the value of the vertical scrollbar.
     * 
     * @return the index of the first visible row
     * @see #setVerticalPosition(int)
     */
    public int getVerticalPosition()
    {
        return getVerticalDisplayController().getPosition();
    }

    /**
     * Sets the index of the visible row that is first displayed.
     * Row indexes are obtained by using {@link IlvVerticalDisplayController#getRowForNode(IlvHierarchyNode)}
     * Corresponds to the value of the vertical scrollbar.
     * 
     * @param verticalPosition the index of the first visible row
     * @see #getVerticalPosition()
     */
    public void setVerticalPosition(int verticalPosition)
    {
        getVerticalDisplayController().setPosition(verticalPosition);
    }
    
    /**
     * Returns the number of fully visible rows in the chart.
     * Corresponds to the size of the vertical thumb.
     * 
     * @return the number of fully visible rows in the chart
     * 
     * @see #setVerticalExtent(int)
     */
    public int getVerticalExtent()
    {
        return getVerticalDisplayController().getExtent();
    }
    
    /**
     * Sets the number of fully visible rows in the chart.
     * Corresponds to the size of the vertical thumb.
     * 
     * @param extent the number of fully visible rows
     * @see #getVerticalExtent()
     */
    public void setVerticalExtent(int extent)
    {
        getVerticalDisplayController().setExtent(extent);
    }

    /**
     * Adds a scrollable to the chart. When vertical scroll properties are
     * modified, the scrollable is notified.
     * @param scrollable the scrollable to add
     * @see #removeVerticalScrollable(IlvVerticalScrollable)
     */
    public void addVerticalScrollable(IlvVerticalScrollable scrollable)
    {
        getVerticalDisplayController().addScrollable(scrollable);
    }

    /**
     * Removes a scrollable from the chart.
     * @param scrollable the scrollable to remove
     * @see #addVerticalScrollable(IlvVerticalScrollable)
     */
    public void removeVerticalScrollable(IlvVerticalScrollable scrollable)
    {
        getVerticalDisplayController().removeScrollable(scrollable);
    }
    
    /**
     * Adds a listener which will be notified when the vertical scrolling of
     * the chart changes. Those events are typically triggered when the
     * user changes the value of the vertical scrollbar of the chart.
     * @param l the listener to add
     */
    public void addVerticalScrollListener(VerticalScrollListener l)
    {
        getVerticalDisplayController().addScrollListener(l);
    }

    /**
     * Removes a listener which will be notified when the vertical scrolling of
     * the chart changes. Those events are typically triggered when the
     * user changes the value of the vertical scrollbar of the chart.
     * @param l the listener to remove
     */
    public void removeVerticalScrollListener(VerticalScrollListener l)
    {
        getVerticalDisplayController().removeScrollListener(l);
    }

    /**
     * This is private; the time scroll controller is reachable only through the delegating time
     * methods of this class.
     */
    private IlvTimeScrollController getTimeScrollController()
    {
        return timeScrollController;
    }
             
    /**
     * Returns the beginning of the time axis.
     * The view position should never be less than that date.
     * 
     * @return the beginning of the time axis
     */
    public Date getMinVisibleTime()
    {
        return getTimeScrollController().getMinVisibleTime();
    }

    /**
     * Sets the beginning of the time axis.
     * The view position should never be less than that date.
     * 
     * @param minimum the beginning of the time axis
     */
    public void setMinVisibleTime(Date minimum)
    {
        getTimeScrollController().setMinVisibleTime(minimum);
    }

    /**
     * Returns the end of the time axis.
     * The view position should never be more than that date minus visible duration
     * (which is the view size of the time axis).
     * 
     * @return the end of the time axis
     */
    public Date getMaxVisibleTime()
    {
        return getTimeScrollController().getMaxVisibleTime();
    }

    /**
     * Sets the end of the time axis.
     * The view position should never be more than that date minus visible duration
     * (which is the view size of the time axis).
     * 
     * @param maximum the end of the time axis
     */
    public void setMaxVisibleTime(Date maximum)
    {
        getTimeScrollController().setMaxVisibleTime(maximum);
    }

    /**
     * Returns the date at the beginning of the visible time axis.
     * <p>
     * If animation steps are set different than 1, calling setVisibleTime only
     * starts a time transition between current visible time and parameter 
     * visibleTime. This method returns the destination time.
     * </p>
     * <p>
     * It should never be less than the minimum visible time, and the visible
     * interval should never exceed the maximum visible time.
     * </p>
     * 
     * @return the visible time
     * @see #getMinVisibleTime()
     * @see #getMaxVisibleTime()
     * @see #getVisibleInterval()
     * @see #setVisibleTime(Date)
     */
    public Date getVisibleTime()
    {
        return getTimeScrollController().getVisibleTime();
    }

    /**
     * Sets the beginning of the visible time axis.
     * <p>
     * If animation steps are set different than 1, calling setVisibleTime only
     * starts a time transition between current visible time and parameter 
     * visibleTime. Use getVisibleTime() to get the destination time.
     * </p>
     * <p>
     * It should never be less than the minimum visible time, and the visible
     * interval should never exceed the maximum visible time.
     * </p>
     * 
     * @param visibleTime the visible time
     * @see #getMinVisibleTime()
     * @see #getMaxVisibleTime()
     * @see #getVisibleInterval()
     * @see #getVisibleTime()
     */
    public void setVisibleTime(Date visibleTime)
    {
        getTimeScrollController().setVisibleTime(visibleTime);
    }

    /**
     * Returns the size of the visible interval.
     * <p>
     * If animation steps are set different than 1, calling setVisibleDuration only
     * starts a size transition between current visible duration and the new
     * duration. This method returns the destination duration.
     * </p>
     * 
     * @return the visible duration
     * 
     * @see #getVisibleInterval()
     * @see #setVisibleDuration(IlvDuration)
     */
    public IlvDuration getVisibleDuration()
    {
        return getTimeScrollController().getVisibleDuration();
    }

    /**
     * Sets the size of the visible interval.
     * <p>
     * If animation steps are set different than 1, calling setVisibleDuration only
     * starts a size transition between current visible duration and parameter 
     * visibleDuration. Use getVisibleDuration() to obtain the destination duration.
     * </p>
     * 
     * @param visibleDuration the visible duration
     * 
     * @see #getVisibleInterval()
     * @see #getVisibleDuration()
     */
    public void setVisibleDuration(IlvDuration visibleDuration)
    {
        getTimeScrollController().setVisibleDuration(visibleDuration);
    }

    /**
     * Returns the currently visible interval.
     * Note that if animation steps are set different than 1, the current
     * visible interval may not be the final visible interval.
     * 
     * @return the visible interval
     * 
     * @see #getVisibleTime()
     * @see #getVisibleDuration()
     * @see #setVisibleInterval(Date, IlvDuration)
     */
    public IlvTimeInterval getVisibleInterval()
    {
        return getTimeScrollController().getVisibleInterval();
    }

    /**
     * Sets the visible interval of the time axis.
     * This is a shortcut method that sets both the visible time and
     * the visible duration with one single call.
     * 
     * @param visibleTime the visible time
     * @param visibleDuration the visible duration
     * 
     * @see #getVisibleInterval()
     * @see #setVisibleTime(Date)
     * @see #setVisibleDuration(IlvDuration)
     */
    public void setVisibleInterval(Date visibleTime, IlvDuration visibleDuration)
    {
        getTimeScrollController().setVisibleInterval(visibleTime, visibleDuration);
    }
    
    /**
     * Returns the number of animation steps to use when making
     * a change to the visible interval.
     * 
     * @return the number of animation steps
     * 
     * @see #setVisibleIntervalAnimationSteps(int)
     */
    public final int getVisibleIntervalAnimationSteps()
    {
        return getTimeScrollController().getAnimationSteps();
    }

    /**
     * Sets the number of animation steps to use when making
     * a change to the visible interval.
     * 
     * @param animationSteps the number of animation steps
     * 
     * @see #getVisibleIntervalAnimationSteps()
     */
    public final void setVisibleIntervalAnimationSteps(int animationSteps)
    {
        getTimeScrollController().setAnimationSteps(animationSteps);
    }

    /**
     * Adds a scrollable to the chart. When horizontal scroll properties are
     * modified, the scrollable is notified.
     * @param scrollable the scrollable to add
     * @see #removeTimeScrollable(IlvTimeScrollable)
     */
    public void addTimeScrollable(IlvTimeScrollable scrollable)
    {
        getTimeScrollController().addTimeScrollable(scrollable);
    }

    /**
     * Removes a scrollable from the chart.
     * @param scrollable the scrollable to remove
     * @see #addTimeScrollable(IlvTimeScrollable)
     */
    public void removeTimeScrollable(IlvTimeScrollable scrollable)
    {
        getTimeScrollController().removeTimeScrollable(scrollable);
    }

    /**
     * Adds a listener which will be notified when the horizontal scrolling of
     * the chart changes. Those events are typically triggered when the
     * user changes the value of the scrollbar of the time axis of the chart.
     * @param l the listener to add
     */
    public void addTimeScrollListener(TimeScrollListener l)
    {
        getTimeScrollController().addTimeScrollListener(l);
    }

    /**
     * Removes a listener which will be notified when the horizontal scrolling of
     * the chart changes. Those events are typically triggered when the
     * user changes the value of the scrollbar of the time axis of the chart.
     * @param l the listener to remove
     */
    public void removeTimeScrollListener(TimeScrollListener l)
    {
        getTimeScrollController().removeTimeScrollListener(l);
    }
        
    /**
     * Returns the cache manager used by this Gantt configuration.
     * This object is responsible for optimizing the reservation
     * retrieval.
     * @return the cache manager
     */
    public IlvCacheManager getCacheManager()
    {
        return cacheManager;
    }

    /**
     * Returns true if the reservation caching is currently
     * enabled.
     */
    public boolean isReservationCachingEnabled()
    {
       return getCacheManager().isReservationCachingEnabled();
    }
    
    /**
     * Enables or disables the reservation caching.
     * @param reservationCachingEnabled <code>true</code> to enable the reservation
     *                            caching.
     */
    public void setReservationCachingEnabled(boolean reservationCachingEnabled)
    {
       getCacheManager().setReservationCachingEnabled(reservationCachingEnabled);
    }

    /**
     * Returns the reservation cache load threshold.
     */
    public float getReservationCacheLoadThreshold()
    {
       return getCacheManager().getReservationCacheLoadThreshold();
    }
    /**
     * Sets the reservation cache load threshold.
     * 
     * @param reservationCacheLoadThreshold
     *           The threshold.
     */
    public void setReservationCacheLoadThreshold(float reservationCacheLoadThreshold)
    {
       getCacheManager().setReservationCacheLoadThreshold(reservationCacheLoadThreshold);
    }

    /**
     * Returns the reservation cache load factor.
     * 
     * @return the reservation cache load factor
     */
    public float getReservationCacheLoadFactor()
    {
       return getCacheManager().getReservationCacheLoadFactor();
    }
    
    /**
     * Sets the reservation cache load factor.
     * 
     * @param reservationCacheLoadFactor
     *           The factor.
     */
    public void setReservationCacheLoadFactor(float reservationCacheLoadFactor)
    {
       getCacheManager().setReservationCacheLoadFactor(reservationCacheLoadFactor);
    }
        
    /**
     * Returns the row selection manager. It is in charge of containing the
     * selected state of rows, graphic objects, resources and reservations.
     * 
     * @return the row selection manager
     * 
     * @see #getSelectedConstraints()
     * @see #getSelectedReservations()
     * @see #getSelectedRows()
     */
    IlvRowSelectionManager getRowSelectionManager()
    {
        // This accessor is package-private. Code outside the package reaches the selection only
        // through the delegating methods of this class.
        return rowSelectionManager;
    }

    /**
     * Attaches a JTree to this Gantt configuration, and makes it 
     * synchronized with its selection model.
     * 
     * @param tree the tree
     * @see #addSelectable(IlvJTable)
     * @see #addSelectable(IlvGanttSheet)
     * @see #removeSelectable(IlvJTree)
     * @see #removeSelectable(IlvJTable)
     * @see #removeSelectable(IlvGanttSheet)
     */
    public void addSelectable(IlvJTree tree)
    {
        getRowSelectionManager().addSelectable(tree);
    }

    /**
     * Attaches a JTable to this Gantt configuration, and makes it 
     * synchronized with its selection model.
     * 
     * @param table the table
     * @see #addSelectable(IlvJTree)
     * @see #addSelectable(IlvGanttSheet)
     * @see #removeSelectable(IlvJTree)
     * @see #removeSelectable(IlvJTable)
     * @see #removeSelectable(IlvGanttSheet)
     */
    public void addSelectable(IlvJTable table)
    {
        getRowSelectionManager().addSelectable(table);
    }

    /**
     * Attaches a IlvGanttSheet to this Gantt configuration, and makes it 
     * synchronized with its selection model.
     * 
     * @param sheet the sheet
     * @see #addSelectable(IlvJTree)
     * @see #addSelectable(IlvJTable)
     * @see #removeSelectable(IlvJTree)
     * @see #removeSelectable(IlvJTable)
     * @see #removeSelectable(IlvGanttSheet)
     */
    public void addSelectable(IlvGanttSheet sheet)
    {
        getRowSelectionManager().addSelectable(sheet);
    }

    /**
     * Detaches a JTree from this Gantt configuration, so that the
     * two selection models become disconnected.
     * 
     * @param tree the tree
     * @see #addSelectable(IlvJTree)
     * @see #addSelectable(IlvJTable)
     * @see #addSelectable(IlvGanttSheet)
     * @see #removeSelectable(IlvJTable)
     * @see #removeSelectable(IlvGanttSheet)
     */
    public void removeSelectable(IlvJTree tree)
    {
        getRowSelectionManager().removeSelectable(tree);
    }

    /**
     * Detaches a JTable from this Gantt configuration, so that the
     * two selection models become disconnected.
     * 
     * @param table the table
     * @see #addSelectable(IlvJTree)
     * @see #addSelectable(IlvJTable)
     * @see #addSelectable(IlvGanttSheet)
     * @see #removeSelectable(IlvJTree)
     * @see #removeSelectable(IlvGanttSheet)
     */
    public void removeSelectable(IlvJTable table)
    {
        getRowSelectionManager().removeSelectable(table);
    }

    /**
     * Detaches an IlvGanttSheet from this Gantt configuration, so that the
     * two selection models become disconnected.
     * 
     * @param sheet the sheet to remove
     * 
     * @see #addSelectable(IlvJTree)
     * @see #addSelectable(IlvJTable)
     * @see #addSelectable(IlvGanttSheet)
     * @see #removeSelectable(IlvJTree)
     * @see #removeSelectable(IlvJTable)
     */
    public void removeSelectable(IlvGanttSheet sheet)
    {
        getRowSelectionManager().removeSelectable(sheet);
    }

    /**
     * Returns true if a row is currently selected.
     * 
     * @param row the row to examine
     * @return whether the row is currently selected
     * 
     * @see #getSelectedRows()
     * @see #selectRow(IlvHierarchyNode, boolean)
     */
    public boolean isRowSelected(IlvHierarchyNode row)
    {
        return getRowSelectionManager().isRowSelected(row);
    }

    /**
     * Selects (or unselects) the row at the given index.
     * Will also synchronize the selection model that is connected
     * to this Gantt configuration.
     * 
     * @param index the index of the row to select (or unselect)
     * @param selected whether the row should be selected (or unselected)
     * 
     * @see #selectRow(IlvHierarchyNode, boolean)
     * @see #deSelectAllRows()
     */
    public void selectRow(int index, boolean selected)
    {
        // This selects by row index, which is resolved by the selection manager;
        // selectRow(IlvHierarchyNode, boolean) selects by node instead.
        getRowSelectionManager().selectRow(index, selected);
    }

    /**
     * Selects (or unselects) the given row.
     * Will also synchronize the selection model that is connected
     * to this Gantt configuration.
     * 
     * @param row the row to select (or unselect)
     * @param selected <code>true</code> if we want to select, <code>false</code> if we want
     *                 to unselect the row.
     * 
     * @see #selectRow(int, boolean)
     * @see #deSelectAllRows()
     */
    public void selectRow(IlvHierarchyNode row, boolean selected)
    {
        getRowSelectionManager().selectRow(row, selected);
    }

    /**
     * Un-selects all the currently selected rows.
     * Will also synchronize the selection model that is connected
     * to this Gantt configuration.
     */
    public void deSelectAllRows()
    {
        getRowSelectionManager().deSelectAllRows();
    }
    
    /**
     * Returns all selected rows.
     * Note that the rows belong to the root gantt model.
     * 
     * @return an array of the selected rows
     * 
     * @see #selectedRowsIterator()
     * @see #selectedGraphicsIterator()
     * @see #selectRow(IlvHierarchyNode, boolean)
     * @see #isRowSelected(IlvHierarchyNode)
     */
    public IlvHierarchyNode[] getSelectedRows()
    {
        return getRowSelectionManager().getSelectedRows();
    }
    
    /**
     * Returns an iterator on all selected rows.
     * Note that the rows belong to the root gantt model.
     * 
     * @return an iterator on the selected rows
     * 
     * @see #getSelectedRows()
     * @see #selectedGraphicsIterator()
     */
    public Iterator selectedRowsIterator()
    {
        return getRowSelectionManager().selectedRowsIterator();
    }
    
    /**
     * Returns an iterator on all selected graphic objects.
     * Note that the graphic objects belong to the gantt graphic model
     * of the sheet.
     * @return an iterator on the selected graphic objects
     * 
     * @see #selectedRowsIterator()
     * @see #getSelectedGraphics()
     * @see #isGraphicSelected(IlvGraphic)
     */
    public Iterator selectedGraphicsIterator()
    {
        return getRowSelectionManager().selectedGraphicsIterator();
    }
 
    /**
     * Returns all selected graphic objects.
     * Note that the graphic objects belong to the gantt graphic model
     * of the sheet.
     * 
     * @return an array of the selected graphic objects
     * 
     * @see #selectedGraphicsIterator()
     * @see #isGraphicSelected(IlvGraphic)
     */
    public IlvGraphic[] getSelectedGraphics()
    {
        return getRowSelectionManager().getSelectedGraphics();
    }

    /**
     * Returns true if a graphic object is currently selected.
     * Note that the graphic objects belong to the gantt graphic model
     * of the sheet.
     * 
     * @param g the graphic object to examine
     * @return whether the graphic object is currently selected
     * 
     * @see #getSelectedGraphics()
     */
    public boolean isGraphicSelected(IlvGraphic g)
    {
        return getRowSelectionManager().isGraphicSelected(g);
    }
       
    /**
     * Returns the selected constraints.
     * @return an array with all the selected constraints
     * 
     * @see #getSelectedGraphics()
     * @see #getSelectedReservations()
     */
    public IlvConstraint[] getSelectedConstraints()
    {
        return getRowSelectionManager().getSelectedConstraints();
    }

    /**
     * Returns the selected reservations.
     * Note that the reservations belong to the root gantt model.
     * 
     * @return an array with all the selected reservations
     * @see #getSelectedGraphics()
     * @see #getSelectedConstraints()
     */
    public IlvReservation[] getSelectedReservations()
    {
        return getRowSelectionManager().getSelectedReservations();
    }
        
    /**
     * Adds a listener which will be notified when the selection state of a
     * row, an activity, a reservation or a constraint changes.
     * @param l the listener
     * @see #removeSelectionListener(ilog.views.gantt.event.SelectionListener)
     */
    public void addSelectionListener(SelectionListener l)
    {
        getRowSelectionManager().addSelectionListener(l);
    }

    /**
     * Removes a listener which will be notified when the selection state of a
     * row, an activity, a reservation or a constraint changes.
     * @param l the listener to remove
     * @see #addSelectionListener(ilog.views.gantt.event.SelectionListener)
     */
    public void removeSelectionListener(SelectionListener l)
    {
        getRowSelectionManager().removeSelectionListener(l);
    }
        
    // EVENTS

    /**
     * Adds a generic event listener, which will be notified of changes to the
     * chart (vertical scrolling mode, row height..) and changes to the underlying
     * data model (activities inserted, moved, removed, change;  resources changed,...).
     * <p>
     * Note that for getting specialized events (for instance, <em>only</em>
     * activity events), it is often easier to add a specific event listener
     * for the data model, such as {@link #addActivityListener(ilog.views.gantt.event.ActivityListener)}.
     * </p>
     * 
     * @param genericEventListener the generic event listener to add
     * @see #addListener(ilog.views.gantt.util.event.GenericEventListener, Class)
     * @see #removeListener(EventListener)
     */
    public void addListener(GenericEventListener genericEventListener)
    {
        // eventService receives every event this class republishes: gantt model changes,
        // data-model events, and vertical, selection and time events from the controllers.
        eventService.addListener(genericEventListener);
    }
    
    /**
     * Adds a generic event listener, which will be notified of changes to the
     * chart (vertical scrolling mode, row height..) and changes to the underlying
     * data model (activities inserted, moved, removed, change;  resources changed,...).
     * This listener will be called only for events which are instances of <code>eventType</code>.
     * 
     * @param genericEventListener the generic event listener to add
     * @param eventType the type of event in which the genericEventListener is interested in
     * @see #addListener(ilog.views.gantt.util.event.GenericEventListener)
     * @see #removeListener(EventListener)
     */
    public void addListener(GenericEventListener genericEventListener, Class eventType)
    {
        // The event service delivers only events that are instances of eventType to this listener;
        // the listener is removed through removeListener like the unfiltered form.
        eventService.addListener(genericEventListener, eventType);
    }


    /**
     * Adds a listener for hierarchy events of the Gantt model dealing with
     * activities. This event includes activities that have been inserted, removed or
     * moved.
     * <p>
     * These <b>data hierarchy events</b> will <b>always</b> be sent, even for non-mapped activities,
     * or for activities which rows are invisible.
     * </p>
     * @param activityHierarchyListener the listener to add
     *
     * @see #removeListener(EventListener)
     * @see IlvGanttModel
     */
    public void addActivityHierarchyListener(ActivityHierarchyListener activityHierarchyListener)
    {
        // Listeners in this collection are called after the generic event service has been
        // notified, and they receive events only while a model is attached.
        activityHierarchyListeners.addListener(activityHierarchyListener);
    }
    
    /**
     * Adds an activity listener which will be called for <b>all</b> 
     * activity events, concerning non-mapped activities or invisible-row activities.
     *
     * @param activityListener the listener to add
     * @see IlvGanttModel
     */
    public void addActivityListener(ActivityListener activityListener)
    {
        activityListeners.addListener(activityListener);            
    }

    /**
     * Adds a listener for hierarchy events of the Gantt model dealing with
     * resources. This event includes resources that have been inserted, removed or
     * moved.
     * <p>
     * These <b>data hierarchy events</b> will <b>always</b> be sent, even for non-mapped resources,
     * or for resources which rows are invisible.
     * </p>
     * @param resourceHierarchyListener the listener to add
     * 
     * @see #removeListener(EventListener)
     * @see IlvGanttModel
     * 
     */
    public void addResourceHierarchyListener(ResourceHierarchyListener resourceHierarchyListener)
    {
        resourceHierarchyListeners.addListener(resourceHierarchyListener);
    }
    
    /**
     * Adds a resource listener which will be called for <b>all</b> 
     * resource events, concerning non-mapped resources or invisible-row resources.
     *
     * @param resourceListener the listener to add
     * @see IlvGanttModel
     */
    public void addResourceListener(ResourceListener resourceListener)
    {
        resourceListeners.addListener(resourceListener);
    }

    /**
     * Adds a listener for events of the Gantt model dealing with 
     * constraints.
     * <p>
     * These events will <b>always</b> be sent, even for non-mapped constraints,
     * or for constraints which rows are invisible.
     * </p>
     * @param constraintListener the listener to add
     * 
     * @see #removeListener(EventListener)
     * @see IlvGanttModel
     * 
     */
    public void addConstraintListener(ConstraintListener constraintListener)
    {
        constraintListeners.addListener(constraintListener);
    }
    
    /**
     * Adds a listener for events of the Gantt model dealing with 
     * reservations.
     * <p>
     * These events will <b>always</b> be sent, even for non-mapped reservations,
     * or for reservation which rows are invisible.
     * </p>
     * @param reservationListener the listener to add
     * 
     * @see #removeListener(EventListener)
     * @see IlvGanttModel
     * 
     */
    public void addReservationListener(ReservationListener reservationListener)
    {
        reservationListeners.addListener(reservationListener);
    }
    
    /**
     * Removes the listener from the gantt configuration.
     * If the listener is an instance of <code>GenericEventListener</code>, it also removes it
     * from the internal event notification system.
     * @param eventListener the listener to remove
     */
    public void removeListener(EventListener eventListener)
    {
        // The type checks are independent ifs, not else-ifs. An object implementing several
        // listener interfaces is removed from every registry it can belong to in a single call.
        // GanttModelListener registrations are held in ganttModelListeners, which this method does
        // not touch; those are removed through removeGanttModelListener.
        if (eventListener instanceof SelectionListener)
            removeSelectionListener((SelectionListener)eventListener);
        if (eventListener instanceof TimeScrollListener)
            removeTimeScrollListener((TimeScrollListener)eventListener);
        if (eventListener instanceof VerticalExpansionListener)
            removeVerticalExpansionListener((VerticalExpansionListener)eventListener);
        if (eventListener instanceof VerticalScrollListener)
            removeVerticalScrollListener((VerticalScrollListener)eventListener);
        if (eventListener instanceof GenericEventListener)
            eventService.removeListener((GenericEventListener)eventListener);
        // The six data-model collections are asked to remove the listener unconditionally, without
        // any type check, so the same object registered as several data-model listener kinds is
        // dropped from each.
        activityHierarchyListeners.removeListener(eventListener);
        activityListeners.removeListener(eventListener);
        resourceHierarchyListeners.removeListener(eventListener);
        resourceListeners.removeListener(eventListener);
        constraintListeners.removeListener(eventListener);
        reservationListeners.removeListener(eventListener);
    }
    
    /**
     * These package-private static accessors expose the event service and the typed listener
     * collections to code in this package, including the nested adapter, without adding public
     * getters.
     */
    static IlvEventService getEventService(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.eventService;
    }

    static IlvEventListenerCollection getActivityHierarchyListeners(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.activityHierarchyListeners;
    }

    static IlvEventListenerCollection getActivityListeners(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.activityListeners;
    }

    static IlvEventListenerCollection getResourceHierarchyListeners(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.resourceHierarchyListeners;
    }

    static IlvEventListenerCollection getResourceListeners(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.resourceListeners;
    }
    
    static IlvEventListenerCollection getConstraintListeners(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.constraintListeners;
    }

    static IlvEventListenerCollection getReservationListeners(IlvGanttConfiguration ganttConfiguration)
    {
        return ganttConfiguration.reservationListeners;
    }

    /**
     * A single instance of this adapter is registered on the model for all six data-model listener
     * kinds. Attaching or detaching a model in setGanttModel is therefore six add or six remove
     * calls with the same object.
     */
    private class DataModelEventAdapter 
        implements ActivityHierarchyListener,ActivityListener,
                   ResourceHierarchyListener,ResourceListener,
                   ConstraintListener,ReservationListener
    {
        /**
         * The private constructor limits creation to the enclosing class, which creates exactly
         * one adapter per configuration in initListeners.
         */
        private DataModelEventAdapter()
        {
        }

        // ActivityHierarchyListener
        
        public void activitiesInserted(ActivitiesInsertedEvent e)
        {
            // Every callback follows the same order: the generic event service first, then the
            // typed listener collection. A GenericEventListener therefore sees a data-model event
            // before the listeners added through addActivityListener and its siblings.
            getEventService(IlvGanttConfiguration.this).publish(e);
            for (Iterator i=getActivityHierarchyListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ActivityHierarchyListener)i.next()).activitiesInserted(e);
        }

        public void activitiesRemoved(ActivitiesRemovedEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish(e);
            for (Iterator i=getActivityHierarchyListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ActivityHierarchyListener)i.next()).activitiesRemoved(e);
        }

        public void activityMoved(ActivityMovedEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish(e);
            for (Iterator i=getActivityHierarchyListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ActivityHierarchyListener)i.next()).activityMoved(e);
        }

        
        // ActivityListener
        
        public void activityChanged(ActivityEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish((EventObject)e);
            for (Iterator i=getActivityListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ActivityListener)i.next()).activityChanged(e);            
        }

        
        // ResourceHierarchyListener
        
        public void resourcesInserted(ResourcesInsertedEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish(e);
            for (Iterator i=getResourceHierarchyListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ResourceHierarchyListener)i.next()).resourcesInserted(e);            
        }

        public void resourcesRemoved(ResourcesRemovedEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish(e);
            for (Iterator i=getResourceHierarchyListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ResourceHierarchyListener)i.next()).resourcesRemoved(e);            
        }

        public void resourceMoved(ResourceMovedEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish(e);
            for (Iterator i=getResourceHierarchyListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ResourceHierarchyListener)i.next()).resourceMoved(e);            
        }

        
        // ResourceListener
        
        public void resourceChanged(ResourceEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish((EventObject)e);
            for (Iterator i=getResourceListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ResourceListener)i.next()).resourceChanged(e); 
        }
        
        /**
         * @see ilog.views.gantt.event.ConstraintListener#constraintChanged(ilog.views.gantt.event.ConstraintEvent)
         */
        public void constraintChanged(ConstraintEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish((EventObject)e);
            for (Iterator i=getConstraintListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ConstraintListener)i.next()).constraintChanged(e); 
        }
        
        public void reservationChanged(ReservationEvent e)
        {
            getEventService(IlvGanttConfiguration.this).publish((EventObject)e);
            for (Iterator i=getReservationListeners(IlvGanttConfiguration.this).getListeners();i.hasNext();)
                ((ReservationListener)i.next()).reservationChanged(e); 
        }
        
    }
}
