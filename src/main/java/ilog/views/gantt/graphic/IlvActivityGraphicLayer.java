/*
 * Holds Gantt rows of activity graphics in a manager layer, keeping visible rows in an ordered
 * list that fixes their top-to-bottom stacking and hidden rows in a set. The layer's vertical
 * extent (row tops, total height) and horizontal extent (union of visible row bounds plus offsets)
 * are cached in one rectangle. Mutators only mark them invalid, and queries such as computeBBox,
 * getRowAt and mapInside rebuild them on demand. Picking and mapping find rows by a binary search
 * on y over the stacked visible rows and delegate to those rows. Row mutations turn redraw off,
 * work, then ask the manager for a single reDraw in a finally block if redraw was on before.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvRowRange;
import ilog.views.gantt.util.log.Log;
import ilog.views.util.collections.IlvCompositeIterator;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Rows must be attached to this layer with addGanttRow or insertGanttRow before their graphics are
 * added, because addObject rejects graphics whose row is not a member.
 */
class IlvActivityGraphicLayer extends IlvManagerLayer {

    static final String LOG_TAG = "AGfxLyr";

    /**
     * Order here is display order; validateVerticalBounds assigns tops in this order, which keeps
     * tops increasing for the binary searches.
     */
    private ArrayList visibleRows = new ArrayList();
    /**
     * Rows here stay registered and keep their graphics in the manager, but take no vertical space
     * and are skipped by picking and mapping.
     */
    private HashSet hiddenRows = new HashSet();
    /**
     * Covers both visible and hidden rows; a second row with the same identifier replaces the
     * first in this map.
     */
    private HashMap rowsByIdentifier = new HashMap();
    /**
     * x holds the smallest and y the largest row offset.x and offset.y seen over visible rows;
     * computeBBox adds them after transforming.
     */
    private IlvPoint horizontalExtent = new IlvPoint();

    private boolean reDrawEnabled = true;

    /**
     * y and height come from the vertical pass, x and width from the horizontal pass; the two
     * validity flags track each half separately.
     */
    private transient IlvRect bounds = new IlvRect(0, 0, 0, 0);
    private transient boolean verticalBoundsValid = false;
    private transient boolean horizontalBoundsValid = false;

    private IlvTimeConverter timeConverter;
    private IlvActivityLayout activityLayout;

    public boolean isVerticalMovementAllowed =
        true;

    /**
     * The quadtree is off, so lookups go through the rows; setTimeConverter runs arrange, which
     * has no rows to refresh yet.
     */
    public IlvActivityGraphicLayer(IlvTimeConverter timeConverter) {
        super();
        activityLayout = new IlvActivitySimpleLayout();

        setQuadtreeEnabled(false);
        setTimeConverter(timeConverter);
    }

    public void addObject(IlvGraphic graphic) {
        // Only activity graphics are accepted, and their row must already belong to this layer
        // (checked next), so rows must be added before their graphics.
        if (!(graphic instanceof IlvActivityGraphic)) {
            throw new IllegalArgumentException(
                "IlvActivityGraphic expected: " + graphic);
        }
        checkRowBelongs(((IlvActivityGraphic) graphic)
                        .getGanttRow());
        super.addObject(graphic);
    }

    public void removeObject(IlvGraphic graphic) {
        if (!(graphic instanceof IlvActivityGraphic)) {
            throw new IllegalArgumentException(
                "IlvActivityGraphic expected: " + graphic);
        }
        // The graphic must still know its row here, so it has to leave the layer before it leaves
        // the row.
        if (((IlvActivityGraphic) graphic)
            .getGanttRow() == null) {
            throw new IllegalStateException(
                "Graphic must be removed from layer before it is removed from row");
        }

        super.removeObject(graphic);
    }

    public IlvGraphic getObject(IlvPoint pick,
                                IlvPoint slop,
                                IlvTransformer t) {
        // Returns null when pick.y falls outside every visible row, including above the first or
        // below the last.
        IlvGanttRow row = getRowAt(pick.y);
        if (row != null) {
            return row.getActivityGraphic(pick, slop, t);
        }

        return null;
    }

    public void mapInside(IlvRect rect,
                          IlvRect clip,
                          IlvApplyObject applyObject,
                          Object arg,
                          IlvTransformer t) {
        Log.apiPublic(LOG_TAG, "mapInside: ", applyObject);
        // The row range comes from the rectangle's vertical span only; each row in it then filters
        // its own graphics against rect.
        IlvRowRange range = getRowRange(rect);
        if (range.isEmpty()) {
            return; // No rows intersect with the given area. Do nothing.
        }
        // Horizontal bounds are brought up to date before any row is visited.
        validateHorizontalBounds();
        int last = range.getLast();
        for (int i = range.getFirst(); i <= last; i++) {
            IlvGanttRow row = (IlvGanttRow) visibleRows.get(i);
            row.applyToInside(rect, clip, applyObject, arg, t);
        }
    }

    public void mapIntersects(IlvRect rect,
                              IlvRect clip,
                              IlvApplyObject applyObject,
                              Object arg,
                              IlvTransformer t) {
        Log.apiPublic(LOG_TAG, "mapIntersects: ", applyObject);
        IlvRowRange range = getRowRange(rect);
        if (range.isEmpty()) {
            return; // No rows intersect with the given area. Do nothing.
        }
        // Same order as mapInside: resolve the row range, validate horizontal bounds, then let
        // each row filter by intersection.
        validateHorizontalBounds();
        int last = range.getLast();
        for (int i = range.getFirst(); i <= last; i++) {
            IlvGanttRow row = (IlvGanttRow) visibleRows.get(i);
            row.applyToIntersecting(rect, clip, applyObject, arg, t);
        }
    }

    /**
     * Worked example with an identity transformer: bounds x=10 width=100 and extent x=-5 y=8 give
     * bbox x=5 and width=113. The extent is added after the transform, so it is not scaled. A
     * hidden layer yields an empty rectangle.
     */
    public IlvRect computeBBox(IlvTransformer t) {
        Log.apiPublic(LOG_TAG, "computeBBox");
        if (isVisible()) {
            validateVerticalBounds();
            validateHorizontalBounds();
            IlvRect bbox = new IlvRect(bounds);
            if (t != null) {
                t.apply(bbox);
            }
            bbox.x += horizontalExtent.x;
            bbox.width += horizontalExtent.y - horizontalExtent.x;
            return bbox;
        }
        return new IlvRect();
    }

    /**
     * The finally block restores the earlier flag even if drawing throws, so a failed paint cannot
     * leave redraw disabled.
     */
    protected void draw(Graphics g, IlvManagerView view) {
        // Prevent useless redraws.
        boolean previousReDrawEnabled = isReDrawEnabled();
        setReDrawEnabled(false);
        try {
            super.draw(g, view);
        } finally {
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    // Time converter property
    public IlvTimeConverter getTimeConverter() {
        return timeConverter;
    }

    /**
     * arrange invalidates both bounds and refreshes every row, hidden ones included, since
     * positions depend on the converter.
     */
    public void setTimeConverter(IlvTimeConverter timeConverter) {
        this.timeConverter = timeConverter;
        arrange();
    }

    // Activity layout property
    public IlvActivityLayout getActivityLayout() {
        return this.activityLayout;
    }

    /**
     * Visible rows that use the layer layout are refreshed inside the no-redraw block, followed by
     * one manager reDraw. Hidden rows are only marked for layout, after redraw is restored. Rows
     * with their own layout are left untouched.
     */
    public void setActivityLayout(IlvActivityLayout activityLayout) {
        this.activityLayout = activityLayout;
        boolean repaint = isReDrawEnabled();
        // Prevent useless redraws
        setReDrawEnabled(false);
        invalidateHorizontalBounds();
        invalidateVerticalBounds();
        try {
            for (Iterator iter = visibleRows.iterator(); iter.hasNext();) {
                IlvGanttRow row = (IlvGanttRow) iter.next();
                if (row.usesLayerLayout()) {
                    row.refresh();
                }
            }
        } finally {
            IlvManager manager = getManager();
            if (manager != null && repaint) {
                manager.reDraw();
            }
            setReDrawEnabled(repaint);
        }
        for (Iterator iter = hiddenRows.iterator(); iter.hasNext();) {
            IlvGanttRow row = (IlvGanttRow) iter.next();
            if (row.usesLayerLayout()) {
                row.invalidateLayout();
            }
        }
    }

    boolean isReDrawEnabled() {
        return reDrawEnabled;
    }

    void setReDrawEnabled(boolean reDrawEnabled) {
        this.reDrawEnabled = reDrawEnabled;
    }

    /**
     * Guards insertion: a row can belong to at most one layer at a time.
     */
    private void checkRowUnassigned(IlvGanttRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Row cannot be null");
        }
        if (row.getGraphicLayer() != null) {
            throw new IllegalArgumentException(
                "Row already belongs to a layer");
        }
    }

    /**
     * Guards every operation on an existing row: it must have been added to this very layer.
     */
    private void checkRowBelongs(IlvGanttRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Row cannot be null");
        }
        if (row.getGraphicLayer() != this) {
            throw new IllegalArgumentException(
                "Row is not a member of this layer");
        }
    }

    // Add a row at the end of the layer.
    public void addGanttRow(IlvGanttRow row) {
        // Visible rows are appended through insertGanttRow. Hidden ones are registered and their
        // graphics added to the manager without touching bounds or triggering a redraw.
        if (row.isVisible()) {
            insertGanttRow(row, getVisibleGanttRowCount());
        } else {
            checkRowUnassigned(row);
            row.setGraphicLayer(this);
            rowsByIdentifier.put(row.getIdentifier(), row);
            hiddenRows.add(row);
            row.addAllToManager();
        }
    }

    // Add a row at the specified position in the layer.
    public void insertGanttRow(IlvGanttRow row, int pos) {
        // pos is an index into the visible list, from 0 to its size; the row is forced visible
        // whatever its prior state.
        checkRowUnassigned(row);
        boolean previousReDrawEnabled = isReDrawEnabled();
        setReDrawEnabled(false);
        try {
            row.setVisible(true);
            // The row is tied to this layer before addAllToManager, because addObject checks that
            // membership for each graphic.
            row.setGraphicLayer(this);
            rowsByIdentifier.put(row.getIdentifier(), row);
            visibleRows.add(pos, row);
            row.addAllToManager();
            invalidateVerticalBounds();
            // Vertical bounds are recomputed lazily, but the horizontal union is grown in place
            // when it is currently valid.
            extendHorizontalBounds(row);
        } finally {
            IlvManager manager = getManager();
            if (manager != null && previousReDrawEnabled) {
                manager.reDraw();
            }
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    // Remove a row from this layer.
    public void removeGanttRow(IlvGanttRow row) {
        // The identifier is unmapped before the row is detached; only a visible row changes bounds
        // or triggers a redraw.
        checkRowBelongs(row);
        rowsByIdentifier.remove(row.getIdentifier());
        boolean previousReDrawEnabled = isReDrawEnabled();
        final boolean isVisible = row.isVisible();
        setReDrawEnabled(false);
        try {
            if (isVisible) {
                visibleRows.remove(row);
                invalidateVerticalBounds();
                invalidateHorizontalBounds();
            } else {
                hiddenRows.remove(row);
            }
            // Detaching the row from the layer first does not block removeObject, which checks the
            // graphic's row, not the row's layer.
            row.setGraphicLayer(null);
            row.removeAllFromManager();
        } finally {
            IlvManager manager = getManager();
            if (manager != null && previousReDrawEnabled && isVisible) {
                manager.reDraw();
            }
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    // Remove all rows from this layer.
    public void removeAllGanttRows() {
        // Detaches every row, checks that the layer's graphic count equals the sum over rows, then
        // deletes all graphics in one call. It requires the layer to be in a manager, as
        // getManager is used without a null check.
        boolean previousReDrawEnabled = isReDrawEnabled();
        setReDrawEnabled(false);

        try {
            rowsByIdentifier = new HashMap();

            // Use manager.deleteAll() after having removed all graphics
            // from rows.
            int cardinalBeforeDelete = getCardinal();
            int graphicsBeforeDelete = 0;
            while (!visibleRows.isEmpty()) {
                IlvGanttRow row = (IlvGanttRow) visibleRows.get(0);
                graphicsBeforeDelete += row.getActivityGraphicCount();
                visibleRows.remove(row);
                row.setGraphicLayer(null);
            }
            // The set is cloned because removing from hiddenRows while iterating it directly would
            // throw ConcurrentModificationException.
            for (Iterator i = ((HashSet) hiddenRows.clone()).iterator(); i.hasNext();) {
                IlvGanttRow row = (IlvGanttRow) i.next();
                graphicsBeforeDelete += row.getActivityGraphicCount();
                hiddenRows.remove(row);
                row.setGraphicLayer(null);
            }

            // A mismatch means the layer holds graphics not owned by any row, or the reverse; the
            // method throws before anything is deleted from the manager.
            if (cardinalBeforeDelete != graphicsBeforeDelete) {
                throw new IllegalStateException("Layer has " +
                                                cardinalBeforeDelete +
                                                " graphics and rows have " +
                                                graphicsBeforeDelete +
                                                " graphics");
            }
            // Rows were detached without removeAllFromManager, so this bulk delete is what clears
            // their graphics from the layer.
            getManager().deleteAll(getIndex(), false);

            invalidateVerticalBounds();
            invalidateHorizontalBounds();
        } finally {
            if (previousReDrawEnabled) {
                getManager().reDraw();
            }
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    // Move a row to the given position in the layer.
    // All rows whose index is >= to newPos are shifted below.
    // If newPos is equal to the current position of the Gantt row,
    // then nothing happens.
    public void moveGanttRow(IlvGanttRow row, int newPos) {
        // newPos is an insertion slot counted before removal. For rows A,B,C,D, moving B to 3
        // gives A,C,B,D and moving D to 0 gives D,A,B,C. Positions oldPos and oldPos+1 both mean
        // the current place, so they return early. Hidden rows are shown at newPos instead.
        checkRowBelongs(row);
        if (row.isVisible()) {
            int oldPos = visibleRows.indexOf(row);
            if (newPos == oldPos || newPos == oldPos + 1) {
                return;
            }
            boolean previousReDrawEnabled = isReDrawEnabled();
            setReDrawEnabled(false);
            try {
                visibleRows.remove(oldPos);
                // Removing the row shifts later indices down by one, so a slot after the old
                // position is decremented.
                visibleRows.add(newPos > oldPos ? newPos - 1 : newPos, row);
                invalidateVerticalBounds();
            } finally {
                IlvManager manager = getManager();
                if (manager != null && previousReDrawEnabled) {
                    manager.reDraw();
                }
                setReDrawEnabled(previousReDrawEnabled);
            }
        } else {
            showGanttRow(row, newPos);
        }
    }

    /**
     * The row's graphics stay in the manager. Horizontal bounds are invalidated rather than
     * shrunk, since this row may have set the current extremes.
     */
    public void hideGanttRow(IlvGanttRow row) {
        checkRowBelongs(row);
        if (!row.isVisible()) {
            return;
        }
        boolean previousReDrawEnabled = isReDrawEnabled();
        setReDrawEnabled(false);
        try {
            row.setVisible(false);
            visibleRows.remove(row);
            hiddenRows.add(row);
            invalidateVerticalBounds();
            invalidateHorizontalBounds();
        } finally {
            IlvManager manager = getManager();
            if (manager != null && previousReDrawEnabled) {
                manager.reDraw();
            }
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    /**
     * Unlike hiding, showing can only grow the horizontal union, so the existing bounds are
     * extended instead of recomputed.
     */
    public void showGanttRow(IlvGanttRow row, int newPos) {
        checkRowBelongs(row);
        if (row.isVisible()) {
            return;
        }
        boolean previousReDrawEnabled = isReDrawEnabled();
        setReDrawEnabled(false);
        try {
            row.setVisible(true);
            hiddenRows.remove(row);
            visibleRows.add(newPos, row);
            invalidateVerticalBounds();
            extendHorizontalBounds(row);
        } finally {
            IlvManager manager = getManager();
            if (manager != null && previousReDrawEnabled) {
                manager.reDraw();
            }
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    int getRowCount() {
        return visibleRows.size() + hiddenRows.size();
    }

    /**
     * Visible rows come first in display order, then hidden rows in set order; several lookups
     * below rely on this to prefer visible rows.
     */
    Iterator allRowsIterator() {
        Iterator[] iterators =
            { visibleRows.iterator(), hiddenRows.iterator() };
        return new IlvCompositeIterator(iterators);
    }

    public IlvGanttRow getGanttRowByIdentifier(Object identifier) {
        return (IlvGanttRow) rowsByIdentifier.get(identifier);
    }

    /**
     * Returns -1 for a row of another layer or a hidden row, but throws on null.
     */
    public int getVisibleGanttRowIndex(IlvGanttRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Row cannot be null");
        }
        if (row.getGraphicLayer() != this || !row.isVisible()) {
            return -1;
        }
        return visibleRows.indexOf(row);
    }

    public IlvGanttRow getVisibleGanttRowAt(int index) {
        // Validating first makes sure the returned row's top reflects the current stacking.
        validateVerticalBounds();
        return (IlvGanttRow) visibleRows.get(index);
    }

    public int getVisibleGanttRowCount() {
        return visibleRows.size();
    }

    // Return the row that contains the given ordinate.
    IlvGanttRow getRowAt(float y) {
        validateVerticalBounds();
        int low = 0;
        int high = visibleRows.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            IlvGanttRow midRow = (IlvGanttRow) visibleRows.get(mid);
            if (midRow.getTop() > y) {
                high = mid - 1;
            } else if (midRow.getBottom() < y) {
                low = mid + 1;
            } else {
                return midRow;
            }
        }
        return null;
    }

    // Return the index of the row that contains the given ordinate.
    // See getRowAt().
    private int getRowIndexAt(float y) {
        validateVerticalBounds();
        int low = 0;
        int high = visibleRows.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            IlvGanttRow midRow = (IlvGanttRow) visibleRows.get(mid);
            if (midRow.getTop() > y) {
                high = mid - 1;
            } else if (midRow.getBottom() < y) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        // If the row is not found, return -(insertion point + 1).
        return -(low + 1);
    }

    /**
     * The first index is the row at rect.y, or the next row below it. The last is the row at the
     * bottom edge, or the row just above it. Example: rows stacked from top 0, rect y=-50
     * height=10: the bottom edge misses with insertion point 0, which becomes -1, so the range is
     * empty. A rect starting below the last row's bottom gets insertion point equal to the size,
     * also empty.
     */
    private IlvRowRange getRowRange(IlvRect rect) {
        int firstRow = getRowIndexAt(rect.y);
        if (firstRow < 0) {
            firstRow = -(firstRow + 1);
            if (firstRow >= visibleRows.size()) {
                return new IlvRowRange(); // No intersecting rows.
            }
        }
        int lastRow = getRowIndexAt(rect.y + rect.height);
        if (lastRow < 0) {
            lastRow = -(lastRow + 1);
            if (--lastRow < 0) {
                return new IlvRowRange(); // No intersecting rows.
            }
        }
        return new IlvRowRange(firstRow, lastRow);
    }

    public Iterator activityGraphicsIterator() {
        return getActivityGraphics().iterator();
    }

    public Collection getActivityGraphics() {
        // The capacity is just a small starting hint; the returned list is a new snapshot, so
        // later row changes do not affect it or its iterator.
        ArrayList graphs =
            new ArrayList(Math.min(11, getRowCount()));

        for (Iterator it = allRowsIterator(); it.hasNext();) {
            IlvGanttRow r = (IlvGanttRow) it.next();
            for (int i = 0, j = r.getActivityGraphicCount(); i < j; i++) {
                graphs.add(r.getActivityGraphic(i));
            }
        }
        return graphs;
    }

    /**
     * Returns the first match, so a graphic in a visible row wins over one in a hidden row.
     */
    public IlvActivityGraphic getActivityGraphic(IlvActivity activity) {
        for (Iterator it = allRowsIterator(); it.hasNext();) {
            IlvGanttRow r = (IlvGanttRow) it.next();
            IlvActivityGraphic g = r.getActivityGraphic(activity);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /**
     * Collects at most one graphic per row, because each row is asked once for the activity.
     */
    public List getActivityGraphics(IlvActivity activity) {
        ArrayList graphics = new ArrayList();
        for (Iterator it = allRowsIterator(); it.hasNext();) {
            IlvGanttRow r = (IlvGanttRow) it.next();
            IlvActivityGraphic g = r.getActivityGraphic(activity);
            if (g != null) {
                graphics.add(g);
            }
        }
        return graphics;
    }

    public IlvReservationGraphic getReservationGraphic(IlvReservation reservation) {
        for (Iterator it = allRowsIterator(); it.hasNext();) {
            IlvGanttRow r = (IlvGanttRow) it.next();
            IlvReservationGraphic g = r.getReservationGraphic(reservation);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /**
     * Both bounds are invalidated before refreshing, so the next query rebuilds them from the
     * refreshed rows; one reDraw follows.
     */
    public void arrange() {
        invalidateHorizontalBounds();
        invalidateVerticalBounds();
        boolean previousReDrawEnabled = isReDrawEnabled();
        setReDrawEnabled(false);
        try {
            for (Iterator it = allRowsIterator(); it.hasNext();) {
                IlvGanttRow r = (IlvGanttRow) it.next();
                r.refresh();
            }
        } finally {
            IlvManager manager = getManager();
            if (manager != null && previousReDrawEnabled) {
                manager.reDraw();
            }
            setReDrawEnabled(previousReDrawEnabled);
        }
    }

    private void invalidateVerticalBounds() {
        Log.apiPrivate(LOG_TAG, "invalidate verticalBounds");
        verticalBoundsValid = false;
    }

    /**
     * Rows are stacked from the current top. Example: top 10 with heights 20 and 30 gives row tops
     * 10 and 30, bounds.y=10 and height 50. With no visible rows the top is reset to 0, dropping
     * any earlier setTop value.
     */
    private final void validateVerticalBounds() {
        if (verticalBoundsValid) {
            return;
        }
        Log.apiPrivate(LOG_TAG, "validating verticalBounds");
        float currentTop;
        if (!visibleRows.isEmpty()) {
            float firstTop = getTop();
            currentTop = firstTop;
            for (Iterator it = visibleRows.iterator(); it.hasNext();) {
                IlvGanttRow r = (IlvGanttRow) it.next();
                r.setTop(currentTop);
                currentTop += r.getHeight();
            }
            bounds.y = firstTop;
            bounds.height = currentTop - firstTop;
        } else {
            bounds.y = 0;
            bounds.height = 0;
        }
        verticalBoundsValid = true;
    }

    final void onRowHeightChanged(IlvGanttRow row) {
        // This validates rather than invalidates, so tops are recomputed here only when vertical
        // bounds were already marked invalid.
        validateVerticalBounds();
    }

    /**
     * Reads the stored top without validating, which is the value stacking starts from.
     */
    public float getTop() {
        return bounds.y;
    }

    /**
     * Moving keeps width and height; invalidating makes the next validation restack every row from
     * the new top.
     */
    public void setTop(float top) {
        bounds.move(bounds.x, top);
        invalidateVerticalBounds();
    }

    public float getHeight() {
        validateVerticalBounds();
        return bounds.height;
    }

    public float getRowHeight() {
        return activityLayout.getRowHeight();
    }

    public void setRowHeight(float rowHeight) {
        // The layout is changed in place, so passing the same instance back is what refreshes the
        // rows and redraws.
        activityLayout.setRowHeight(rowHeight);
        // Set the activity layout to force graphic repaint.
        setActivityLayout(activityLayout);
    }

    final void invalidateHorizontalBounds() {
        Log.apiPrivate(LOG_TAG, "invalidate horizontalBounds");
        horizontalBoundsValid = false;
    }

    /**
     * When the only visible row is the one just added, its bounds replace the old union instead of
     * merging with it.
     */
    private final void extendHorizontalBounds(IlvGanttRow row) {
        if (!horizontalBoundsValid) {
            // horizontalBounds will be recomputed from scratch later.
            return;
        }
        updateHorizontalBounds(row, getVisibleGanttRowCount() == 1);
    }

    final void onRowHorizontalChange(IlvGanttRow row) {
        invalidateHorizontalBounds();
    }

    /**
     * The first visible row resets x, width and extent; each later row widens them, so the result
     * is their union.
     */
    private void validateHorizontalBounds() {
        if (horizontalBoundsValid) {
            return;
        }
        Log.apiPrivate(LOG_TAG, "validating horizontalBounds");
        int count = getVisibleGanttRowCount();
        if (count == 0) {
            bounds.x = 0;
            bounds.width = 0;
        } else {
            for (int i = 0; i < count; i++) {
                IlvGanttRow row = getVisibleGanttRowAt(i);
                updateHorizontalBounds(row, i == 0);
            }
        }
        horizontalBoundsValid = true;
    }

    private void updateHorizontalBounds(IlvGanttRow row, boolean first) {
        if (!row.isVisible()) {
            throw new IllegalArgumentException("Row must be visible");
        }
        // Horizontal values come from the row's transformed bounds and offset, which depend on the
        // current time converter and layout.
        Rectangle2D.Float rowBounds = row.getTransformedBounds(null);
        IlvPoint offset = row.getOffset();

        if (first) {
            bounds.x = rowBounds.x;
            bounds.width = rowBounds.width;
            horizontalExtent = offset;
        } else {
            // x:
            float x1 = bounds.x + bounds.width;
            float x2 = rowBounds.x + rowBounds.width;
            float x = Math.max(x1, x2);
            bounds.x = Math.min(bounds.x, rowBounds.x);
            bounds.width = x - bounds.x;

            // horizontal extent:
            if (offset.x < horizontalExtent.x) {
                horizontalExtent.x = offset.x;
            }
            if (offset.y > horizontalExtent.y) {
                horizontalExtent.y = offset.y;
            }
        }
    }

    /**
     * Transient bounds are recreated empty and both flags cleared, so the first query after
     * deserialization recomputes everything.
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        bounds = new IlvRect(0, 0, 0, 0);
        verticalBoundsValid = false;
        horizontalBoundsValid = false;
    }

}
