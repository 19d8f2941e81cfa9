/*
 * Specializes the row adapter for resource rows: each row is a resource, and its graphics are the
 * resource's reservations taken from the cache manager rather than one activity graphic. Changing
 * the configuration moves the reservation listener from the old cache manager to the new one
 * around the superclass's own rewiring. Reservation events then add, remove or move reservation
 * graphics between resource rows. The showParentActivities flag leaves out reservations of
 * activities that have children, both when rows are built and when reservations are inserted.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvManager;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvCacheManager;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationInsertedEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.util.log.Log;

import java.util.Iterator;

class IlvActivityGraphicLayerScheduleAdapter
    extends IlvActivityGraphicLayerExpandableAdapter {

  /**
   * Trace category used by the reservation listener's log calls.
   */
  final static String TRACE_CATEGORY = "AGfxLyr";

  private ReservationListener reservationListener;

  /**
   * Read only when a row is built or a reservation is inserted, so changing it does not alter
   * graphics that already exist.
   */
  public boolean showParentActivities = true;

  public IlvActivityGraphicLayerScheduleAdapter(IlvGanttSheet ganttSheet,
                                                IlvActivityGraphicLayer layer) {
    super(ganttSheet, layer);
    // A single listener instance is kept so that the one removed from the old cache manager is the
    // one that was added.
    reservationListener = new ReservationAdapter();
  }

  /**
   * Sets the Gantt configuration.
   *
   * @param ganttConfiguration The Gantt configuration to set.
   */
  public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
    // The cache manager is read from the current configuration, so the listener must be removed
    // before the superclass replaces it and added again afterwards.
    IlvCacheManager cacheManager = getCacheManager();
    if (cacheManager != null) {
      cacheManager.removeReservationListener(reservationListener);
    }
    super.setExpandableGanttConfigurationImpl(ganttConfiguration);
    cacheManager = getCacheManager();
    if (cacheManager != null) {
      cacheManager.addReservationListener(reservationListener);
    }
  }

  public void activityChanged(ActivityEvent activityEvent) {
    // Rows here are keyed by resource, not by activity, so every row receives the event and
    // handles it itself.
    Iterator it = getActivityGraphicLayer().allRowsIterator();
    while (it.hasNext()) {
      IlvGanttRow ganttRow = (IlvGanttRow) it.next();
      ganttRow.handleActivityEvent(activityEvent);
    }
  }

  /**
   * Inserts a row for the specified node.
   *
   * @param node the node to associate with new row, must be an IlvResource.
   * @param row the new row index (0 based; first row is at index `0').
   */
  protected void insertRowAt(IlvHierarchyNode node, int row) {
    // Builds a resource row and attaches one graphic for each reservation of that resource,
    // skipping reservations of parent activities when showParentActivities is false.
    if (!(node instanceof IlvResource)) {
      throw new IllegalArgumentException("IlvResource expected: " + node);
    }
    IlvGanttRow ganttRow = new IlvGanttRow(node);
    getActivityGraphicLayer().insertGanttRow(ganttRow, row);
    IlvResource res = (IlvResource) node;
    IlvCacheManager cacheMgr = getCacheManager();
    // Reservation events that arrive while the loop runs are ignored by the listener, so a
    // reservation attached here is not also attached by the listener; the flag is cleared in
    // finally even if an attachment throws.
    ignoringEvents = true;
    try {
      for (Iterator it = cacheMgr.reservationIterator(res);
           it.hasNext(); ) {
        IlvReservation reservation = (IlvReservation) it.next();
        if (!showParentActivities) {
          boolean parent = getGanttModel().getChildActivityCount(
                                                 reservation.getActivity()) > 0;
          if (parent) {
            continue;
          }
        }
        attachReservation(reservation, ganttRow);
      }
    } finally {
      ignoringEvents = false;
    }
  }

  /**
   * True only while insertRowAt is attaching reservations.
   */
  private boolean ignoringEvents = false;

  /**
   * Applies the same parent-activity locking as the superclass, keyed on the reservation's
   * activity, before connecting constraint graphics.
   */
  private void attachReservation(IlvReservation reservation,
                                 IlvGanttRow ganttRow) {
    IlvReservationGraphic graphic = createReservationGraphic(reservation);
    ganttRow.addActivityGraphic(graphic);
    // don't move parent activities
    int numChildren =
      getGanttModel().getChildActivityCount(reservation.getActivity());
    IlvManager manager = (IlvManager) graphic.getGraphicBag();
    if (manager != null && numChildren > 0) {
      if (!getGanttSheet().isParentActivityMovable()) {
        manager.setMovable(graphic, false);
      }
      if (!getGanttSheet().isParentActivityEditable()) {
        manager.setEditable(graphic, false);
      }
    }
    checkConstraints(graphic);
  }

  private IlvReservationGraphic createReservationGraphic (IlvReservation reservation) {
    IlvActivityRendererFactory factory = getGanttSheet().getActivityRendererFactory();
    // The renderer is chosen for the reservation's activity, so a reservation graphic is drawn
    // like its activity.
    IlvActivityRenderer renderer = factory.createActivityRenderer(reservation.getActivity());
    return new IlvReservationGraphic(reservation, renderer);
  }

  class ReservationAdapter implements ReservationListener {
    public void reservationChanged(ReservationEvent reservationEvent) {
      Log.trace(IlvActivityGraphicLayerScheduleAdapter.TRACE_CATEGORY,
                "reservationChanged: ", reservationEvent,
                ", ignore event: " + ignoringEvents);
      // Events raised while insertRowAt is building a row are dropped here.
      if (ignoringEvents) {
        return;
      }
      IlvReservation reservation = reservationEvent.getReservation();

      IlvActivity activity = reservation.getActivity();
      IlvActivityGraphicLayer layer = getActivityGraphicLayer();
      // The row is found by the reservation's resource; a resource without a row has no graphics
      // to update.
      IlvGanttRow ganttRow = layer.getGanttRowByIdentifier(reservation.getResource());
      if (ganttRow == null) {
        return;
      }
      if (reservationEvent instanceof ReservationInsertedEvent) {
        if (!showParentActivities
            && getGanttModel().getChildActivityCount(activity) > 0) {
          return;
        }
        attachReservation(reservation, ganttRow);
      }
      else if (reservationEvent instanceof ReservationRemovedEvent) {
        ReservationRemovedEvent removedEvent =
          (ReservationRemovedEvent) reservationEvent;
        // When the whole resource is being removed its row goes away as a unit, so the graphic is
        // not removed on its own.
        if (removedEvent.isRemovingResource()) {
          return;
        }
        IlvActivityGraphic graphic = ganttRow.getActivityGraphic(activity);
        IlvManager manager = getManager();
        boolean reDrawEnabled = layer.isReDrawEnabled();
        //Regenerate offscreen image
        if (reDrawEnabled) {
          manager.initReDraws();
        }
        try {
          ganttRow.removeActivityGraphic(graphic);
          ganttRow.validateLayout();
        }
        finally {
          if (reDrawEnabled) {
            manager.reDrawViews();
          }
        }
      }
      else if (reservationEvent instanceof ReservedResourceEvent) {
        ReservedResourceEvent resEvt = (ReservedResourceEvent) reservationEvent;
        // Only the completed change is handled; the reservation's graphic is then moved into the
        // row of the new resource.
        if (resEvt.isAboutToChangeEvent()) {
          return;
        }
        IlvGanttRow newGanttRow =
          layer.getGanttRowByIdentifier(resEvt.getNewResource());
        IlvGanttRow.moveGraphic(layer.getReservationGraphic(reservation),
                                newGanttRow);
      }
    }
  }

}
