/*
 * Draws one Gantt activity, delegating drawing, bounds, selection and tool tips to an activity
 * renderer. The definition rectangle keeps its y relative to the top of the graphic's row, and
 * getDefinitionY adds the row's top back, so the absolute position follows the row. Renderer and
 * definition changes go through the row's applyToGraphic with a static applier when the graphic
 * sits in a row, and are stored directly otherwise. Activity events arrive through
 * onActivityEvent, which refreshes the row for changed time intervals and otherwise redraws when
 * the renderer asks for it.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class IlvActivityGraphic
        extends IlvGraphic {

    /**
     * Starts as a 16 by 16 box at the origin; its y is relative to the row top whenever a row is
     * set.
     */
    private final IlvRect definition = new IlvRect(0f, 0f, 16f, 16f);
    private IlvActivityRenderer activityRenderer;
    private IlvActivity activity;
    private IlvGanttRow ganttRow;

    /**
     * The static appliers let row.applyToGraphic run the private store steps, casting the argument
     * back to a renderer or rectangle.
     */
    private static final IlvApplyObject rendererApplier = new IlvApplyObject() {

        @Override
        public void apply(IlvGraphic object, Object arg) {
            applyRenderer((IlvActivityGraphic) object, (IlvActivityRenderer) arg);
        }
    };

    private static final IlvApplyObject definitionApplier = new IlvApplyObject() {

        @Override
        public void apply(IlvGraphic object, Object arg) {
            applyDefinition((IlvActivityGraphic) object, (IlvRect) arg);
        }
    };

    /**
     * Fixed transformer used both when comparing old and new bounds in setActivityRenderer and
     * when computing getSpan.
     */
    private static final IlvTransformer overhangTransformer = new IlvTransformer(0.0, 0.0, 0.0, 1.0, 0.0, 0.0);

    /**
     * The row is set separately through setGanttRow; until it is, renderer and definition changes
     * are stored without involving a row.
     */
    IlvActivityGraphic(IlvActivity activity, IlvActivityRenderer activityRenderer) {
        this.activity = activity;
        this.activityRenderer = activityRenderer;
    }

    /**
     * Returns the business instance linked to this <code>IlvActivityGraphic</code>.
     * @return the business instance linked to this <code>IlvActivityGraphic</code>.
     */
    public IlvActivity getActivity() {
        return activity;
    }

    /**
     * Changes the business instance linked to this <code>IlvActivityGraphic</code>
     * @param activity the new business instance
     */
    void setActivity(IlvActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the ganttRow containing this <code>ActivityGraphic</code>.
     * @return the ganttRow containing this <code>ActivityGraphic</code>.
     */
    public IlvGanttRow getGanttRow() {
        return ganttRow;
    }

    void setGanttRow(IlvGanttRow ganttRow) {
        this.ganttRow = ganttRow;
    }

    /**
     * Returns the renderer managing the display of this <code>IlvActivityGraphic</code>.
     * @return the renderer managing the display of this <code>IlvActivityGraphic</code>.
     */
    public IlvActivityRenderer getActivityRenderer() {
        return activityRenderer;
    }

    /**
     * Changes the renderer for this <code>ActivityGraphic</code>
     * @param renderer the new <code>IlvActivityRenderer</code> to set
     */
    public void setActivityRenderer(IlvActivityRenderer renderer) {
        IlvGanttRow row = getGanttRow();
        if (row == null) {
            storeActivityRenderer(renderer);
        } else {
            // The old box must be taken before applyToGraphic swaps the renderer, otherwise both
            // boxes would come from the new renderer and a change of extent would go unnoticed.
            Rectangle2D oldBbox = boundingBox(overhangTransformer);
            IlvRect newBbox = renderer.getBounds(this, overhangTransformer);
            row.applyToGraphic(this, rendererApplier, renderer);
            // The row is refreshed only when the new renderer changes the graphic's bounds under
            // the fixed transformer.
            if (!oldBbox.equals(newBbox)) {
                row.refresh();
            }
        }
    }

    private final void storeActivityRenderer(IlvActivityRenderer renderer) {
        activityRenderer = renderer;
    }

    public float getDefinitionX() {
        return definition.x;
    }

    public float getDefinitionY() {
        IlvGanttRow row = getGanttRow();
        // Converts the stored relative y to an absolute one; a stored y of 4 in a row whose top is
        // 100 gives 104.
        return row != null ? definition.y + row.getTop() : definition.y;
    }

    public float getDefinitionWidth() {
        return definition.width;
    }

    public float getDefinitionHeight() {
        return definition.height;
    }

    /**
     * Builds a fresh rectangle on each call, so the one-argument version can transform it without
     * touching the stored definition.
     */
    public IlvRect getDefinitionRect() {
        return new IlvRect(getDefinitionX(), getDefinitionY(),
                getDefinitionWidth(), getDefinitionHeight());
    }

    public IlvRect getDefinitionRect(IlvTransformer t) {
        IlvRect r = getDefinitionRect();
        if (t != null) {
            t.apply(r);
        }
        return r;
    }

    void setDefinitionRect(IlvRect r) {
        // The incoming rectangle carries an absolute y, so it is compared with getDefinitionY
        // rather than the stored relative value; an unchanged rectangle returns early and skips
        // the row.
        if (r.x == definition.x && r.width == definition.width &&
                r.height == definition.height && r.y == getDefinitionY()) {
            return;
        }
        IlvGanttRow row = getGanttRow();
        if (row == null) {
            storeDefinition(r);
        } else {
            row.applyToGraphic(this, definitionApplier, r);
        }
    }

    /*
     * Stores the definition rectangle, with its y relative to the top of the row.
     */
    private final void storeDefinition(IlvRect r) {
        // An absolute y of 130 in a row whose top is 100 is stored as 30.
        float y = r.y;
        IlvGanttRow row = getGanttRow();
        if (row != null) {
            y -= row.getTop();
        }
        definition.reshape(r.x, y, r.width, r.height);
    }

    @Override
    public void draw(Graphics g, IlvTransformer t) {
        IlvActivityRenderer renderer = getActivityRenderer();
        if (renderer != null) {
            renderer.draw(g, this, t);
        }
    }

    /**
     * Unlike draw, this assumes a renderer is set.
     */
    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return getActivityRenderer().getBounds(this, t);
    }

    /**
     * Returns the horizontal start and end of the bounds under the fixed transformer, packed into
     * the point's x and y.
     */
    IlvPoint getSpan() {
        Rectangle2D.Float bbox = getActivityRenderer().getBounds(this, overhangTransformer);
        return new IlvPoint(bbox.x, bbox.x + bbox.width);
    }

    @Override
    public IlvSelection makeSelection() {
        return getActivityRenderer().makeSelection(this);
    }

    /**
     * With no row or no layer, vertical movement is allowed; otherwise the layer's flag decides.
     */
    boolean isVerticalMovementAllowed() {
        if (getGanttRow() == null || getGanttRow().getGraphicLayer() == null) {
            return true;
        }
        return getGanttRow().getGraphicLayer().isVerticalMovementAllowed;
    }

    /**
     * Ignores events for other activities and assumes a row is set. A changed time-interval event
     * refreshes the whole row; any other event redraws only this graphic, and only when the
     * renderer asks for it and the layer exists with redrawing enabled.
     */
    void onActivityEvent(ActivityEvent event) {
        if (!getActivity().equals(event.getActivity())) {
            return;
        }
        if ((event instanceof ActivityTimeIntervalEvent) && ((ActivityTimeIntervalEvent) event).isChangedEvent()) {
            getGanttRow().refresh();
            return;
        }
        IlvActivityRenderer activityRenderer = getActivityRenderer();
        IlvActivityGraphicLayer layer = getGanttRow().getGraphicLayer();

        if (activityRenderer != null && activityRenderer.isRedrawNeeded(event)) {
            if (layer != null) {
                if (layer.isReDrawEnabled()) {
                    reDraw();
                }
            }
        }
    }

    @Override
    public boolean isVisible() {
        // The graphic counts as visible only when both its own flag and its row, if any, are
        // visible.
        boolean visible = super.isVisible();
        if (getGanttRow() == null) {
            return visible;
        }
        return visible && getGanttRow().isVisible();
    }

    @Override
    public IlvGraphic copy() {
        return null;
    }

    @Override
    public void applyTransform(IlvTransformer t) {
    }

    @Override
    public String getToolTipText(IlvPoint point, IlvTransformer transformer) {
        return getActivityRenderer().getToolTipText(this, point, transformer);
    }

    /**
     * Static entry points for the appliers, reaching the private store methods of the given
     * graphic.
     */
    static void applyRenderer(IlvActivityGraphic ag, IlvActivityRenderer r) {
        ag.storeActivityRenderer(r);
    }

    static void applyDefinition(IlvActivityGraphic ag, IlvRect r) {
        ag.storeDefinition(r);
    }
}
