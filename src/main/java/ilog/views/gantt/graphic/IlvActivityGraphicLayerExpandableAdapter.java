/*
 * Keeps the rows of an activity graphic layer in step with the visible rows of a Gantt
 * configuration, with one IlvGanttRow per visible activity and one activity graphic inside it.
 * Setting a configuration registers a hierarchy listener on it and an activity listener on its
 * model, and builds a row for each visible node in display order. Row events (insert, remove,
 * expand, collapse, move) then become insert, show, hide or remove calls on the layer, batched by
 * turning off layer redraws and restoring the flag afterwards. Parent activities can be locked
 * against moving and editing, and the inner hierarchy adapter updates those flags and renderers
 * when an activity gains its first child or loses its last. A configuration must be set before row
 * events arrive, because most helpers use it without a null check.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvManager;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvCacheManager;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The sheet and layer are fixed by the constructor, while the configuration and its model can be
 * replaced at any time through setExpandableGanttConfigurationImpl.
 */
class IlvActivityGraphicLayerExpandableAdapter
    implements IlvVerticalExpandable, ActivityListener {

  /**
   * One instance is kept so that the same listener object that was added to a configuration can be
   * removed from it when the configuration changes.
   */
  private ActivityHierarchyListener hierarchyListener =
    new ActivityHierarchyAdapter();
  private IlvGanttConfiguration ganttConfiguration;
  protected IlvActivityGraphicLayer _activityGraphicLayer;
  private IlvGanttSheet ganttSheet;

  protected final IlvGanttConfiguration getGanttConfiguration() {
    return ganttConfiguration;
  }

  protected final IlvGanttModel getGanttModel() {
    IlvGanttConfiguration ganttConfiguration = getGanttConfiguration();
    // Returns null when no configuration is set; attachModel and detachModel treat a null model as
    // nothing to do.
    return ganttConfiguration == null ? null : ganttConfiguration.getGanttModel();
  }

  protected final IlvCacheManager getCacheManager() {
    final IlvGanttConfiguration ganttConfiguration = getGanttConfiguration();
    return ganttConfiguration == null ? null : ganttConfiguration.getCacheManager();
  }

  protected final IlvGanttSheet getGanttSheet() {
    return ganttSheet;
  }

  protected final IlvActivityGraphicLayer getActivityGraphicLayer() {
    return _activityGraphicLayer;
  }

  protected final IlvManager getManager() {
    return getActivityGraphicLayer().getManager();
  }

  protected boolean isVisible(IlvHierarchyNode node) {
    return getGanttConfiguration().isRowVisible(node);
  }

  protected final Iterator visibleRowsIterator(IlvHierarchyNode node) {
    return getGanttConfiguration().visibleRowsIterator(node);
  }

  private IlvHierarchyNode getRootVisibleNode() {
    return getGanttConfiguration().getRootVisibleRow();
  }

  /**
   * Returns false, so rows that leave the visible order are hidden and kept in the layer rather
   * than removed, and rowExpanded and moveRows can show them again later.
   */
  protected final boolean getFlushHiddenRows() {
    return false;
  }

  public IlvActivityGraphicLayerExpandableAdapter(IlvGanttSheet ganttSheet,
                                                  IlvActivityGraphicLayer activityGraphicLayer) {
    // Redraws and the movable and editable flags set below all go through the layer's manager, so
    // a sheet from another manager is rejected.
    if (ganttSheet.getManager() != activityGraphicLayer.getManager()) {
      throw new IllegalArgumentException(
        "Gantt sheet and layer must belong to same manager"
      );
    }
    this.ganttSheet = ganttSheet;
    this._activityGraphicLayer = activityGraphicLayer;
  }

  public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
    // The old configuration is unhooked before the field is replaced, because detachModel receives
    // the model read from the current configuration; passing null therefore only detaches.
    if (this.ganttConfiguration != null) {
      this.ganttConfiguration.removeListener(hierarchyListener);
      detachModel(getGanttModel());
    }
    this.ganttConfiguration = ganttConfiguration;
    if (this.ganttConfiguration != null) {
      // Rows are built for the new model before the hierarchy listener is added.
      attachModel(getGanttModel());
      this.ganttConfiguration.addActivityHierarchyListener(hierarchyListener);
    }
  }

  /**
   * This is where the adapter listens for changes in
   * the <code>IlvGanttModel</code>.
   *
   * @param event Gantt model changed event.
   * @see #isVisible
   */
  public void ganttModelChanged(GanttModelChangedEvent event) {
    // Only a completed change is handled: the old model's rows are all dropped and the new model's
    // visible rows are rebuilt from the root visible row.
    if(!event.isChangedEvent()){
      return;
    }
    detachModel(event.getOldGanttModel());
    attachModel(event.getNewGanttModel());
  }

  /**
   * This is where the adapter listens for "Rows inserted" events
   * from the <code>IlvGanttConfiguration</code>.
   *
   * @param event Rows inserted event.
   * @see #isVisible
   */
  public void rowsInserted(RowsInsertedEvent event) {
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    // The redraw flag is saved and turned off so that the row insertions do not each repaint; the
    // finally block redraws once, only if redraws were on and rows changed, and then restores the
    // saved flag even if an insertion throws.
    boolean reDrawEnabled = layer.isReDrawEnabled();
    boolean needRefresh = false;
    layer.setReDrawEnabled(false);
    try {
      needRefresh = insertInsertedRows(event);
    }
    finally {
      if (reDrawEnabled && needRefresh) {
        getManager().reDraw();
      }
      layer.setReDrawEnabled(reDrawEnabled);
    }
  }

  /**
   * Actual insertion of rows.
   *
   * @return true if a refresh is needed.
   */
  private final boolean insertInsertedRows(RowsInsertedEvent event) {
    // A null parent means the change is at the top level, so every visible row under the root
    // visible row is inserted again at consecutive indices; for three visible rows they go to 0, 1
    // and 2 and the method returns true.
    if (event.getParent() == null) {
      IlvHierarchyNode parent = getRootVisibleNode();
      if (parent == null) {
        return false;
      }
      int  modifiedRowCount = 0;
      Iterator iter = visibleRowsIterator(parent);
      while (iter.hasNext()) {
        IlvHierarchyNode node = (IlvHierarchyNode) iter.next();
        insertRowAt(node, modifiedRowCount);
        modifiedRowCount++;
      } // while
      return modifiedRowCount > 0;
    }
    // get the list of visible nodes
    int visibleNodeCount = event.getVisibleNodeCount();
    if (visibleNodeCount <= 0) {
      return false;
    }
    boolean modifiedRows = true;
    int[] visibleRows = event.getVisibleRows();
    IlvHierarchyNode[] nodes = event.getVisibleNodes();
    for (int i=0; i<visibleNodeCount; i++) {
      insertRowAt(nodes[i], visibleRows[i]);
    }
    return modifiedRows;
  }

  /**
   * This is where the adapter listens for "Rows removed" events
   * from the <code>IlvGanttConfiguration</code>.
   *
   * @param event Rows removed event.
   * @see #isVisible
   */
  public void rowsRemoved(RowsRemovedEvent event) {
    // Top-level removal clears every row at once; other removals check each removed child against
    // the model inside one redraw batch.
    if (event.getParent() == null) {
      getActivityGraphicLayer().removeAllGanttRows();
    } else {
      IlvActivityGraphicLayer layer = getActivityGraphicLayer();
      boolean reDrawEnabled = layer.isReDrawEnabled();
      boolean modifiedRows = false;
      layer.setReDrawEnabled(false);
      try {
        IlvHierarchyNode[] nodes = event.getChildren();
        for (int i=0; i<nodes.length; i++) {
          // Each call scans every row in the layer, so once the first call has removed all rows
          // missing from the model, later calls find none and return false.
          if (removeStaleRows(nodes[i])) {
            modifiedRows = true;
          }
        } // for
      }
      finally {
        if (reDrawEnabled && modifiedRows) {
          getManager().reDraw();
        }
        layer.setReDrawEnabled(reDrawEnabled);
      }
    }
  }

  /**
   * This is where the adapter listens for "Row expand" events
   * from the <code>IlvGanttConfiguration</code>.
   *
   * @param event Row expanded event.
   * @see #isVisible
   */
  public void rowExpanded(RowExpandedEvent event) {
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    boolean reDrawEnabled = layer.isReDrawEnabled();
    layer.setReDrawEnabled(false);
    try {
      rowExpandedImpl(event);
    }
    finally {
      // Unlike rowsInserted, an expansion always redraws when redraws were on, whether or not any
      // row was shown.
      if (reDrawEnabled) {
        getManager().reDraw();
      }
      layer.setReDrawEnabled(reDrawEnabled);
    }
  }

  /**
   * Newly visible nodes take consecutive indices starting at the event's first visible row: with
   * first row 4 and three nodes they go to 4, 5 and 6. A node with a hidden row is shown again at
   * its index, and a node without a row gets a new one.
   */
  public void rowExpandedImpl(RowExpandedEvent event) {
    IlvHierarchyNode[] newVisibleRows = event.getVisibleNodes();
    int row = event.getFirstVisibleRow();
    for (int i = 0; i < newVisibleRows.length; i++) {
      IlvHierarchyNode node = newVisibleRows[i];
      IlvGanttRow ganttRow = getActivityGraphicLayer().getGanttRowByIdentifier(node);
      if (ganttRow == null) {
        insertRowAt(node, row);
      }
      else {
        if (ganttRow.isVisible()) {
          // A row that is already visible would be placed twice in the visible order, so this is
          // treated as an error.
          throw new IllegalStateException("Gantt row is already visible");
        }
        getActivityGraphicLayer().showGanttRow(ganttRow, row);
      }
      row++;
    }
  }

  /**
   * This is where the adapter listens for "Row collapse" events
   * from the <code>IlvGanttConfiguration</code>.
   *
   * @param event Row collapsed event.
   * @see #isVisible
   */
  public void rowCollapsed(RowCollapsedEvent event) {
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    boolean reDrawEnabled = layer.isReDrawEnabled();
    layer.setReDrawEnabled(false);
    try {
      hideCollapsedRows(event);
    }
    finally {
      if (reDrawEnabled) {
        getManager().reDraw();
      }
      layer.setReDrawEnabled(reDrawEnabled);
    }
  }

  /**
   * Collapsed nodes keep their rows but those rows are hidden and their selection cleared, so no
   * hidden graphic stays selected; nodes without a row are skipped.
   */
  private final void hideCollapsedRows(RowCollapsedEvent event) {
    getManager();
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    IlvHierarchyNode[] hiddenRows = event.getHiddenNodes();
    for (int i = 0; i < hiddenRows.length; i++) {
      IlvGanttRow ganttRow = layer.getGanttRowByIdentifier(hiddenRows[i]);
      if (ganttRow != null) {
        if (getFlushHiddenRows()) {
          layer.removeGanttRow(ganttRow);
        } else {
          ganttRow.hide();
          ganttRow.deselectGraphics();
        }
      }
    }
  }

  /**
   * This is where the adapter listens for "Row move" events
   * from the <code>IlvGanttConfiguration</code>.
   *
   * @param event Row moved event.
   * @see #isVisible
   */
  public void rowMoved(RowMovedEvent event) {
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    boolean reDrawEnabled = layer.isReDrawEnabled();
    layer.setReDrawEnabled(false);
    try {
      moveRows(event);
    }
    finally {
      if (reDrawEnabled) {
        getManager().reDraw();
      }
      layer.setReDrawEnabled(reDrawEnabled);
    }
  }

  /**
   * Runs in two passes: first every row in the old range is hidden, then each node of the new
   * range is shown or created at consecutive indices from the new range's first row. Hiding
   * everything first is required because the second pass throws on a row that is still visible.
   */
  private final void moveRows(RowMovedEvent event) {
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    IlvHierarchyNode[] oldVisibleRows = event.getOldVisibleNodes();
    IlvHierarchyNode[] newVisibleRows = event.getNewVisibleNodes();
    HashSet oldNodes = new HashSet(oldVisibleRows.length + 1);
    // After these two loops oldNodes holds only the nodes that leave the moved range (old minus
    // new); these are also deselected, while rows that stay are only hidden before being shown
    // again.
    for (int i = 0; i < oldVisibleRows.length; i++) {
      oldNodes.add(oldVisibleRows[i]);
    }
    for (int i = 0; i < newVisibleRows.length; i++) {
      oldNodes.remove(newVisibleRows[i]);
    }
    for (int i = 0; i < oldVisibleRows.length; i++) {
      IlvHierarchyNode node = oldVisibleRows[i];
      IlvGanttRow ganttRow = layer.getGanttRowByIdentifier(node);
      if (ganttRow != null) {
        if (oldNodes.contains(node)) {
          if (getFlushHiddenRows()) {
            layer.removeGanttRow(ganttRow);
          } else {
            ganttRow.hide();
            ganttRow.deselectGraphics();
          }
        } else { // The row moves to a new position in the visible order.
          ganttRow.hide();
        }
      }
    }
    // Example: old [A, B], new [B, C] starting at 5; A is hidden and deselected, B is hidden, then
    // B is shown at 5 and C is inserted at 6.
    int row = event.getNewRowRange().getFirst();
    for (int i = 0; i < newVisibleRows.length; i++) {
      IlvHierarchyNode node = newVisibleRows[i];
      IlvGanttRow ganttRow = layer.getGanttRowByIdentifier(node);
      if (ganttRow == null) {
        insertRowAt(node, row);
      } else {
        if (ganttRow.isVisible()) {
          throw new IllegalStateException("Gantt row is already visible");
        }
        layer.showGanttRow(ganttRow, row);
      }
      row++;
    }
  }

  /**
   * This is where the adapter listens for "Row height changed" events
   * from the <code>IlvGanttConfiguration</code>.
   *
   * @param event Row height changed event.
   * @see #isVisible
   */
  public void rowHeightChanged(RowHeightChangedEvent event) {
    // Row height is applied to the whole sheet rather than to single rows.
    getGanttSheet().setRowHeight(event.getNewRowHeight());
  }

  /**
   * Inserts a row for the specified node.
   *
   * @param node the node to be associated with the new row, must be an IlvActivity.
   * @param row the new row index (0 based; first row is at index `0').
   */
  protected void insertRowAt(IlvHierarchyNode node, int row) {
    // Rows of this adapter must be activities; the schedule subclass overrides this to build
    // resource rows instead.
    if (!(node instanceof IlvActivity)) {
      throw new IllegalArgumentException("IlvActivity expected: " + node);
    }
    IlvGanttRow ganttRow = new IlvGanttRow(node);
    getActivityGraphicLayer().insertGanttRow(ganttRow, row);
    attachGraphic((IlvActivity) node, ganttRow);
  }

  /**
   * Each activity row holds a single graphic. If the activity has children and the graphic is in a
   * manager, the sheet settings may make it non-movable or non-editable; constraint graphics for
   * it are added last.
   */
  private void attachGraphic(IlvActivity activity, IlvGanttRow ganttRow) {
    IlvActivityGraphic activityGraphic = createActivityGraphic(activity);
    ganttRow.addActivityGraphic(activityGraphic);
    // don't move parent activities
    IlvManager manager = (IlvManager) activityGraphic.getGraphicBag();
    int numChildren = getGanttModel().getChildActivityCount(activity);
    if (manager != null && numChildren > 0) {
      if (!getGanttSheet().isParentActivityMovable()) {
        manager.setMovable(activityGraphic, false);
      }
      if (!getGanttSheet().isParentActivityEditable()) {
        manager.setEditable(activityGraphic, false);
      }
    }
    checkConstraints(activityGraphic);
  }

  protected void checkConstraints(IlvActivityGraphic activityGraphic) {
    // Without a constraint adapter on the sheet no constraint graphics are added.
    IlvConstraintGraphicLayerExpandableAdapter adapter = getGanttSheet().getConstraintAdapter();
    if (adapter == null) {
      return;
    } else {
      adapter.addActivityConstraintGraphics(activityGraphic);
    }
  }

  /**
   * Removes all rows whose node is no longer in the Gantt model.
   *
   * @return true if some visible row were removed; false otherwise.
   */
  private boolean removeStaleRows(IlvHierarchyNode node) {
    // Stale rows are gathered into a list first and removed afterwards, so rows are not removed
    // while the layer's row iterator is still in use. The result is true only if a removed row was
    // visible.
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    boolean needRefresh = false;
    IlvGanttModel ganttModel = getGanttModel();
    ArrayList staleRows = new ArrayList();
    Iterator childIter = layer.allRowsIterator();
    while (childIter.hasNext()) {
      IlvGanttRow ganttRow = (IlvGanttRow) childIter.next();
      if (!ganttModel.contains((IlvHierarchyNode) ganttRow.getIdentifier())) {
        needRefresh = needRefresh || ganttRow.isVisible();
        staleRows.add(ganttRow);
      }
    }
    // When called from rowsRemoved redraws are already off, so the flag read here is false and the
    // single redraw is left to rowsRemoved.
    boolean reDrawEnabled = layer.isReDrawEnabled();
    layer.setReDrawEnabled(false);
    try {
      for (Iterator it = staleRows.iterator(); it.hasNext(); ) {
        IlvGanttRow row = (IlvGanttRow) it.next();
        layer.removeGanttRow(row);
      }
    }
    finally {
      if (reDrawEnabled && needRefresh) {
        getManager().reDraw();
      }
      layer.setReDrawEnabled(reDrawEnabled);
    }
    return needRefresh;
  }

  private IlvActivityGraphic createActivityGraphic(IlvActivity activity) {
    // A renderer is asked from the sheet's factory for each activity, so different activities can
    // be drawn differently.
    IlvActivityRendererFactory factory = getGanttSheet().getActivityRendererFactory();
    IlvActivityRenderer renderer = factory.createActivityRenderer(activity);
    return new IlvActivityGraphic(activity, renderer);
  }

  private void attachModel(final IlvGanttModel ganttModel) {
    if (ganttModel == null) {
      return;
    }
    // The activity listener is added even when there is no root visible row, so later activity
    // changes are still heard once rows exist.
    ganttModel.addActivityListener(this);
    final IlvHierarchyNode parent = getRootVisibleNode();
    if (parent == null) {
      return;
    }
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();

    // Internal optimization:
    // Temporarily set rows in a simple layout to avoid one layout()
    // per inserted row.
    final IlvActivityLayout currentLayout;
    // The swap happens only for resource rows and only when the current layout's class is not
    // exactly IlvActivitySimpleLayout, so subclasses of it are swapped too; the temporary layout
    // copies row height and margins so row geometry is preserved.
    if (getGanttConfiguration().getRowType() == IlvGanttConfiguration.RESOURCE_ROWS) {
      IlvActivityLayout al = layer.getActivityLayout();
      if (al.getClass() != IlvActivitySimpleLayout.class) {
        currentLayout = al;
      } else {
        currentLayout = null;
      }
    } else {
      currentLayout = null;
    }

    boolean reDrawEnabled = layer.isReDrawEnabled();
    layer.setReDrawEnabled(false);
    try {
      if (currentLayout != null) {
        layer.setActivityLayout(
          new IlvActivitySimpleLayout(
            currentLayout.getRowHeight(),
            currentLayout.getTopMargin(),
            currentLayout.getBottomMargin()
            )
          );
      }

      int row = 0;
      Iterator iter = visibleRowsIterator(parent);
      while (iter.hasNext()) {
        IlvHierarchyNode node = (IlvHierarchyNode) iter.next();
        insertRowAt(node, row);
        row++;
      }
    } finally {
      // The original layout is restored in the finally block, so it comes back even if an
      // insertion throws.
      if (currentLayout != null) {
        layer.setActivityLayout(currentLayout);
      }
      if (reDrawEnabled) {
        getManager().reDraw();
      }
      layer.setReDrawEnabled(reDrawEnabled);
    }
  }

  private void detachModel(IlvGanttModel oldGanttModel) {
    if (oldGanttModel == null) {
      return;
    }
    oldGanttModel.removeActivityListener(this);
    // Every row is removed, not only those of the old model, so the layer is empty before
    // attachModel rebuilds it.
    getActivityGraphicLayer().removeAllGanttRows();
  }

  public void activityChanged(ActivityEvent event) {
    // Rows here are keyed by activity, so the event goes only to the row of that activity;
    // activities without a row are ignored.
    IlvGanttRow ganttRow = getActivityGraphicLayer().getGanttRowByIdentifier(event.getActivity());
    if (ganttRow != null) {
      ganttRow.handleActivityEvent(event);
    }
  }

  /**
   * Movability, editability and the renderer of a graphic depend on whether its activity has
   * children, so these handlers refresh an activity only when it switches between leaf and parent.
   */
  class ActivityHierarchyAdapter implements ActivityHierarchyListener {

    public void activitiesInserted(ActivitiesInsertedEvent event) {
      IlvActivity parent = event.getActivity();
      if (parent == null) {
        return;
      }
      // Equal counts mean the parent had no children before this insertion: inserting 2 children
      // into a leaf gives 2 == 2 and a refresh, while inserting 2 into an activity that had 3
      // gives 5 != 2 and none.
      if (getGanttModel().getChildActivityCount(parent) == event.getChildIndices().length) {
        refreshActivityGraphics(parent);
      }
    }

    public void activitiesRemoved(ActivitiesRemovedEvent event) {
      IlvActivity parent = event.getActivity();
      if (parent == null) {
        return;
      }
      // Refreshes only when the last child has gone and the activity became a leaf.
      if (getGanttModel().getChildActivityCount(parent) == 0) {
        refreshActivityGraphics(parent);
      }
    }

    public void activityMoved(ActivityMovedEvent event) {
      IlvActivity oldParent = event.getOldParent();
      if (oldParent != null) {
        if (getGanttModel().getChildActivityCount(oldParent) == 0) {
          refreshActivityGraphics(oldParent);
        }
      }
      IlvActivity newParent = event.getNewParent();
      if (newParent != null) {
        // A count of 1 means the moved activity is the new parent's first child, so the new parent
        // just stopped being a leaf.
        if (getGanttModel().getChildActivityCount(newParent) == 1) {
          refreshActivityGraphics(newParent);
        }
      }
    }

    /**
     * A graphic is movable if the sheet allows moving parents or the activity has no children; for
     * example, with parent moving off, a childless activity gets true and one with children gets
     * false. Editability follows the same rule, and flags are only set when they differ from the
     * current ones.
     */
    void refreshActivityGraphics(IlvActivity activity) {
      List graphics = getActivityGraphicLayer().getActivityGraphics(activity);
      if (graphics.isEmpty()) {
        return;
      }
      IlvManager manager = getManager();
      if (manager != null) {
        boolean movable = getGanttSheet().isParentActivityMovable();
        if (!movable) {
          movable = (getGanttModel().getChildActivityCount(activity) == 0);
        }
        boolean editable = getGanttSheet().isParentActivityEditable();
        if (!editable) {
          editable = (getGanttModel().getChildActivityCount(activity) == 0);
        }
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
          IlvActivityGraphic graphic = (IlvActivityGraphic) iter.next();
          if (manager.isMovable(graphic) != movable) {
            manager.setMovable(graphic, movable);
          }
          if (manager.isEditable(graphic) != editable) {
            manager.setEditable(graphic, editable);
          }
        }
      }
      // One renderer is created and set on every graphic of the activity when the sheet asks for
      // parent renderers to be refreshed.
      if (getGanttSheet().isRefreshParentActivityRenderer()) {
        IlvActivityRenderer renderer =
          getGanttSheet().getActivityRendererFactory().createActivityRenderer(activity);
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
          IlvActivityGraphic graphic = (IlvActivityGraphic) iter.next();
          graphic.setActivityRenderer(renderer);
        }
      }
    }
  }

}
