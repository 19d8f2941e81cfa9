package ilog.views.gantt.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvIndexedSet;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.util.log.Log;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A row of activity graphics in a Gantt chart.
 */
public class IlvGanttRow
{
    private static final String logName = "GanttRow";
    /**
     * The bounds keep x and width as the horizontal extent of the graphics, and y as the row top
     * set by setTop. The row height always comes from the layout instead of bounds.height.
     */
    private final IlvRect bounds = new IlvRect(0f, 0f, 20f, 20f);
    /**
     * This rectangle is reused by applyToInside and applyToIntersecting so they do not allocate on
     * each call. It is transient, so readObject recreates it.
     */
    private transient IlvRect scratchRect = new IlvRect();
    /**
     * The flag is transient, so a deserialized row starts invalid and arranges its graphics on
     * first use.
     */
    private transient boolean layoutValid = false;
    private IlvTimeConverter timeConverter;
    /**
     * List order is stacking order: later graphics lie over earlier ones, and
     * getActivityGraphic(IlvPoint, IlvPoint, IlvTransformer) relies on this.
     */
    private ArrayList activityGraphics = new ArrayList(1);
    private IlvActivityLayout activityLayout;
    private IlvActivityGraphicLayer graphicLayer;
    private boolean visible = true;
    /**
     * These are extra extents taken from the graphics' spans. x holds the smallest left span and y
     * the largest right span. Both are added after transforming, in computeBounds.
     */
    private IlvPoint offset = new IlvPoint();
    private Object identifier;

    /**
     * Creates a row using a specific time converter and row identifier.
     *
     * <p> The time converter may be null, in which case the converter of
     * the row's graphic layer is used.
     */
    IlvGanttRow(Object identifier, IlvTimeConverter timeConverter)
    {
        this.identifier = identifier;
        setTimeConverter(timeConverter);
    }

    /**
     * Creates a row with no time converter of its own.
     */
    IlvGanttRow(Object identifier)
    {
        this(identifier, null);
    }

    /**
     * Returns this row identifier.
     */
    public Object getIdentifier()
    {
        return identifier;
    }

    IlvActivityGraphicLayer getGraphicLayer()
    {
        return graphicLayer;
    }

    void setGraphicLayer(IlvActivityGraphicLayer layer)
    {
        graphicLayer = layer;
    }

    /*--------------------------------------------------------------------
     * Convenience GraphicLayer wrapper.
     *------------------------------------------------------------------*/

    private IlvManager getManager()
    {
        IlvManagerLayer layer = getGraphicLayer();
        return layer == null ? null : layer.getManager();
    }

    private final boolean isLayerEnabled()
    {
        IlvActivityGraphicLayer layer = getGraphicLayer();
        return layer == null ? false : layer.isReDrawEnabled();
    }

    /**
     * Returns the time converter used by this row.
     *
     * <p> If no time converter is set on this row, the time converter of
     * the row's graphic layer is returned, or null if the row has no
     * graphic layer.
     *
     * @see IlvTimeConverter#getUnits(Date)
     */
    public IlvTimeConverter getTimeConverter()
    {
        // A converter set on the row takes precedence over the layer's converter.
        if (timeConverter == null && getGraphicLayer() != null)
        {
            return getGraphicLayer().getTimeConverter();
        }
        return timeConverter;
    }
    /**
     * Modifies the current time converter and invalidates the layout.
     *
     * <p> Rows which do not have a time converter set will take the time
     * converter of their graphic layer instead.
     */
    void setTimeConverter(IlvTimeConverter tc)
    {
        timeConverter = tc;
        // Unit positions depend on the converter, so the graphics must be arranged again.
        invalidateLayout();
    }

    /**
     * Returns how many activity graphics are assigned to this line.
     */
    public int getActivityGraphicCount()
    {
        return activityGraphics.size();
    }

    boolean hasNoGraphics()
    {
        return activityGraphics.isEmpty();
    }
    /**
     * Returns the activity graphic at a given index.  It returns null if
     * there is no such index.
     */
    public IlvActivityGraphic getActivityGraphic(int index)
    {
        if (index < 0 || index >= activityGraphics.size())
        {
            return null;
        }
        return (IlvActivityGraphic) activityGraphics.get(index);
    }

    /**
     * Returns the activity graphic associated to a given activity.  It returns
     * null if there is no such graphic in this row.
     */
    public IlvActivityGraphic getActivityGraphic(IlvActivity activity)
    {
        Iterator it = activityGraphics.iterator();
        IlvActivityGraphic graphic;
        while (it.hasNext())
        {
            graphic = (IlvActivityGraphic) it.next();
            // Graphics are compared through equals on their activity, and the first match in list
            // order wins.
            if (graphic.getActivity().equals(activity))
            {
                return graphic;
            }
        }
        return null;
    }

    /**
     * Returns the activity graphic containing the given position.
     *
     * <p> The parameters to this method are the same as those for {@link
     * ilog.views.IlvGraphic#contains(IlvPoint, IlvPoint, IlvTransformer)}.
     * It returns null if there is no such activity graphic.
     *
     * <p> Note the topmost activity graphic, i.e. the activity graphic lying
     * on top of every other one, is returned.
     */
    public IlvActivityGraphic getActivityGraphic(IlvPoint point0, IlvPoint point1, IlvTransformer t)
    {
        IlvActivityGraphic graphic;
        // The row bounds reject most points before each graphic is tested.
        if (!contains(point0, point1, t))
        {
            return null;
        }
        // The walk starts from the end because later graphics are drawn over earlier ones, so the
        // topmost hit is found first.
        ListIterator it = activityGraphics.listIterator(activityGraphics.size());
        while (it.hasPrevious())
        {
            graphic = (IlvActivityGraphic) it.previous();
            if (graphic.contains(point0, point1, t))
            {
                return graphic;
            }
        }
        return null;
    }

    /**
     * Returns the reservation graphic associated to the given reservation.
     *
     * @see #getActivityGraphic(IlvActivity)
     */
    public IlvReservationGraphic getReservationGraphic(IlvReservation reservation)
    {
        Iterator it = activityGraphics.iterator();
        IlvActivityGraphic graphic;
        while (it.hasNext())
        {
            graphic = (IlvActivityGraphic) it.next();
            if (graphic instanceof IlvReservationGraphic && ((IlvReservationGraphic) graphic).getReservation().equals(reservation))
            {
                return (IlvReservationGraphic) graphic;
            }
        }
        return null;
    }

    /**
     * Finds the index of an activity graphic and returns it; -1 for none.
     */
    public int getActivityGraphicIndex(IlvActivityGraphic graphic)
    {
        return activityGraphics.indexOf(graphic);
    }

    /**
     * Moves an activity graphic to a specific index in the list of activity
     * graphics.
     */
    public void setActivityGraphicIndex(IlvActivityGraphic activityGraphic, int index)
    {
        // The index must be valid for the current size, and the graphic must be in the list.
        // Otherwise nothing changes.
        if (index < 0 || index >= activityGraphics.size())
        {
            return;
        }
        if (!activityGraphics.remove(activityGraphic))
        {
            return;
        }
        // Removal shortens the list by one, so the index is clamped. With size 3 and index 2, the
        // graphic is appended at the end.
        index = Math.min(index, activityGraphics.size());
        activityGraphics.add(index, activityGraphic);
    }
    /**
     * Deselects all graphics.
     */
    void deselectGraphics()
    {
        IlvManager manager = getManager();
        if (manager == null)
        {
            return;
        }
        IlvActivityGraphic graphic;
        // While redrawing is on, redraws are batched between initReDraws and reDrawViews. The
        // finally block flushes the batch even if a deselection throws.
        boolean blockRedraw = isLayerEnabled();
        if (blockRedraw)
        {
            manager.initReDraws();
        }
        try
        {
            for (int index = 0, dim = getActivityGraphicCount(); index < dim; index++)
            {
                graphic = getActivityGraphic(index);
                if (manager.isSelected(graphic))
                {
                    manager.setSelected(graphic, false, blockRedraw);
                }
            }
        }
        finally
        {
            if (blockRedraw)
            {
                manager.reDrawViews();
            }
        }
    }

    IlvActivityGraphic[] getActivityGraphicArray()
    {
        IlvActivityGraphic[] res = new IlvActivityGraphic[activityGraphics.size()];
        activityGraphics.toArray(res);
        return res;
    }

    /**
     * This is a selection sort by activity start time on a copy, so the row's own order is
     * untouched. Graphics with equal start times may change relative order.
     */
    IlvActivityGraphic[] getGraphicsSortedByStart()
    {
        IlvActivityGraphic[] graphics = getActivityGraphicArray();
        for (int i = 0, dim = graphics.length; i < dim; i++)
        {
            int mindex = i;
            Date mstart = graphics[mindex].getActivity().getStartTime();
            for (int j = i; j < dim; j++)
            {
                Date start = graphics[j].getActivity().getStartTime();
                if (start.before(mstart))
                {
                    mindex = j;
                    mstart = start;
                }
            }
            if (mindex != i)
            {
                IlvActivityGraphic agTmp = graphics[mindex];
                graphics[mindex] = graphics[i];
                graphics[i] = agTmp;
            }
        }
        return graphics;
    }

    /**
     * The contents are replaced in place, for instance with the array from
     * getGraphicsSortedByStart. The lengths must match, and the row link of each graphic is not
     * updated.
     */
    void setActivityGraphics(IlvActivityGraphic[] graphics)
    {
        if (graphics.length != activityGraphics.size())
        {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < graphics.length; i++)
        {
            activityGraphics.set(i, graphics[i]);
        }
    }

    IlvActivity getActivity2(int index)
    {
        IlvActivityGraphic graphic = getActivityGraphic(index);
        if (graphic != null)
        {
            return graphic.getActivity();
        }
        return null;
    }
    /**
     * Returns the activity graphics overlapping an interval of time.
     *
     * <p> It returns an empty list if there is none.
     */
    List getOverlappingGraphics(IlvTimeInterval interval)
    {
        ArrayList list = new ArrayList();
        for (IlvActivityGraphic graphic : (ArrayList<IlvActivityGraphic>) activityGraphics)
        {
            if (interval.overlaps(graphic.getActivity().getTimeInterval()))
            {
                list.add(graphic);
            }
        }
        return list;
    }

    /**
     * Adds an activity graphic at the end of this row and to the manager of
     * the row's graphic layer, if any.
     */
    void addActivityGraphic(IlvActivityGraphic ag)
    {
        if (ag == null)
        {
            throw new IllegalArgumentException("Graphic cannot be null");
        }
        // The graphic is attached and laid out before the manager receives it.
        // removeActivityGraphic undoes these steps in reverse order.
        attachGraphic(ag);
        addGraphicToManager(ag);
    }

    private void attachGraphic(IlvActivityGraphic ag)
    {
        // A graphic belongs to at most one row. Moving between rows goes through moveGraphic.
        if (ag.getGanttRow() != null)
        {
            throw new IllegalArgumentException("Graphic already belongs to a row");
        }
        ag.setGanttRow(this);
        activityGraphics.add(ag);
        // The graphic is arranged immediately only when the layout is already valid. Otherwise the
        // next validateLayout arranges all graphics.
        layoutGraphic(ag);
    }

    private void addGraphicToManager(IlvActivityGraphic ag)
    {
        IlvActivityGraphicLayer layer = getGraphicLayer();
        if (layer == null)
        {
            return;
        }
        IlvManager manager = layer.getManager();
        int index = layer.getIndex();
        boolean refresh = layer.isReDrawEnabled();
        // A grapher receives the graphic as a node, and any other manager as a plain object. Both
        // use the layer's index.
        if (manager instanceof IlvGrapher)
        {
            ((IlvGrapher) manager).addNode(ag, index, refresh);
        }
        else
        {
            manager.addObject(ag, index, refresh);
        }
    }

    /**
     * This adds every graphic to the layer's manager, and does nothing when the row has no layer.
     */
    void addAllToManager()
    {
        for (Iterator it = activityGraphics.iterator(); it.hasNext(); )
        {
            addGraphicToManager((IlvActivityGraphic) it.next());
        }
    }

    /**
     * Removes an activity graphic from its manager and from this row.
     *
     * @param ag the graphic to be removed.
     */
    void removeActivityGraphic(IlvActivityGraphic ag)
    {
        if (ag == null)
        {
            throw new IllegalArgumentException("Graphic cannot be null");
        }
        // The graphic is removed from its manager while it is still attached, then detached from
        // the row.
        removeGraphicFromManager(ag);
        detachGraphic(ag);
    }

    private void removeAllGraphics()
    {
        // The loop always removes the head, because each removal shortens the list; indexing
        // forward would skip graphics.
        while (!activityGraphics.isEmpty())
        {
            removeActivityGraphic((IlvActivityGraphic) activityGraphics.get(0));
        }
    }

    private void detachGraphic(IlvActivityGraphic ag)
    {
        // Ownership rule: only the row a graphic belongs to may detach it.
        if (ag.getGanttRow() != this)
        {
            throw new IllegalArgumentException("Graphic does not belong to this row");
        }
        ag.setGanttRow(null);
        activityGraphics.remove(ag);
        // Bounds can only grow in extendBounds, so removal forces a full recomputation instead.
        invalidateLayout();
    }

    private void removeGraphicFromManager(IlvActivityGraphic ag)
    {
        // The manager comes from the graphic itself, so this works without a row layer. A graphic
        // that is in no manager is skipped.
        IlvManager manager = (IlvManager) ag.getGraphicBag();
        if (manager != null)
        {
            // The graphic's manager layer is cast to IlvActivityGraphicLayer to read its redraw
            // setting.
            manager.removeObject(ag, ((IlvActivityGraphicLayer) manager.getManagerLayer(ag)).isReDrawEnabled());
        }
    }

    /**
     * The graphics stay in this row; only the manager loses them.
     */
    void removeAllFromManager()
    {
        for (Iterator it = activityGraphics.iterator(); it.hasNext(); )
        {
            removeGraphicFromManager((IlvActivityGraphic) it.next());
        }
    }

    /**
     * Moves an activity graphic to the given row.
     *
     * @param graphic the graphic to be moved.
     * @param row the row to which it is to be moved.
     */
    static void moveGraphic(IlvActivityGraphic graphic, IlvGanttRow row)
    {
        if (row == null)
        {
            throw new IllegalArgumentException("Row cannot be null");
        }
        IlvGanttRow graphicRow = graphic.getGanttRow();
        if (graphicRow == row)
        {
            return; // nothing to do
        }
        IlvActivityGraphicLayer graphicLayer = row.getGraphicLayer();
        // Redrawing is suspended during the move, so detaching and attaching cause no intermediate
        // repaints. The finally block restores the previous state and redraws once if redrawing
        // was on.
        boolean redrawEnabled = graphicLayer != null && graphicLayer.isReDrawEnabled();
        if (graphicLayer != null)
        {
            graphicLayer.setReDrawEnabled(false);
        }
        try
        {
            if (graphicRow != null)
            {
                graphicRow.detachGraphic(graphic);
            }
            row.attachGraphic(graphic);
            if (graphicLayer != null)
            {
                // Horizontal bounds are invalidated only when the graphic had no row, or when the
                // old and new rows differ in visibility.
                boolean rowChange = graphicRow == null || graphicRow.isVisible() != row.isVisible();
                if (rowChange)
                {
                    graphicLayer.invalidateHorizontalBounds();
                }
            }
        }
        finally
        {
            IlvManager manager = graphicLayer == null ? null : graphicLayer.getManager();
            if (manager != null && redrawEnabled)
            {
                manager.reDraw();
            }
            if (graphicLayer != null)
            {
                graphicLayer.setReDrawEnabled(redrawEnabled);
            }
        }
    }

    final void invalidateLayout()
    {
        Log.apiPrivate(logName, "invalidate layout");
        layoutValid = false;
    }

    private final void layoutGraphic(IlvActivityGraphic ag)
    {
        // While the layout is invalid this step is skipped, because validateLayout will arrange
        // every graphic anyway.
        if (!layoutValid)
        {
            return;
        }
        IlvActivityLayout activityLayout = getEffectiveLayout();
        if (activityLayout != null)
        {
            activityLayout.arrange(ag);
        }
        // A count of 1 means ag is the only graphic, so the bounds restart from it instead of
        // growing.
        extendBounds(ag, getActivityGraphicCount() == 1);
        // Only visible rows report horizontal changes to the layer.
        if (isVisible() && getGraphicLayer() != null)
        {
            getGraphicLayer().onRowHorizontalChange(this);
        }
    }

    final void validateLayout()
    {
        if (layoutValid)
        {
            return;
        }
        Log.apiPrivate(logName, "validating layout");
        IlvActivityLayout activityLayout = getEffectiveLayout();
        if (activityLayout != null)
        {
            activityLayout.arrange(this);
        }
        // The bounds are read from the arranged graphics' bounding boxes, so they must be updated
        // after arrange.
        updateBounds();
        // The flag is set last, so if arrange throws, the row stays invalid and retries on the
        // next call.
        layoutValid = true;
    }

    private final IlvActivityLayout getEffectiveLayout()
    {
        // The row's own layout wins. With neither its own layout nor a layer, there is no layout
        // and arranging is skipped.
        if (usesLayerLayout())
        {
            return getGraphicLayer().getActivityLayout();
        }
        return activityLayout;
    }

    final boolean usesLayerLayout()
    {
        return activityLayout == null && getGraphicLayer() != null;
    }
    /**
     * Sets the activity layout of this line to the specified layout.
     *
     * <p> This layout will be used for this line only.  Setting the line
     * layout to null will result in the layout of the row's graphic layer
     * being used.
     *
     * <p> By default, a line's layout is null.
     */
    void setActivityLayout(IlvActivityLayout layout)
    {
        activityLayout = layout;
        invalidateLayout();
    }
    /**
     * The call goes through the manager when the graphic is in this row's manager and the quadtree
     * is enabled or requested. Otherwise proc is applied directly.
     */
    void applyToGraphicWithQuadtree(IlvGraphic graphic, IlvApplyObject proc, Object arg, boolean doQuadTreeApply)
    {
        IlvIndexedSet layer = getGraphicLayer();
        IlvManager manager = getManager();
        if (layer == null || manager == null || manager != graphic.getGraphicBag())
        {
            proc.apply(graphic, arg);
        }
        else if (layer.isQuadtreeEnabled() || doQuadTreeApply)
        {
            manager.applyToObject(graphic, proc, arg, doQuadTreeApply);
        }
        else
        {
            proc.apply(graphic, arg);
        }
    }

    void applyToGraphic(IlvGraphic graphic, IlvApplyObject proc, Object arg)
    {
        // A quadtree update is requested exactly when the layer has redrawing enabled.
        applyToGraphicWithQuadtree(graphic, proc, arg, isLayerEnabled());
    }

    void refresh()
    {
        // The layout is always invalidated, but recomputed now only when the layer redraws.
        // Otherwise it is recomputed lazily on the next bounds query.
        invalidateLayout();
        if (isLayerEnabled())
        {
            validateLayout();
        }
    }

    void applyToInside(IlvRect region, IlvRect clip, IlvApplyObject proc, Object arg, IlvTransformer t)
    {
        // Rows outside the clip are rejected before any graphic is tested. This uses the shared
        // scratchRect.
        computeBounds(t, scratchRect);
        if (!scratchRect.intersects(clip))
        {
            return;
        }
        IlvGraphic graphic;
        for (Iterator it = activityGraphics.iterator(); it.hasNext(); )
        {
            graphic = (IlvGraphic) it.next();
            if (graphic.inside(region, clip, t))
            {
                proc.apply(graphic, arg);
            }
        }
    }

    void applyToIntersecting(IlvRect region, IlvRect clip, IlvApplyObject proc, Object arg, IlvTransformer t)
    {
        computeBounds(t, scratchRect);
        if (!scratchRect.intersects(clip))
        {
            return;
        }
        IlvGraphic graphic;
        for (Iterator it = activityGraphics.iterator(); it.hasNext(); )
        {
            graphic = (IlvGraphic) it.next();
            if (graphic.intersects(region, clip, t))
            {
                proc.apply(graphic, arg);
            }
        }
    }

    private final void registerRow()
    {
        IlvActivityGraphicLayer layer = getGraphicLayer();
        if (layer != null)
        {
            layer.onRowHeightChanged(this);
        }
    }

    private void updateBounds()
    {
        // For an empty row the width and span are reset, while x and y are kept.
        if (activityGraphics.size() == 0)
        {
            bounds.width = 0;
            offset.x = offset.y = 0;
            return;
        }
        int count = activityGraphics.size();
        for (int i = 0; i < count; i++)
        {
            // The first graphic resets the bounds and offset, and each later one grows them.
            extendBounds((IlvActivityGraphic) activityGraphics.get(i), i == 0);
        }
    }

    private void extendBounds(IlvActivityGraphic graphic, boolean firstGraphic)
    {
        // The bounding box is taken without a transformer, so these are manager coordinates.
        Rectangle2D.Float gbounds = graphic.boundingBox(null);
        float gminx = (float) gbounds.getX();
        float gwidth = (float) gbounds.getWidth();
        float gmaxx = gminx + gwidth;
        IlvPoint offsetToUse = graphic.getSpan();
        if (firstGraphic)
        {
            bounds.x = gminx;
            bounds.width = gwidth;
            offset = offsetToUse;
        }
        else
        {
            float minx = Math.min(bounds.x, gminx);
            float maxx = Math.max(bounds.x + bounds.width, gmaxx);
            bounds.x = minx;
            bounds.width = maxx - minx;
            // offset.x keeps the minimum left span and offset.y the maximum right span.
            if (offsetToUse.x < offset.x)
            {
                offset.x = offsetToUse.x;
            }
            if (offsetToUse.y > offset.y)
            {
                offset.y = offsetToUse.y;
            }
        }
    }

    IlvRect getTransformedBounds(IlvTransformer t)
    {
        validateLayout();
        // Only the horizontal extent is returned. y and height are zero, and the span offsets are
        // not added.
        IlvRect rect = new IlvRect(bounds.x, 0f, bounds.width, 0f);
        if (t != null)
        {
            t.apply(rect);
        }
        return rect;
    }

    private final IlvRect computeBounds(IlvTransformer t, IlvRect rect)
    {
        // The layer is notified before bounds.y is read, as getTop and getBottom also do.
        registerRow();
        validateLayout();
        // The height comes from the effective layout, not from bounds.height.
        rect.reshape(bounds.x, bounds.y, bounds.width, getHeight());
        if (t != null)
        {
            t.apply(rect);
        }
        // Offsets are applied after transforming, so they are in view units. With x = -3 and y =
        // 5, the left edge moves 3 left, the right edge 5 right, and the width grows by 8.
        rect.x += offset.x;
        rect.width += offset.y - offset.x;
        return rect;
    }

    private final IlvRect getBounds(IlvTransformer t)
    {
        return computeBounds(t, new IlvRect());
    }

    IlvPoint getOffset()
    {
        validateLayout();
        return offset;
    }
    /**
     * Returns the y position of the top of this line.
     */
    public float getTop()
    {
        registerRow();
        return bounds.y;
    }

    void setTop(float y)
    {
        bounds.y = y;
    }
    /**
     * Returns the y position of the bottom of this line.
     */
    public float getBottom()
    {
        registerRow();
        return bounds.y + getHeight();
    }
    /**
     * Returns the height of this line, as given by its activity layout.
     */
    public float getHeight()
    {
        // This needs an effective layout: either the row's own layout or a layer.
        return getEffectiveLayout().getRowHeight();
    }

    /**
     * Sets the height of this line on its activity layout.
     */
    void setHeight(float height)
    {
        getEffectiveLayout().setRowHeight(height);
    }
    /**
     * @see ilog.views.IlvGraphic#contains(IlvPoint,IlvPoint,IlvTransformer)
     */
    public boolean contains(IlvPoint point0, IlvPoint point1, IlvTransformer t)
    {
        Rectangle2D.Float b = getBounds(t);
        // Only point1 is tested, against the transformed bounds including spans, with edges
        // inclusive.
        return point1.x >= b.x && point1.x <= b.x + b.width && point1.y >= b.y && point1.y <= b.y + b.height;
    }
    /**
     * For internal use only.
     */
    void handleActivityEvent(ActivityEvent e)
    {
        for (IlvActivityGraphic graphic : (ArrayList<IlvActivityGraphic>) activityGraphics)
        {
            graphic.onActivityEvent(e);
        }
    }

    void setVisible(boolean yes)
    {
        // This only sets the flag. hide and show go through the layer when there is one.
        visible = yes;
    }

    void hide()
    {
        if (!isVisible())
        {
            return;
        }
        IlvActivityGraphicLayer layer = getGraphicLayer();
        if (layer == null)
        {
            setVisible(false);
        }
        else
        {
            layer.hideGanttRow(this);
        }
    }

    void show(int index)
    {
        if (isVisible())
        {
            return;
        }
        IlvActivityGraphicLayer layer = getGraphicLayer();
        if (layer == null)
        {
            setVisible(true);
        }
        else
        {
            layer.showGanttRow(this, index);
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public float getTopMargin()
    {
        return getEffectiveLayout().getTopMargin();
    }

    public float getActivityHeight()
    {
        return getEffectiveLayout().getActivityHeight();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Transient fields are not restored by default deserialization.
        scratchRect = new IlvRect();
        layoutValid = false;
    }
}
