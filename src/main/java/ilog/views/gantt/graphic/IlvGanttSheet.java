package ilog.views.gantt.graphic;

import ilog.jlm.Jlm;
import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResourceFactory;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.graphic.interactor.IlvGanttSelectInteractor;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.model.IlvSimpleActivityFactory;
import ilog.views.gantt.model.IlvSimpleConstraintFactory;
import ilog.views.gantt.model.IlvSimpleReservationFactory;
import ilog.views.gantt.model.IlvSimpleResourceFactory;
import ilog.views.gantt.util.log.Log;
import ilog.views.shared.IlvlI;
import ilog.views.swing.IlvToolTipManager;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <code>IlvGanttSheet</code> is the {@link javax.swing.JComponent graphic
 * component} in which activities and constraints are graphed. The component
 * renders the activities and constraints in the {@link IlvGanttModel model}
 * of its {@link #getGanttConfiguration() configuration}.
 * <p>
 * The associated {@link IlvActivityGraphicLayer} and
 * {@link IlvConstraintGraphicLayer layers} maintain graphics that represent the
 * activities and constraints.
 * <p>
 * An <code>IlvGanttSheet</code> sends {@link VisibleTimeChangedEvent}s and
 * {@link VisibleDurationChangedEvent}s to its registered
 * {@link TimeScrollListener listeners}. The time and duration of the visible
 * interval can be changed using their corresponding setter methods.
 */
public class IlvGanttSheet extends IlvManagerView implements
		IlvVerticalExpandable, IlvTimeScrollable {

	private static final String LOG_SOURCE = "GanttShtScroll";

	private IlvGanttConfiguration configuration;
	private IlvGanttGridLayer gridLayer;
	private IlvActivityGraphicLayer activityLayer;
	private IlvConstraintGraphicLayer constraintLayer;
	private IlvActivityGraphicLayerExpandableAdapter activityAdapter;
	private IlvConstraintGraphicLayerExpandableAdapter constraintAdapter;
	private IlvConstraintFactory constraintFactory = new IlvSimpleConstraintFactory();
	private IlvActivityFactory activityFactory = new IlvSimpleActivityFactory();
	private IlvReservationFactory reservationFactory = new IlvSimpleReservationFactory();
	private IlvResourceFactory resourceFactory = new IlvSimpleResourceFactory();
	/**
	 * The model is looked up through the sheet on each call, so the factory follows configuration
	 * changes.
	 */
	private IlvActivityRendererFactory activityRendererFactory = new IlvDefaultActivityRendererFactory() {

		@Override
		protected IlvGanttModel getGanttModel() {
			return IlvGanttSheet.this.getGanttModel();
		}

	};
	private IlvConstraintGraphicFactory constraintGraphicFactory = new IlvDefaultConstraintGraphicFactory();
	private boolean refreshMilestoneRenderer = true;
	private boolean parentActivityMovable;
	private boolean parentActivityEditable;
	private boolean toolTipsEnabled;

	/**
	 * Simple activity layout.
	 */
	public static final int SIMPLE_ACTIVITY_LAYOUT = 0;
	/**
	 * Tile activity layout.
	 */
	public static final int TILE_ACTIVITY_LAYOUT = 3;
	/**
	 * Cascade activity layout.
	 */
	public static final int CASCADE_ACTIVITY_LAYOUT = 1;
	/**
	 * Pretty activity layout.
	 */
	public static final int PRETTY_ACTIVITY_LAYOUT = 2;

	/**
	 * This is false when the interval changed while the component was not valid. The next paint
	 * with a positive width then rebuilds the transformer from the visible interval instead of
	 * treating the call as a resize.
	 */
	private transient boolean transformerSynced = false;
	static {
		Jlm.registerPrettyName("JViews-Gantt-Chart", "JViews Gantt Chart");
	}

	/**
	 * Constructs an empty <code>IlvGanttSheet</code> object.
	 */
	public IlvGanttSheet() {
		super(new GanttGrapher());
		Jlm.verifyKey("JViews-Gantt-Chart", IlvUtil.GetVersion()
				+ ((float) IlvUtil.GetMinorVersion() / 10));
		IlvlI.Check(4);
		IlvManager manager = getManager();

		// The layers are ordered grid, activities, then constraints, so constraints draw over
		// activities. Graphics added without a layer index go to layer 3, above all three.
		gridLayer = new IlvGanttGridLayer(createGridContext());
		activityLayer = new IlvActivityGraphicLayer(new IlvLinearTimeConverter());
		constraintLayer = new IlvConstraintGraphicLayer();
		constraintLayer.setQuadtreeEnabled(false);

		manager.addLayer(gridLayer, 0);
		manager.addLayer(activityLayer, 1);
		manager.addLayer(constraintLayer, 2);

		manager.setInsertionLayer(3);

		installSelectInteractor();

		// This is off because the horizontal scale follows the visible duration while the vertical
		// scale stays at 1.
		setKeepingAspectRatio(false);
		setDoubleBuffering(false);
		setBackground(Color.white);
		setPreferredSize(new Dimension(100, 300));

	}

	void installSelectInteractor() {
		IlvGanttSelectInteractor selectInteractor = new IlvGanttSelectInteractor();
		selectInteractor.setOpaqueMove(true);
		selectInteractor.allowEnsureVisible(false);
		pushInteractor(selectInteractor);
	}

	// === EXPANDABLE SUPPORT =======================================

	/**
	 * Returns this sheet's Gantt configuration.
	 */
	public final IlvGanttConfiguration getGanttConfiguration() {
		return configuration;
	}

	/**
	 * Returns this sheet's configuration's model, or <code>null</code> if no
	 * configuration is set.
	 * 
	 */
	public final IlvGanttModel getGanttModel() {
		IlvGanttConfiguration configuration = getGanttConfiguration();
		return configuration != null ? configuration.getGanttModel() : null;
	}

    
    /**
     * Returns the factory that will be used to create an {@link IlvActivityRenderer} for each
     * activity.
     * @return The {@link IlvActivityRendererFactory} used to create activity renderers.
     * @see #setActivityRendererFactory(IlvActivityRendererFactory) 
     * @see #getConstraintGraphicFactory()  
     */
    public IlvActivityRendererFactory getActivityRendererFactory() {
        return activityRendererFactory;
    }
    
    /**
     * Sets the factory that will be used to create an {@link IlvActivityRenderer} for each
     * activity.
     * @param factory The {@link IlvActivityRendererFactory} used to create activity renderers.
     * @see #getActivityRendererFactory() 
     * @see #getConstraintGraphicFactory()  
     */
    public void setActivityRendererFactory(IlvActivityRendererFactory factory) {
        activityRendererFactory = factory;
    }
    
	/**
	 * Returns the factory that will be used to create
	 * {@link IlvConstraintGraphic} for each {@link IlvConstraint} in the
	 * {@link IlvGanttModel}.
	 * 
	 * @return The current {@code IlvConstraintGraphicFactory}
	 * @see IlvConstraintGraphicFactory
	 * @see #setConstraintGraphicFactory
	 * @see #getActivityRendererFactory()
	 * 
	 */
	public IlvConstraintGraphicFactory getConstraintGraphicFactory() {
		return constraintGraphicFactory;
	}

	/**
	 * Sets the factory that will be used to create {@link IlvConstraintGraphic}
	 * for each {@link IlvConstraint} in the {@link IlvGanttModel}. By default,
	 * an instance of {@link IlvDefaultConstraintGraphicFactory} is used.
	 * 
	 * @param factory
	 *            The new {@code IlvConstraintGraphicFactory}.
	 * @see IlvConstraintGraphicFactory
	 * @see #getConstraintGraphicFactory
	 * @see #setActivityRendererFactory(IlvActivityRendererFactory)
	 * 
	 */
	public void setConstraintGraphicFactory(IlvConstraintGraphicFactory factory) {
		constraintGraphicFactory = factory;
	}

	/**
	 * Returns the factory that creates {@link IlvConstraint}s for the
	 * {@link IlvGanttModel}.
	 * 
	 * By default, an {@link IlvSimpleConstraintFactory} is used.
	 * 
	 * @return the {@link IlvConstraintFactory} that creates all
	 *         {@link IlvConstraint}s for the {@link IlvGanttModel}.
	 * @see #setConstraintFactory
	 * @see #getActivityFactory
	 */
	public IlvConstraintFactory getConstraintFactory() {
		return constraintFactory;
	}

	/**
	 * Sets the factory that creates {@link IlvConstraint}s for the
	 * {@link IlvGanttModel}.
	 * 
	 * @param factory
	 *            the new constraint factory
	 * @see #getConstraintFactory
	 * @see #setActivityFactory
	 */
	public void setConstraintFactory(IlvConstraintFactory factory) {
		constraintFactory = factory;
	}

	/**
	 * Returns the factory that creates {@link IlvActivity IlvActivities} for
	 * the {@link IlvGanttModel}.
	 * 
	 * By default, an {@link IlvSimpleActivityFactory} is used.
	 * 
	 * @return the {@link IlvActivityFactory} that creates all
	 *         {@link IlvActivity IlvActivities} for the {@link IlvGanttModel}.
	 * @see #setActivityFactory
	 * @see #getReservationFactory
	 */
	public IlvActivityFactory getActivityFactory() {
		return activityFactory;
	}

	/**
	 * Sets the factory that creates {@link IlvActivity IlvActivities} for the
	 * {@link IlvGanttModel}.
	 * 
	 * @param factory
	 *            the new Activity factory
	 * @see #getActivityFactory
	 * @see #setConstraintFactory
	 */
	public void setActivityFactory(IlvActivityFactory factory) {
		activityFactory = factory;
	}

	/**
	 * Returns the factory that creates {@link IlvReservation
	 * IlvReservations} for the {@link IlvGanttModel}.
	 * 
	 * By default, an {@link IlvSimpleReservationFactory} is used.
	 * 
	 * @return the {@link IlvReservationFactory} that creates all
	 *         {@link IlvReservation IlvReservations} for the
	 *         {@link IlvGanttModel}.
	 * @see #setReservationFactory
	 * @see #getResourceFactory
	 */
	public IlvReservationFactory getReservationFactory() {
		return reservationFactory;
	}

	/**
	 * Sets the factory that creates {@link IlvReservation
	 * IlvReservations} for the {@link IlvGanttModel}.
	 * 
	 * @param factory
	 *            the new Reservation factory
	 * @see #getReservationFactory
	 * @see #setActivityFactory
	 */
	public void setReservationFactory(IlvReservationFactory factory) {
		reservationFactory = factory;
	}

	/**
	 * Returns the factory that creates resources for the
	 * {@link IlvGanttModel}.
	 * 
	 * By default, an {@link IlvSimpleResourceFactory} is used.
	 * 
	 * @return the {@link IlvResourceFactory} that creates all
	 *         resources for the {@link IlvGanttModel}.
	 * @see #setResourceFactory
	 * @see #getReservationFactory
	 */
	public IlvResourceFactory getResourceFactory() {
		return resourceFactory;
	}

	/**
	 * Sets the factory that creates resources for
	 * the {@link IlvGanttModel}.
	 * 
	 * @param resourceFactory
	 *            the new Resource factory
	 * @see #getResourceFactory
	 * @see #setReservationFactory
	 */
	public void setResourceFactory(IlvResourceFactory resourceFactory) {
		this.resourceFactory = resourceFactory;
	}

	// === CONSTRAINT ADAPTER SUPPORT =============================

	/**
	 * Are the constraint adapters installed?
	 */
	public boolean isDisplayingConstraints() {
		return constraintAdapter != null;
	}

	/**
	 * Sets whether the sheet displays constraints.
	 */
	public void setDisplayingConstraints(boolean value) {
		if (value == isDisplayingConstraints() || configuration == null)
			return;

		if (value) {
			constraintAdapter = new IlvConstraintGraphicLayerExpandableAdapter(
					this);
			constraintAdapter.setExpandableGanttConfigurationImpl(configuration);

			constraintAdapter.addConstraintGraphics(configuration
					.getGanttModel());
		} else {
			constraintAdapter.removeConstraintGraphics(configuration
					.getGanttModel());
			constraintAdapter.setExpandableGanttConfigurationImpl(null);
			constraintAdapter = null;
		}
	}

	/**
	 * Determines whether constraints are visible.
	 * 
	 * @return <code>true</code> if constraints are visible.
	 * @see #setConstraintLayerVisible(boolean)
	 * @see #isDisplayingConstraints()
	 */
	public boolean isConstraintLayerVisible() {
		if (constraintLayer == null)
			return false;
		return constraintLayer.isVisible();
	}

	/**
	 * Toggles the visibility of the constraint layer.
	 * 
	 * @param flag
	 *            Determines whether all of the constraints are visible (
	 *            <code>true</code>) or hidden (<code>false</code>).
	 * @see #isConstraintLayerVisible()
	 * @see #setDisplayingConstraints(boolean)
	 */
	public void setConstraintLayerVisible(boolean flag) {
		if (constraintLayer == null)
			return;

		getManager().setVisible(constraintLayer.getIndex(), flag, true);
	}

	// === ADAPTER INTERFACE ===========================================

	final IlvActivityGraphicLayer getActivityLayer() {
		return activityLayer;
	}

	final IlvConstraintGraphicLayer getConstraintLayer() {
		return constraintLayer;
	}

	final IlvConstraintGraphicLayerExpandableAdapter getConstraintAdapter() {
		return constraintAdapter;
	}

	// === EXPANDABLE PART ============================================
	private void createAdapters(IlvGanttConfiguration impl) {
		// Only row type 0 gets a constraint adapter. Other row types get the schedule adapter, and
		// their layout is replaced below.
		if (impl.getRowType() == 0) {
			activityAdapter = new IlvActivityGraphicLayerExpandableAdapter(
					this, activityLayer);
			constraintAdapter = new IlvConstraintGraphicLayerExpandableAdapter(
					this);
		} else {
			activityAdapter = new IlvActivityGraphicLayerScheduleAdapter(this,
					activityLayer);

            // Shrink the margins and switch to a logistic layout.
            IlvActivityLayout old = activityLayer.getActivityLayout();
            // Each margin shrinks by 1 and the activity height by 2, so row height is unchanged.
            // For example, margins of 4 and 4 with a height of 20 become 3, 3 and 18. Arrange mode
            // 2 equals PRETTY_ACTIVITY_LAYOUT, so getActivityLayout reports that value.
            float margin = 1;
            IlvActivityLayout lay = new IlvActivityLogisticLayout(old.getRowHeight(),
                          old.getTopMargin() - margin, 
                          old.getBottomMargin() -margin, 
                          old.getActivityHeight() - 2*margin, 
                          2);
            activityLayer.setActivityLayout(lay);
		}
	}

	/**
	 * The milestone listener is removed through removeListener while it was added with
	 * addActivityListener.
	 */
	private void addModelListener(IlvGanttConfiguration impl) {
		impl.addActivityListener(milestoneListener);
	}

	private void removeModelListener(IlvGanttConfiguration impl) {
		impl.removeListener(milestoneListener);
	}

	/**
	 * Listeners and adapters are detached from the old configuration before the field changes. Row
	 * height is applied before createAdapters because the schedule branch copies the current
	 * layout's row height.
	 */
	public void setExpandableGanttConfigurationImpl(
			IlvGanttConfiguration configuration) {
		if (this.configuration != null) {
			removeModelListener(this.configuration);

			if (constraintAdapter != null) {
				constraintAdapter.setExpandableGanttConfigurationImpl(null);
				constraintAdapter = null;
			}

			if (activityAdapter != null) {
				activityAdapter.setExpandableGanttConfigurationImpl(null);
				activityAdapter = null;
			}

		}

		this.configuration = configuration;

		if (this.configuration != null) {
			setRowHeight(this.configuration.getRowHeight());
			createAdapters(this.configuration);

			addModelListener(this.configuration);

			if (constraintAdapter != null) {
				constraintAdapter
						.setExpandableGanttConfigurationImpl(this.configuration);
			}

			if (activityAdapter != null) {
				activityAdapter
						.setExpandableGanttConfigurationImpl(this.configuration);
			}
		}
	}

	public void ganttModelChanged(GanttModelChangedEvent event) {
		// Only the changed phase is forwarded. Each changed event causes one repaint.
		if (!event.isChangedEvent()) {
			return;
		}

		if (constraintAdapter != null) {
			constraintAdapter.ganttModelChanged(event);
		}
		if (activityAdapter != null) {
			activityAdapter.ganttModelChanged(event);
		}
		repaint();
	}

	public void rowsInserted(RowsInsertedEvent rie) {
		if (activityAdapter != null) {
			activityAdapter.rowsInserted(rie);
		}

	}

	public void rowsRemoved(RowsRemovedEvent rre) {
		if (activityAdapter != null) {
			activityAdapter.rowsRemoved(rre);
		}
	}

	public void rowMoved(RowMovedEvent rme) {
		if (activityAdapter != null) {
			activityAdapter.rowMoved(rme);
		}
	}

	public void rowExpanded(RowExpandedEvent re) {
		if (activityAdapter != null) {
			activityAdapter.rowExpanded(re);
		}
	}

	public void rowCollapsed(RowCollapsedEvent rce) {
		if (activityAdapter != null) {
			activityAdapter.rowCollapsed(rce);
		}
	}

	/**
	 * Updates the height of activities.
	 * 
	 * @param evt
	 *            The row height change event.
	 */
	public void rowHeightChanged(RowHeightChangedEvent evt) {
		if (activityAdapter != null) {
			activityAdapter.rowHeightChanged(evt);
		}
	}

	// === ROW ACCESS ====================================================

	/**
	 * Returns the number of rows.
	 * 
	 * @return the number of rows in the associated {@link IlvGanttModel}.
	 */
	public int getGanttRowCount() {
		return activityLayer.getRowCount();
	}

	/**
	 * Returns an iterator on the {@link IlvGanttRow rows} of the associated
	 * {@link IlvGanttModel}.
	 * 
	 * @return an iterator over all of the {@link IlvGanttRow rows}.
	 */
	public Iterator ganttRowIterator() {
		return activityLayer.allRowsIterator();
	}

	/**
	 * Returns the number of visible {@link IlvGanttRow rows}.
	 * 
	 * @return the number of visible {@link IlvGanttRow rows}.
	 * @see #getVisibleGanttRowAt(int)
	 * @see #getVisibleGanttRowIndex(IlvGanttRow)
	 */
	public int getVisibleGanttRowCount() {
		return (activityLayer == null) ? 0 : activityLayer
				.getVisibleGanttRowCount();
	}

	/**
	 * Returns the {@link IlvGanttRow}
	 * at a given visible index.
	 * 
	 * @param index
	 *            the index of the visible {@link IlvGanttRow}
	 * @return the {@link IlvGanttRow} for the given visible index.
	 * @see #getVisibleGanttRowCount
	 * @see #getVisibleGanttRowIndex
	 */
	public IlvGanttRow getVisibleGanttRowAt(int index) {
		return activityLayer.getVisibleGanttRowAt(index);
	}

    
	/**
	 * Returns the visible index associated with a visible
	 * {@link IlvGanttRow}.
	 * <p> The returned index identifies the specified visible Gantt row
	 * relative to the other visible Gantt rows in the sheet.
	 * 
	 * @param row
	 *            the visible {@link IlvGanttRow}.
     * @return The index of the specified visible {@link IlvGanttRow}.
	 * @see #getVisibleGanttRowCount()
	 * @see #getVisibleGanttRowAt(int)
	 */
	public int getVisibleGanttRowIndex(IlvGanttRow row) {
		return activityLayer.getVisibleGanttRowIndex(row);
	}

	/**
	 * Returns the {@link IlvGanttRow row} corresponding to the given
	 * {@link IlvHierarchyNode hierarchy node}.
	 * 
	 * @param node
	 *            the {@link IlvHierarchyNode}.
	 * @return the {@link IlvGanttRow} corresponding to the given
	 *         {@link IlvHierarchyNode}.
	 */
	public IlvGanttRow getGanttRowByIdentifier(IlvHierarchyNode node) {
		return activityLayer.getGanttRowByIdentifier(node);
	}

	/**
	 * Returns the {@link IlvGanttRow row} positioned at the given vertical
	 * view coordinate.
	 * 
	 * @param row
	 *            the vertical position in view coordinates
	 * @return the {@link IlvGanttRow} positioned at the given coordinate.
	 */
	public IlvGanttRow ganttRowFromPosition(int row) {
		// The view y is inverted to manager coordinates. x is irrelevant to the row lookup, so 0
		// is used.
		IlvPoint p = new IlvPoint(0, row);
		getTransformer().inverse(p);

		return activityLayer.getRowAt(p.y);
	}

	// === GRAPHIC ACCESS ====================================================

	private static IlvPoint toIlvPoint(Point2D point) {
		IlvPoint p;

		// No copy is made when the argument is already an IlvPoint. Other points are narrowed to
		// float.
		if (point instanceof IlvPoint) {
			p = (IlvPoint) point;
		} else {
			p = new IlvPoint((float) point.getX(), (float) point.getY());
		}

		return p;
	}

	private static IlvRect toIlvRect(Rectangle2D rect) {
		IlvRect r;

		if (rect instanceof IlvRect) {
			r = (IlvRect) rect;
		} else {
			r = new IlvRect((float) rect.getX(), (float) rect.getY(),
					(float) rect.getWidth(), (float) rect.getHeight());
		}

		return r;
	}

	/**
	 * Returns the {@link IlvGraphic graphic} beneath the given point.
	 * 
	 * @param p A point in the coordinate system of this view.
     * @return The {@link IlvGraphic} beneath the given point.
	 */
	public IlvGraphic getGraphic(Point2D p) {
		return getManager().getObject(toIlvPoint(p), this);
	}

	/**
	 * Returns the collection of {@link IlvGraphic graphics} inside the given
	 * rectangle.
	 * 
	 * @param rect A rectangle in the coordinate system of this view.
     * @return A collection of <code>IlvGraphic</code>s found entirely inside
     *         the given rectangle.
     * @see #getGraphicsIntersects
	 */
	@SuppressWarnings("unchecked")
	public Collection getGraphicsInside(Rectangle2D rect) {
		IlvManager m = getManager();

		ArrayList graphics = new ArrayList();
		// The view transformer is passed, so the rectangle is read in view coordinates. Results
		// are collected into the list passed as the argument.
		m.mapInside(new IlvApplyObject() {

			public void apply(IlvGraphic obj, Object arg) {
				((ArrayList) arg).add(obj);
			}

		}, graphics, toIlvRect(rect), getTransformer());
		return graphics;
	}

	/**
	 * Returns the collection of {@link IlvGraphic graphics} that intersect the
	 * given rectangle.
	 * 
	 * @param rect
	 *            a rectangle in the coordinate system of this view.
	 * @return the collection of {@link IlvGraphic graphics} that intersect the
	 *         given rectangle.
	 * @see #getGraphicsInside
	 */
	@SuppressWarnings("unchecked")
	public Collection getGraphicsIntersects(Rectangle2D rect) {
		IlvManager m = getManager();

		ArrayList graphics = new ArrayList();
		m.mapIntersects(new IlvApplyObject() {

			public void apply(IlvGraphic obj, Object arg) {
				((ArrayList) arg).add(obj);
			}

		}, graphics, toIlvRect(rect), getTransformer());
		return graphics;
	}

	// === ACTIVITY ACCESS ====================================================

	/**
	 * Returns an iterator on all activity {@link IlvActivityGraphic graphics}.
	 * 
	 * @return an iterator on all activity {@link IlvActivityGraphic graphics}.
	 */
	@SuppressWarnings("unchecked")
	public Iterator activityGraphicsIterator() {
		return activityLayer.activityGraphicsIterator();
	}

	/**
	 * Returns a collection containing all {@link IlvActivityGraphic graphics}
	 * in the activity layer.
	 * 
	 * @return a collection containing all the {@link IlvActivityGraphic
	 *         graphics} in the activity layer.
	 */
	@SuppressWarnings("unchecked")
	public Collection getActivityGraphics() {
		return activityLayer.getActivityGraphics();
	}

	/**
	 * Returns the {@link IlvActivityGraphic activity graphics} corresponding to
	 * the given {@link IlvActivity}, or <code>null</code> if no graphic
	 * is found.
	 * 
	 * @param a The {@link IlvActivity}.
     * @return The {@link IlvActivityGraphic}s corresponding to the given activity,
     *         or <code>null</code> if no graphic is found.
     * @see #getActivityGraphic
	 */
	public IlvActivityGraphic[] getActivityGraphics(IlvActivity a) {
		List agList = activityLayer.getActivityGraphics(a);
		// This returns null rather than an empty array, and callers here check for null.
		if (agList.isEmpty())
			return null;
		IlvActivityGraphic[] result = new IlvActivityGraphic[agList.size()];
		agList.toArray(result);
		return result;
	}

	/**
	 * Returns the {@link IlvActivityGraphic activity graphic} corresponding to
	 * the given {@link IlvActivity}.
	 * 
	 * @param a
	 *            the {@link IlvActivity}.
	 * @return the {@link IlvActivityGraphic activity graphic} corresponding to
	 *         the given activity.
	 * @see #getActivityGraphics(IlvActivity)
	 */
	public IlvActivityGraphic getActivityGraphic(IlvActivity a) {
		return activityLayer.getActivityGraphic(a);
	}

	/**
	 * Sets the {@link IlvActivityRenderer renderer} for all the
	 * {@link IlvActivityGraphic}s corresponding to this activity.
	 * 
	 * @param a
	 *            the {@link IlvActivity} for which to set the renderer.
	 * @param r
	 *            the activity renderer.
	 * @see #setActivityRendererFactory(IlvActivityRendererFactory)
	 */
	public void setActivityRenderer(IlvActivity a, IlvActivityRenderer r) {
		IlvActivityGraphic[] ags = getActivityGraphics(a);
		if(ags == null)
			return;
		for (int i = 0; i < ags.length; i++) {
			ags[i].setActivityRenderer(r);
		}
	}

	/**
	 * Returns the {@link IlvReservationGraphic reservation graphic}
	 * corresponding to the given {@link IlvReservation}.
	 * 
	 * @param r
	 *            the {@link IlvReservation}.
	 * @return the {@link IlvReservationGraphic reservation graphic}
	 *         corresponding to the given {@link IlvReservation}.
	 */
	public IlvReservationGraphic getReservationGraphic(IlvReservation r) {
		return activityLayer.getReservationGraphic(r);
	}

	/**
	 * Sets the {@link IlvActivityRenderer renderer} of the
	 * {@link IlvReservationGraphic reservation graphic} corresponding to the
	 * given {@link IlvReservation}, if there is one.
	 * 
	 * @param r
	 *            the {@link IlvReservation} whose renderer is to be set.
	 * @param rr
	 *            the activity renderer.
	 * @see #setActivityRendererFactory(IlvActivityRendererFactory)
	 */
	public void setReservationRenderer(IlvReservation r, IlvActivityRenderer rr) {
		IlvActivityGraphic ag = getReservationGraphic(r);
		if (ag != null) {
			ag.setActivityRenderer(rr);
		}
	}

	// === CONSTRAINT ACCESS ===================================================

	/**
	 * Returns an iterator on the {@link IlvConstraintGraphic constraint
	 * graphics}.
	 * 
	 * @return an iterator on the {@link IlvConstraintGraphic constraint
	 *         graphics}.
	 */
	@SuppressWarnings("unchecked")
	public Iterator constraintGraphicsIterator() {
		if(constraintLayer == null)
			return IlvCollections.emptyIterator();
		return constraintLayer.constraintGraphicsIterator();
	}

	/**
     * Returns a collection containing all the {@link IlvConstraintGraphic}s in the
     * constraint layer.
	 * 
     * @return A collection of <code>IlvConstraintGraphic</code>s.
     */
    @SuppressWarnings("unchecked")
    public Collection getConstraintGraphics() {
        if (constraintLayer == null) {
            return new ArrayList(0);
        }
        return constraintLayer.getConstraintGraphics();
    }

	/**
	 * Returns the {@link IlvConstraintGraphic constraint graphic} corresponding
	 * to the given {@link IlvConstraint constraint}, or <code>null</code> if
	 * there is no constraint layer.
	 * 
	 * @param c
	 *            The {@link IlvConstraint} associated with the return result.
     * @return A constraint graphic, or <code>null</code>.
	 */
	public IlvConstraintGraphic getConstraintGraphic(IlvConstraint c) {
		if (constraintLayer == null) {
			return null;
		}
		return constraintLayer.getConstraintGraphic(c);
	}

	/**
	 * Replaces an old {@link IlvConstraintGraphic constraint graphic} with a
	 * new one in the constraint layer.
	 * 
	 * @param oldG
	 *            The old {@link IlvConstraintGraphic}.
	 * @param newG
	 *            The new {@link IlvConstraintGraphic}.
	 * @param redraw
	 *            Specifies whether the replacement should redraw the newly
	 *            added constraint graphic.
	 */
	public void replaceConstraintGraphic(IlvConstraintGraphic oldG,
			IlvConstraintGraphic newG, boolean redraw) {
		// The constraint is transferred before the replacement so the new graphic stands for the
		// same constraint.
		newG.setConstraint(oldG.getConstraint());
		getManager().replaceObject(oldG, newG, redraw);
	}

	/**
	 * Returns the {@link IlvTimeConverter} used to convert model coordinates
	 * (dates) into view coordinates and back.
	 */
	public IlvTimeConverter getTimeConverter() {
		return activityLayer.getTimeConverter();
	}

	/**
	 * Sets the {@link IlvTimeConverter} used to convert from model coordinates
	 * (dates) to view coordinates and back.
	 * 
	 * @param timeConverter
	 *            The time converter to use for the time axis.
	 */
	public void setTimeConverter(IlvTimeConverter timeConverter) {
		getActivityLayer().setTimeConverter(timeConverter);
	}

	// === LAYOUT ===========================================================

	/**
	 * Returns the current activity layout. This method reflects
	 * {@link #setActivityLayout} and defaults to returning
	 * {@link #SIMPLE_ACTIVITY_LAYOUT}.
	 * 
	 * @return the current activity layout.
	 * @see #SIMPLE_ACTIVITY_LAYOUT {@link #PRETTY_ACTIVITY_LAYOUT
	 *      PRETTY_ACTIVITY_LAYOUT}, {@link #TILE_ACTIVITY_LAYOUT
	 *      TILE_ACTIVITY_LAYOUT}
	 */
	public int getActivityLayout() {
		// Any non-logistic layout reports SIMPLE_ACTIVITY_LAYOUT. A logistic layout reports its
		// arrange mode, which matches the 1 to 3 constants.
		IlvActivityLayout lay = activityLayer.getActivityLayout();
		if (lay instanceof IlvActivityLogisticLayout) {
			return ((IlvActivityLogisticLayout) lay).getArrangeMode();
		} else
			return SIMPLE_ACTIVITY_LAYOUT;
	}

	/**
	 * Sets the current activity layout.
	 * 
	 * @param type
	 *            the activity layout.
	 * @see #SIMPLE_ACTIVITY_LAYOUT {@link #PRETTY_ACTIVITY_LAYOUT
	 *      PRETTY_ACTIVITY_LAYOUT}, {@link #CASCADE_ACTIVITY_LAYOUT
	 *      CASCADE_ACTIVITY_LAYOUT}.
	 */
	public void setActivityLayout(int type) {
		// Without a configuration this does nothing. Row type 0 is rejected, and an unchanged type
		// is a no-op.
		if (getGanttConfiguration() == null) {
			return;
		}
		if (getGanttConfiguration().getRowType() == 0) {
			throw new IllegalArgumentException(
					"Can not change the activity layout of a Gantt chart.");
		}
		if (getActivityLayout() == type) {
			return;
		}

		IlvActivitySimpleLayout lay;
		IlvActivityLayout l = activityLayer.getActivityLayout();
		switch (type) {
		case CASCADE_ACTIVITY_LAYOUT:
			lay = new IlvActivityLogisticLayout(l.getRowHeight(), l
					.getTopMargin(), l.getBottomMargin(), l.getActivityHeight(),
					1);
			break;
		case PRETTY_ACTIVITY_LAYOUT:
			lay = new IlvActivityLogisticLayout(l.getRowHeight(), l
					.getTopMargin(), l.getBottomMargin(), l.getActivityHeight(),
					2);
			break;
		case TILE_ACTIVITY_LAYOUT:
			lay = new IlvActivityLogisticLayout(l.getRowHeight(), l
					.getTopMargin(), l.getBottomMargin(), l.getActivityHeight(),
					3);
			break;
		// Any unknown type falls back to the simple layout, which does not carry over the activity
		// height.
		default:
			lay = new IlvActivitySimpleLayout(l.getRowHeight(), l
					.getTopMargin(), l.getBottomMargin());
		}
		getActivityLayer().setActivityLayout(lay);
	}

	// === GRID SUPPORT ======================================

	/**
	 * Returns the current {@link IlvGanttGridRenderer horizontal grid renderer}.
	 * 
	 * @return the current {@link IlvGanttGridRenderer horizontal grid}.
	 * @see #setHorizontalGrid(IlvGanttGridRenderer)
	 */
	public IlvGanttGridRenderer getHorizontalGrid() {
		return gridLayer.getHorizontalGrid();
	}

	/**
	 * Sets the current {@link IlvGanttGridRenderer horizontal grid}.
	 * 
	 * @param grid
	 *            the {@link IlvGanttGridRenderer horizontal grid}.
	 * @see #getHorizontalGrid()
	 */
	public void setHorizontalGrid(IlvGanttGridRenderer grid) {
		gridLayer.setHorizontalGrid(grid);
		repaint();
	}

	/**
	 * Returns the current {@link IlvGanttGridRenderer vertical grid renderer}.
	 * 
	 * @return the current {@link IlvGanttGridRenderer vertical grid}.
	 * @see #setVerticalGrid(IlvGanttGridRenderer)
	 */
	public IlvGanttGridRenderer getVerticalGrid() {
		return gridLayer.getVerticalGrid();
	}

	/**
	 * Sets the current {@link IlvGanttGridRenderer vertical grid}.
	 * 
	 * @param grid
	 *            the {@link IlvGanttGridRenderer vertical grid}.
	 * @see #getVerticalGrid()
	 */
	public void setVerticalGrid(IlvGanttGridRenderer grid) {
		gridLayer.setVerticalGrid(grid);
		repaint();
	}

	// === ROW HEIGHT SUPPORT ===========================================

	/**
	 * Returns the height of a row.
	 * 
	 * @return the height of a row.
	 */
	public int getRowHeight() {
		// Any fractional row height is truncated.
		return (int) getActivityLayer().getRowHeight();
	}

	/**
	 * Sets the height of a row in the sheet. Row heights are maintained by
	 * the activity layer.
	 * 
	 * @param height
	 *            The height of a row in the sheet.
	 */
	public void setRowHeight(int height) {
		getActivityLayer().setRowHeight(height);
		getManager().reDraw();
	}

	// === TIME SCROLLING SUPPORT ==========================================

	private IlvEventListenerCollection timeScrollListeners = new IlvEventListenerList();
	/**
	 * This starts at construction time with a one-week duration. The setters reject null for both.
	 */
	private Date visibleTime = new Date();
	private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
	private Date minVisibleTime;
	private Date maxVisibleTime;
	/**
	 * While false, transformerChanged does not derive time from the transformer. The sheet clears
	 * it while applying a transformer it computed from the visible interval, so that change is not
	 * turned back into a new time.
	 */
	private transient boolean transformerSyncEnabled = true;
	/**
	 * While true, verifyTransformer and transformerChanged return at once. This keeps a
	 * transformer set from inside them from being clamped or re-synced again.
	 */
	private transient boolean settingTransformerQuietly = false;
	/**
	 * This is the content width, excluding insets, that was last used to sync the transformer.
	 * paint compares the current width against it to detect a resize.
	 */
	private transient int lastWidth = 0;

	/**
	 * Returns the minimum bound of time that can be scrolled to, or
	 * <code>null</code> if this time scrollable does not constrain this bound.
	 * 
	 * @return the minimum bound of time that can be scrolled to, or
	 *         <code>null</code>.
	 * @see #setMinVisibleTime(Date)
	 * @see #getMaxVisibleTime()
	 */
	public Date getMinVisibleTime() {
		return minVisibleTime;
	}

	/**
	 * Sets the minimum bound of time that can be scrolled to, or
	 * <code>null</code> to reset the minimum to be infinitely in the past.
	 * The minimum time must be before the maximum time.
	 * 
	 * @param min
	 *            the minimum bound of time that can be scrolled to.
	 * @see #getMinVisibleTime()
	 * @see #getMaxVisibleTime()
	 * @see #setMaxVisibleTime(Date)
	 */
	public void setMinVisibleTime(Date min) {
		Log.apiPublic(LOG_SOURCE, "setMin: ", min);
		if (min == null) {
			minVisibleTime = null;
		} else {
			// A minimum equal to the maximum is accepted, because after is strict.
			if ((maxVisibleTime != null) && min.after(maxVisibleTime)) {
				throw new IllegalArgumentException(
						"The minimum time must be before the maximum time.");
			}
			minVisibleTime = min;
		}
	}

	/**
	 * Returns the maximum bound of time that can be scrolled to, or
	 * <code>null</code> if this time scrollable does not constrain this bound.
	 * 
	 * @return the maximum bound of time that can be scrolled to, or
	 *         <code>null</code> if this time scrollable does not constrain
	 *         this bound.
	 * @see #setMaxVisibleTime(Date)
	 */
	public Date getMaxVisibleTime() {
		return maxVisibleTime;
	}

	/**
	 * Sets the maximum bound of time that can be scrolled to, or
	 * <code>null</code> to reset the maximum to be infinitely in the future.
	 * The maximum time must be after the minimum time.
	 * 
	 * @param max
	 *            the maximum bound of time that can be scrolled to.
	 * @see #getMaxVisibleTime()
	 * @see #getMinVisibleTime()
	 * @see #setMinVisibleTime(Date)
	 */
	public void setMaxVisibleTime(Date max) {
		Log.apiPublic(LOG_SOURCE, "setMax: ", max);
		if (max == null) {
			maxVisibleTime = null;
		} else {
			if ((minVisibleTime != null) && minVisibleTime.after(max)) {
				throw new IllegalArgumentException(
						"The maximum time must be after the minimum time.");
			}
			maxVisibleTime = max;
		}
	}

	/**
	 * Returns the start time of the visible interval.
	 * 
	 * <p>
	 * The returned value might not correspond to the value previously set with
	 * {@link #setVisibleTime} or {@link #setVisibleInterval}, because the
	 * visible time is adjusted according to the scrolling constraints.
	 * 
	 * 
	 * @return the start time of the visible interval.
	 * 
	 * @see #setVisibleTime(Date)
	 * @see #setVisibleInterval(Date, IlvDuration)
	 * @see #getVisibleDuration()
	 * @see #getVisibleInterval()
	 * @see #getMinVisibleTime()
	 * @see #getMaxVisibleTime()
	 */
	public Date getVisibleTime() {
		return visibleTime;
	}

	/**
	 * Sets the start time of the visible interval.
	 * 
	 * <p>
	 * If the time is not valid, due to the time translation constraints on the
	 * sheet (see {@link #getMinVisibleTime} and {@link #getMaxVisibleTime}),
	 * the time is adjusted to a valid value.
	 * 
	 * <p>
	 * If the duration is changed in addition to the time,
	 * {@link #setVisibleInterval} should be used instead to ensure that a &quot;
	 * {@link TimeScrollListener#visibleTimeChanged visibleTimeChanged}&quot;
	 * event occurs only once.
	 * 
	 * 
	 * @param time
	 *            the start time of the visible interval.
	 * 
	 * @see #getVisibleTime()
	 * @see #getVisibleDuration()
	 * @see #setVisibleInterval(Date, IlvDuration)
	 * 
	 */
	public void setVisibleTime(Date time) {
		Log.apiPublic(LOG_SOURCE, "setTime: ", time);
		if (time == null) {
			throw new IllegalArgumentException("visible time cannot be null");
		}
		// The raw request is compared first. The trimmed value is compared again below, because
		// the bounds can map a new request back onto the current time.
		if (time.equals(visibleTime)) {
			return;
		}
		// Trimming uses the current duration, so the stored time can differ from the one
		// requested.
		Date trimmedTime = IlvTimeScrollUtil.trimInterval(this, time,
				getVisibleDuration()).getStart();
		if (visibleTime.equals(trimmedTime)) {
			return;
		}
		visibleTime = trimmedTime;
		// Once laid out, the view scrolls by the pixel difference of the new translation.
		// Otherwise the sync is deferred to the next paint. Listeners are notified in both cases.
		if (isValid()) {
			IlvTransformer it = getTransformer();
			double oldX0 = it.getx0();
			syncTransformerToTime(it);
			double newX0 = it.getx0();
			float dx = (float) (newX0 - oldX0);
			setSynchronizedTranslation(dx, 0, true);
		} else {
			transformerSynced = false;
		}
		fireVisibleTimeChanged(false);
	}

	/**
	 * Returns the duration of the visible interval.
	 * 
	 * <p>
	 * The returned value might not correspond to the value previously set with
	 * {@link #setVisibleDuration(IlvDuration)} or {@link #setVisibleInterval},
	 * because the visible duration is adjusted according to the scrolling
	 * constraints and the component's pixel width.
	 * 
	 * 
	 * @return the duration of the visible interval.
	 * 
	 * @see #setVisibleDuration(IlvDuration)
	 * @see #setVisibleInterval(Date, IlvDuration)
	 * @see #getVisibleTime()
	 * @see #getVisibleInterval()
	 * @see #getMinVisibleTime()
	 * @see #getMaxVisibleTime()
	 */
	public IlvDuration getVisibleDuration() {
		return visibleDuration;
	}

	/**
	 * Sets the duration of the visible interval.
	 * 
	 * <p>
	 * If the duration is not valid, due to the time translation constraints on
	 * the sheet (see {@link #getMinVisibleTime} and {@link #getMaxVisibleTime}),
	 * the duration is adjusted to a valid value.
	 * 
	 * <p>
	 * If the time is changed in addition to the duration,
	 * {@link #setVisibleInterval} should be used instead to ensure that a &quot;
	 * {@link TimeScrollListener#visibleTimeChanged visibleTimeChanged}&quot;
	 * event occurs only once.
	 * 
	 * 
	 * @param duration
	 *            the duration of the visible interval.
	 * @see #getVisibleDuration()
	 * @see #setVisibleTime(Date)
	 * @see #setVisibleInterval(Date, IlvDuration)
	 * 
	 */
	public void setVisibleDuration(IlvDuration duration) {
		Log.apiPublic(LOG_SOURCE, "setDuration: ", duration);
		if (duration == null) {
			throw new IllegalArgumentException(
					"visible duration cannot be null");
		}
		if (duration.equals(visibleDuration)) {
			return;
		}
		IlvDuration trimmedDuration = IlvTimeScrollUtil.trimInterval(this,
				getVisibleTime(), duration).getDuration();
		if (visibleDuration.equals(trimmedDuration)) {
			return;
		}
		visibleDuration = trimmedDuration;
		if (isValid()) {
			Insets it = getInsets();
			int w = getSize().width - it.left - it.right;
			// Recording the width here keeps the next paint from seeing a width change and
			// re-deriving the duration from it.
			lastWidth = w;
			updateTransformerForInterval(true);
		} else {
			transformerSynced = false;
		}
		fireVisibleDurationChanged();
	}

	/**
	 * Returns the visible interval, i.e. the visible time and duration.
	 * 
	 * @return the visible interval, i.e. the visible time and duration.
	 * 
	 */
	public IlvTimeInterval getVisibleInterval() {
		return new IlvTimeInterval(visibleTime, visibleDuration);
	}

	/**
	 * Sets both the time and duration of the visible interval.
	 * 
	 * <p>
	 * If the interval is not valid, due to the time translation constraints on
	 * the sheet (see {@link #getMinVisibleTime} and {@link #getMaxVisibleTime}),
	 * it is adjusted to a valid value.
	 * 
	 * <p>
	 * This method ensures that &quot;
	 * {@link TimeScrollListener#visibleTimeChanged visibleTimeChanged}&quot;
	 * events are only fired once even if both the time and duration values have
	 * changed. In such case, the event has a <code>changedBoth</code> value of
	 * <code>true</code>.
	 * 
	 * @param time
	 *            the start time of the visible interval.
	 * @param duration
	 *            the duration of the visible interval.
	 * 
	 * @see #getVisibleInterval()
	 * @see #getVisibleTime()
	 * @see #getVisibleDuration()
	 * @see #setVisibleTime(Date)
	 * @see #setVisibleDuration(IlvDuration)
	 */
	public void setVisibleInterval(Date time, IlvDuration duration) {
		Log.apiPublic(LOG_SOURCE, "setInterval, time: ", time, ", duration: ",
				duration);
		if (time == null || duration == null) {
			throw new IllegalArgumentException(
					"visible time or duration cannot be null");
		}
		Date oldTime = visibleTime;
		IlvDuration oldDuration = visibleDuration;
		IlvTimeInterval trimmedInterval = IlvTimeScrollUtil.trimInterval(this,
				time, duration);
		visibleTime = trimmedInterval.getStart();
		visibleDuration = trimmedInterval.getDuration();
		if (isValid()) {
			updateTransformerForInterval(true);
		} else {
			transformerSynced = false;
		}
		// If both changed, the time event, marked as changing both, fires before the duration
		// event. If only the time changed, one plain time event fires. If neither changed, nothing
		// fires, but the transformer is still rebuilt.
		if (!visibleDuration.equals(oldDuration)) {
			if (!visibleTime.equals(oldTime)) {
				fireVisibleTimeChanged(true);
			}
			fireVisibleDurationChanged();
		} else if (!visibleTime.equals(oldTime)) {
			fireVisibleTimeChanged(false);
		}
	}

	/**
	 * Adds a listener to this scrollable's list of time scroll listeners.
	 * <p>
	 * This time scrollable fires a {@link VisibleTimeChangedEvent} when its
	 * visible time changes, and a {@link VisibleDurationChangedEvent} when its
	 * visible duration changes.
	 * 
	 * @param l
	 *            the time scroll listener
	 * 
	 * @see #removeTimeScrollListener(TimeScrollListener)
	 */
	public void addTimeScrollListener(TimeScrollListener l) {
		timeScrollListeners.addListener(l);
	}

	/**
	 * Removes a time scroll listener from this sheet's list of time
	 * scroll listeners.
	 * 
	 * @param l
	 *            the time scroll listener
	 * 
	 * @see #addTimeScrollListener(TimeScrollListener)
	 */
	public void removeTimeScrollListener(TimeScrollListener l) {
		timeScrollListeners.removeListener(l);
	}

	/**
	 * Notify time scroll listeners that the visible time has been changed.
	 * 
	 * @param changedBoth
	 *            <code>true</code> if both the visible time and the visible
	 *            duration changed, <code>false</code> otherwise
	 */
	protected void fireVisibleTimeChanged(boolean changedBoth) {
		VisibleTimeChangedEvent evt = new VisibleTimeChangedEvent(this,
				visibleTime, changedBoth);
		Log.apiPrivate(LOG_SOURCE, "fireTimeChanged: ", evt);
		Iterator iter = timeScrollListeners.getListeners();
		while (iter.hasNext()) {
			((TimeScrollListener) iter.next()).visibleTimeChanged(evt);
		}
	}

	/**
	 * Notify time scroll listeners that the visible duration has changed.
	 */
	protected void fireVisibleDurationChanged() {
		VisibleDurationChangedEvent evt = new VisibleDurationChangedEvent(this,
				visibleDuration);
		Log.apiPrivate(LOG_SOURCE, "fireDurationChanged: ", evt);
		Iterator iter = timeScrollListeners.getListeners();
		while (iter.hasNext()) {
			((TimeScrollListener) iter.next()).visibleDurationChanged(evt);
		}
	}

	/**
	 * Paints the sheet.
	 * 
	 * @param g
	 *            the graphic context for drawing.
	 */
	public void paint(Graphics g) {
		Log.apiPrivate(LOG_SOURCE, "paint: xformer synced=", transformerSynced);

		Insets b = getInsets();
		int w = getSize().width - b.left - b.right;
		boolean changedWidth = false;
		// A zero or negative content width is skipped, so an unlaid-out component never drives the
		// scale. All syncing happens before super.paint, so drawing uses the updated transformer.
		if (w > 0) {
			changedWidth = (w != lastWidth);
			lastWidth = w;
			if (!transformerSynced) {
				transformerSynced = true;
				updateTransformerForInterval(false);
			} else if (changedWidth) {
				widthChanged(w);
			}
		}
		super.paint(g);
	}

	/**
	 * Prints this sheet.
	 * @param g The graphic context for printing.
	 * @param clip The area of the graphic context that can be drawn on.
	 * @param transformer The transformer used to obtain the clip and the
	 * graphic context from this sheet's transformer.
	 */
	public void print(Graphics g, IlvRect clip, IlvTransformer transformer) {
		IlvManager m = getManager();
		m.print(g, clip, this, transformer, false);
	}
    /**
     * Prints this sheet.
     * @param g The graphic context for printing.
     * @param awtClip The area of the graphic context that can be drawn on, in AWT view coordinate
     *   system. This is the coordinate system before the transformer is applied.
     * @param transformer The transformer used to obtain the clip and the
     * graphic context from this sheet's transformer.
     */
    public void print(Graphics g, Rectangle awtClip, IlvTransformer transformer) {
        IlvRect clip = new IlvRect(awtClip.x,
                                    awtClip.y,
                                    awtClip.width,
                                    awtClip.height);
        
        // The AWT clip is converted to manager coordinates. With no transformer, it is used as it
        // stands.
        if (transformer != null) {
            transformer.inverse(clip);
        }
        
        Shape oldClip = g.getClip();
        // The clip is narrowed for printing and restored afterwards so the caller's Graphics is
        // left as it was.
        g.clipRect(awtClip.x, awtClip.y, awtClip.width, awtClip.height);
        IlvManager m = getManager();
        m.print(g, clip, this, transformer, true);
        g.setClip(oldClip);
    }
	/**
	 * Code to behave in case of resizing the view.
	 */
	protected void widthChanged(int width) {
		Log.apiPrivate(LOG_SOURCE, "widthChanged");
		if (width <= 0) {
			return;
		}

		if (transformerSynced) {
			// Maintain the current visible time and modify the visible duration
			// to match the new width.
			IlvTransformer it = getTransformer();
			// This is the manager x at the right edge of the content. For example, with x0 =
			// -1000, x11 = 2 and width 800, it gives (800 + 1000) / 2 = 900 units. The visible
			// time stays fixed and only the duration follows the new width.
			double x1 = (width - it.getx0()) / it.getx11();
			IlvDuration newDuration = IlvTimeUtil.subtract(getTimeConverter()
					.getTime(x1), visibleTime);
			IlvDuration trimmedNewDuration = IlvTimeScrollUtil.trimInterval(
					this, getVisibleTime(), newDuration).getDuration();
			boolean changedDuration = !visibleDuration
					.equals(trimmedNewDuration);
			visibleDuration = trimmedNewDuration;
			// No redraw is requested because this runs from paint, which draws right after.
			updateTransformerForInterval(false);
			if (changedDuration) {
				fireVisibleDurationChanged();
			}
		}
	}

	// === TRANSFORMER SUPPORT ===============================================
	private void setTransformerQuietly(IlvTransformer transformer) {
		Log.apiPrivate(LOG_SOURCE, "setTransformerQuietly: ", transformer);
		settingTransformerQuietly = true;
		setTransformer(transformer);
		settingTransformerQuietly = false;
	}

	private void setSynchronizedTransformer(IlvTransformer transformer,
			boolean redraw) {
		Log
				.apiPrivate(LOG_SOURCE, "setSynchronizedTransformer: ",
						transformer);
		// The previous value is restored rather than true, so nested calls keep the outer state.
		// The finally block restores it even if setTransformer throws.
		boolean current = transformerSyncEnabled;
		transformerSyncEnabled = false;
		try {
			setTransformer(transformer);
		} finally {
			transformerSyncEnabled = current;
		}
		if (redraw) {
			repaint();
		}
	}

	private void setSynchronizedTranslation(float dx, float dy, boolean redraw) {
		Log.apiPrivate(LOG_SOURCE, "setSynchronziedTranslation");
		boolean current = transformerSyncEnabled;
		transformerSyncEnabled = false;
		try {
			super.translate(dx, dy, redraw);
		} finally {
			transformerSyncEnabled = current;
		}
	}

	private void syncTimeToTransformer(IlvTransformer it) {
		Log.apiPrivate(LOG_SOURCE, "syncTimeToTransformer: ", it);
		if (getActivityLayer() == null) {
			return;
		}

		// Determine the start of the visible time.
		double x0 = -it.getx0() / it.getx11();
		visibleTime = getTimeConverter().getTime(x0);
	}

	private void syncTransformerToTime(IlvTransformer it) {
		Log.apiPrivate(LOG_SOURCE, "syncTransformerToTime: ", it);
		if (getActivityLayer() == null) {
			return;
		}

		// This is the inverse of the mapping above. 250 units at a scale of 2 give a translation
		// of -500. The floor keeps the translation on a whole pixel, and the y translation is
		// kept.
		double tx0 = -getTimeConverter().getUnits(visibleTime) * it.getx11();
		it.setValues(Math.floor(tx0), it.gety0());
	}

	private void syncTimeIntervalToTransformer(IlvTransformer it) {
		Log.apiPrivate(LOG_SOURCE, "syncTimeIntervalToTransformer: ", it);
		if (getActivityLayer() == null) {
			return;
		}

		// Determine the end points of time.
		Insets b = getInsets();
		double x0 = -it.getx0() / it.getx11();
		// The right edge uses the content width without insets, matching paint and
		// syncTransformerToTimeInterval.
		double x1 = x0
				+ ((getSize().width - b.left - b.right) / it.getx11());
		visibleTime = getTimeConverter().getTime(x0);
		Date to = getTimeConverter().getTime(x1);
		visibleDuration = IlvTimeUtil.subtract(to, visibleTime);
	}

	private void syncTransformerToTimeInterval(IlvTransformer it) {
		Log.apiPrivate(LOG_SOURCE, "syncTransformerToTimeInterval: ", it);
		if (getActivityLayer() == null) {
			return;
		}

		// Manage translation.
		Date to = IlvTimeUtil.add(visibleTime, visibleDuration);
		IlvTimeConverter tc = getTimeConverter();
		double x0 = tc.getUnits(visibleTime);
		double x1 = tc.getUnits(to);

		// Manage scaling.
		Insets b = getInsets();
		// Pixels per time unit: an 800 pixel content width over units 100..500 gives a scale of 2
		// and a translation of -200.
		double scale = ((getSize().width - b.left - b.right) / (x1 - x0));
		double tx0 = -x0 * scale;

		// This resets the vertical scale to 1 with no shear. The vertical translation is kept.
		it.setValues(scale, 0, 0, 1, Math.floor(tx0), it.gety0());
	}

	private void updateTransformerForInterval(boolean redraw) {
		Log.apiPrivate(LOG_SOURCE, "syncTransformerToTimeInterval: redraw=",
				redraw);
		IlvTransformer it = getTransformer();
		syncTransformerToTimeInterval(it);
		setSynchronizedTransformer(it, redraw);
	}

	/**
	 * Apply space and time constraints to the transformer.
	 * 
	 * <p>
	 * It limits the transformer so that it does not pan the space
	 * to a position which would be invalid in the context of its scroll model
	 * or the ganttsheet.
	 */
	public void verifyTransformer() {
		Log.trace(LOG_SOURCE, "verifyTransformer: settingTransformerQuietly=",
				settingTransformerQuietly);
		// setTransformerQuietly is called below. Any nested verify made while it runs returns here
		// instead of clamping again.
		if (settingTransformerQuietly) {
			return;
		}

		IlvTransformer transformer = getTransformer();

		// Both clamps work on the same transformer, which is applied quietly before the superclass
		// verification runs.
		clampVerticalTransformer(transformer);
		clampTransformerToTimeRange(transformer);

		setTransformerQuietly(transformer);

		super.verifyTransformer();
	}

	/**
	 * Code to behave in case of transformer modification.
	 * 
	 * @param newg
	 *            the new transformer
	 * @param oldg
	 *            the old transformer
	 */
	protected void transformerChanged(IlvTransformer newg, IlvTransformer oldg) {
		if (settingTransformerQuietly) {
			Log.apiPrivate(LOG_SOURCE, "transformerChanged: quietly, ", newg);
			return;
		}

		// If the transformer sync is enabled and either the translation or
		// scaling has changed then recompute the range.
		if (transformerSyncEnabled) {
			// When the horizontal scale changed, both time and duration are re-derived. Rebuilding
			// the transformer from that interval then floors the translation to a whole pixel. The
			// time event is marked as changing both values only if the translation also moved, and
			// the duration event always fires.
			if (newg.getx11() != oldg.getx11()) {
				// Translation and scaling have changed so compute the new range
				// of
				// time and also compute the transformer using this range. This
				// will
				// also take care of any unaligned pixels due to decimal values.
				Log.apiPrivate(LOG_SOURCE, "transformerChanged: scaling, ",
						newg);
				syncTimeIntervalToTransformer(newg);
				syncTransformerToTimeInterval(newg);
				setTransformerQuietly(newg);
				if (newg.getx0() != oldg.getx0()) {
					fireVisibleTimeChanged(true);
				}
				fireVisibleDurationChanged();
			} else {
				// With the scale unchanged, only a horizontal translation changes the visible
				// time. Vertical-only changes fire nothing here.
				if (newg.getx0() != oldg.getx0()) {
					Log
							.apiPrivate(LOG_SOURCE,
									"transformerChanged: translating, ", newg);

					syncTimeToTransformer(newg);
					syncTransformerToTime(newg);
					setTransformerQuietly(newg);
					fireVisibleTimeChanged(false);
				}
			}
		} else {
			Log.apiPrivate(LOG_SOURCE, "transformerChanged: ignored, ", newg);
		}

		// The superclass is told about every transformer change, including ones ignored above, but
		// not ones applied quietly.
		super.transformerChanged(newg, oldg);
	}

	/**
	 * Scrolls this gantt sheet by translating it by the given amount.
	 * <b>dx</b> and <b>dy</b> are rounded down to integer values and the
	 * translation is limited to valid values.
	 * 
	 * @param dx
	 *            The amount to translate horizontally.
	 * @param dy
	 *            The amount to translate vertically.
	 * @param redraw
	 *            If <code>true</code>, the view is redrawn after the
	 *            translation.
	 */
	public void translate(float dx, float dy, boolean redraw) {
		Log.apiPublic(LOG_SOURCE, "translate");
		if (dx == 0 && dy == 0) {
			return;
		}
		// Math.floor rounds toward negative infinity, so 2.7 becomes 2 and -0.5 becomes -1. A
		// request of 0.3 yields no horizontal movement.
		int dxInt = (int) Math.floor(dx);
		int dyInt = (int) Math.floor(dy);
		IlvTransformer it = getTransformer();
		double oldX0 = it.getx0();
		double oldY0 = it.gety0();
		// Translation is applied to integer pixels and then clamped. Time is re-derived only if
		// clamping left a horizontal change, and the transformer is then floored back to a whole
		// pixel.
		it.setValues(it.getx0() + dxInt, it.gety0() + dyInt);
		clampVerticalTransformer(it);
		clampTransformerToTimeRange(it);
		if (oldX0 != it.getx0()) {
			syncTimeToTransformer(it);
			syncTransformerToTime(it);
		}

		float hdx = (float) (it.getx0() - oldX0);
		// The net clamped delta is applied with sync disabled, so transformerChanged does not
		// recompute the time that was already set above.
		setSynchronizedTranslation(hdx, (float) (it.gety0() - oldY0), redraw);

		// A vertical-only scroll fires no time event.
		if (hdx != 0) {
			fireVisibleTimeChanged(false);
		}
	}

	private void clampVerticalTransformer(IlvTransformer transformer) {
		// A positive y translation would leave empty space above the first row, so it is reset to
		// 0. The same happens when there are no visible rows or when all rows fit in the height.
		if (transformer.gety0() > 0) {
			transformer.setValues(transformer.getx0(), 0);
		} else {
			int rowCount = getVisibleGanttRowCount();
			if (rowCount == 0) {
				transformer.setValues(transformer.getx0(), 0);
			} else {
				IlvGanttRow row = getVisibleGanttRowAt(rowCount - 1);
				Dimension size = getSize();
				if (row.getBottom() < size.height) {
					transformer.setValues(transformer.getx0(), 0);
				} else if ((row.getBottom() + transformer.gety0()) < size.height) {
					transformer.setValues(transformer.getx0(), size.height
							- row.getBottom());
				}
			}
		}
	}

	/**
	 * Clamps the scrolling to the limits of the min and max time.
	 */
	void clampTransformerToTimeRange(IlvTransformer transformer) {
		// Clamping applies only when both bounds are set. An empty range or a zero width leaves
		// the transformer unchanged.
		if (minVisibleTime == null || maxVisibleTime == null) {
			return;
		}

		double x0 = getTimeConverter().getUnits(minVisibleTime);
		double x1 = getTimeConverter().getUnits(maxVisibleTime);
		if (x0 == x1) {
			return;
		}

		Dimension size = getSize();
		if (size.width == 0) {
			return;
		}

		// This is the min..max range mapped to view coordinates. Only x and width are used, so the
		// height of 1 is arbitrary.
		IlvRect rect = new IlvRect((float) x0, 0, (float) (x1 - x0), 1);
		transformer.apply(rect);
		// The minimum time lies right of the left edge, so the view is shifted until it is at 0.
		// rect.x is updated so the check below sees the shifted position.
		if (rect.x > 0) {
			transformer.setValues(Math.floor(transformer.getx0() - rect.x),
					transformer.gety0());
			rect.x = 0;
		}
		// If the range is narrower than the view, it is rescaled to fill the width exactly. For
		// example, 800 pixels over 400 units gives a scale of 2, with the minimum time at pixel 0.
		// The vertical scale is kept.
		if (rect.width < size.width) {
			double scale = ((double) size.width / (x1 - x0));
			double tx0 = -x0 * scale;
			transformer.setValues(scale, 0, 0, transformer.getx22(), Math
					.floor(tx0), transformer.gety0());
		} else if (rect.x + rect.width < size.width) {
			transformer.setValues(transformer.getx0() + size.width - rect.x
					- rect.width, transformer.gety0());
		}
	}

	// === TIP SUPPORT =======================================================

	/**
	 * Is tool tips enabled for this sheet.
	 * 
	 * @return <code>true</code> if tool tips are displayed on this sheet.
	 */
	public boolean isToolTipsEnabled() {
		return toolTipsEnabled;
	}

	/**
	 * Sets whether tool tips are displayed on this sheet.
	 * 
	 * <p>
	 * If <code>true</code>, the sheet is registered with the
	 * {@link ilog.views.swing.IlvToolTipManager}; otherwise it is
	 * unregistered.
	 * 
	 * @param value
	 *            <code>true</code> to enable tool tips for this sheet;
	 *            otherwise, <code>false</code>.
	 * @see ilog.views.swing.IlvToolTipManager
	 */
	public void setToolTipsEnabled(boolean value) {
		// Registration happens only on a real change, so repeated calls never register twice.
		if (value == toolTipsEnabled) {
			return;
		}
		toolTipsEnabled = value;
		if (value) {
			IlvToolTipManager.registerView(this);
		} else {
			IlvToolTipManager.unregisterView(this);
		}
	}

	// === MOVEABLE ACTIVITY SUPPORT ===================================

	/**
	 * Determines whether a parent {@link IlvActivity activity} is movable.
	 * 
	 * @return <code>true</code> if parent activities are movable.
	 * @see #setParentActivityMovable(boolean)
	 */
	public boolean isParentActivityMovable() {
		return parentActivityMovable;
	}

	/**
	 * Sets whether parent activities are movable.
	 * @param flag <code>true</code> if parent activities are movable.
	 * @see #isParentActivityMovable()
	 */
	public void setParentActivityMovable(boolean flag) {
		parentActivityMovable = flag;
	}

	/**
	 * Returns the same value as {@link #isParentActivityMovable()}.
	 */
	public boolean isParentActivityMoveable() {
		return isParentActivityMovable();
	}

	/**
	 * Does the same thing as {@link #setParentActivityMovable(boolean)}.
	 */
	public void setParentActivityMoveable(boolean flag) {
		setParentActivityMovable(flag);
	}

	/**
	 * Determines whether a parent {@link IlvActivity activity} is editable.
	 * 
	 * @return <code>true</code> if parent activities are editable.
	 * @see #setParentActivityMovable(boolean)
	 * @see #setParentActivityEditable(boolean)
	 */
	public boolean isParentActivityEditable() {
		return parentActivityEditable;
	}

	/**
	 * Sets whether a parent {@link IlvActivity activity} is editable.
	 * 
	 * @param value
	 *            <code>true</code> if a parent activity is editable.
	 * @see #isParentActivityEditable()
	 */
	public void setParentActivityEditable(boolean value) {
		parentActivityEditable = value;
	}

	// === REFRESH RENDERER SUPPORT =============================

	private boolean refreshParentActivityRenderer = true;

	/**
	 * Returns whether a parent {@link IlvActivity activity} renderer is
	 * refreshed when the activity is updated.
	 * 
	 * @return <code>true</code> if parent activity renderers are refreshed.
	 * @see #setRefreshParentActivityRenderer(boolean)
	 */
	public boolean isRefreshParentActivityRenderer() {
		return refreshParentActivityRenderer;
	}

	/**
	 * Sets whether to refresh a parent {@link IlvActivity activity} renderer
	 * when the activity is updated.
	 * 
	 * <p>
	 * Default is <code>true</code>.
	 * 
	 * @param value
	 *            <code>true</code> to refresh parent activity renderers.
	 * @see #isRefreshParentActivityRenderer()
	 */
	public void setRefreshParentActivityRenderer(boolean value) {
		refreshParentActivityRenderer = value;
	}

	// === REFRESH MILESTONE RENDERER SUPPORT =============================

	/**
	 * Should milestone renderer be refreshed on model change.
	 * 
	 * @return <code>true</code> if milestone renderer are refreshed.
	 */
	public boolean isRefreshMilestoneRenderer() {
		return refreshMilestoneRenderer;
	}

	/**
	 * Sets whether to refresh the renderer of an activity when its time
	 * interval changes from or to an empty interval (a milestone).
	 * 
	 * <p>
	 * Default is <code>true</code>.
	 * 
	 * @param value
	 *            <code>true</code> to refresh milestone renderers.
	 */
	public void setRefreshMilestoneRenderer(boolean value) {
		refreshMilestoneRenderer = value;
	}

	// === MILESTONE LISTENER ========================================

	private MilestoneListener milestoneListener = new MilestoneListener();

	/**
	 * This listener swaps the renderer when an activity becomes or stops being a milestone,
	 * meaning its start equals its end. Parent activities, about-to-change events and events other
	 * than time-interval events are ignored.
	 */
	class MilestoneListener implements ActivityListener {

		public void activityChanged(ActivityEvent event) {

			if (!isRefreshMilestoneRenderer()) {
				return;
			}

			// if the activity is also a parent then don't change its graphics.
			if(getGanttModel().getChildActivityCount(event.getActivity()) > 0) {
				return;
			}
			
			if (event instanceof ActivityTimeIntervalEvent) {
				ActivityTimeIntervalEvent evt = (ActivityTimeIntervalEvent) event;
				if (evt.isAboutToChangeEvent()) {
					return;
				}
				boolean toIsMilestone = isEmptyInterval(evt.getNewTimeInterval());
				boolean fromIsMilestone = isEmptyInterval(evt.getOldTimeInterval());
				if (toIsMilestone == fromIsMilestone) {
					// If from was not a milestone and still is not then or if
					// from was a milestone and still is then no change is
					// needed.
					return;
				}

				// Recreate the renderers for all activity graphics.
				IlvActivityGraphic[] ags = getActivityGraphics(event.getActivity());
				if(ags == null) {
					return;
				}
				IlvActivityRendererFactory factory = getActivityRendererFactory();
				// One renderer instance is created and shared by every graphic of the activity.
				IlvActivityRenderer r = factory.createActivityRenderer(event
						.getActivity());
				for (int i = 0; i < ags.length; i++) {
					ags[i].setActivityRenderer(r);
				}
			}
		}

		boolean isEmptyInterval(IlvTimeInterval interval) {
			// This compares with equals, so a zero-length interval is a milestone even when the
			// start and end are different Date objects.
			return interval.getStart().equals(interval.getEnd());
		}
	}

	// === GRID CONTEXT SUPPORT ========================================

    /**
     * Sub-classes that need to use a custom grid context can redefine this
     * method. Most implementations will only need to redefine it to create an
     * instance of a custom grid context sub-class of
     * {@link IlvGanttGridAdapter}. For example:
     * <pre>
     * <code>
     * public class TestGanttSheet extends IlvGanttSheet {
     *
     *   public IlvGanttGridContext createGridContext() {
     *     return new TestIlvGanttGridAdapter(this);
     *   }
     * }
     * </code>
     * </pre>
     * 
     * @return a new instance of sub-class of {@link IlvGanttGridContext}
     */
    public IlvGanttGridContext createGridContext() {
        // This is called from the IlvGanttSheet constructor while the grid layer is built. An
        // override therefore runs before the subclass's own field initializers and constructor
        // body, so it must not depend on subclass fields.
        return new IlvGanttGridAdapter(this);
    }

    // === DESERIALIZATION ===============================================

	private void readObject(ObjectInputStream o) throws IOException,
			ClassNotFoundException {
		// Transient fields come back with Java defaults after deserialization, so they are reset
		// here. Without the reset, transformerSyncEnabled would be false and transformer changes
		// would stop updating the visible time. Clearing transformerSynced makes the first paint
		// rebuild the transformer from the interval.
		o.defaultReadObject();
		transformerSynced = false;
		transformerSyncEnabled = true;
		settingTransformerQuietly = false;
		lastWidth = 0;
	}

}
