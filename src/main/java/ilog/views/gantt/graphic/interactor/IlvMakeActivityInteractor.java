package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphicUtil;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.model.IlvSimpleActivityFactory;
import ilog.views.gantt.model.IlvSimpleReservationFactory;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Interactor to create Gantt activities. This interactor adds activities
 * to the Gantt model of the sheet attached to it. It takes care to place the
 * activities on top of the rows. When an activity is created on a resource
 * row, a reservation of that resource is automatically added for it.
 * <p>The activity that is created is obtained from the activity factory 
 * of the Gantt sheet. If no Gantt sheet is attached, an
 * IlvSimpleActivityFactory is used.
 */
public class IlvMakeActivityInteractor
    extends IlvManagerViewInteractor
{

    /**
     * Activity built by the current drag. It is null between gestures and cleared on release, so
     * each press creates a new activity.
     */
    private transient IlvActivity activity;
    /**
     * The transient drag state is rebuilt in readObject, because serialization would leave these
     * fields null.
     */
    private transient IlvPoint    startPoint = new IlvPoint();
    private transient IlvRect      ghostRect = new IlvRect();
    private transient boolean      dragging = false; 
    private float []               lineStyle;
    private transient IlvPoint[]   ghostPoints;
    /**
     * The default cursor is a text cursor. If this is set to null, getCursor falls back to the
     * view's cursor.
     */
    private Cursor                 cursor = 
        new Cursor(java.awt.Cursor.TEXT_CURSOR);
    private Cursor                 savedCursor = null;
    private boolean                ghostMode = false;

    /**
     * Creates an interactor to make activities. 
     */
    public IlvMakeActivityInteractor() {
        super();
        initEvents();
    }

    private void initEvents() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK
                     | AWTEvent.MOUSE_MOTION_EVENT_MASK
                     | AWTEvent.KEY_EVENT_MASK);    }


    protected void attach(IlvManagerView view) {
        super.attach(view);
        // The view cursor is saved and replaced only when it differs, so detach restores a cursor
        // only if one was actually swapped.
        if (!getCursor().equals(view.getCursor())) {
            savedCursor = view.getCursor();
            view.setCursor(getCursor());
        }
    }

    protected void detach() {
        // A zero-size ghost makes later drawGhost calls draw nothing once the interactor is gone.
        ghostRect.width  = 0;
        ghostRect.height = 0;
        if (savedCursor != null) {
            getManagerView().setCursor(savedCursor);
            savedCursor = null;
        }
        super.detach();
    }

    /**
     * Returns the model of the Gantt object attached to this interactor.
     */
    public final IlvGanttModel getGanttModel() {
        IlvGanttSheet manview = (IlvGanttSheet)getManagerView();
        return (manview != null) ? manview.getGanttModel() : null;
    }

    /**
     * Returns the cursor used in the interactor.
     */
    public Cursor getCursor() {
        if (cursor == null) {
            if (getManagerView() != null) {
                return getManagerView().getCursor();
            }
            else {
                return Cursor.getDefaultCursor();
            }
        }
        return cursor;
    }

    /**
     * Sets the cursor used in the interactor.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Sets the line style used for drawing the ghost. If line style is null,
     * draws a rectangle.
     */
    public void setLineStyle(float[] lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Returns the line style used for drawing the ghost.
     */
    public float[] getLineStyle() {
        return lineStyle;
    }

    /**
     * Returns whether to interact with the Gantt chart dynamically or to draw a
     * ghost.
     * <p>When ghost mode is used the interactor allows the user to preview the
     * activity before being actually created.
     */
    public boolean isGhostMode() {
        return ghostMode;
    }

    /**
     * Sets whether to interact with the Gantt chart dynamically or to draw a ghost.
     * @param b If <code>true</code>, a ghost rectangle will be drawn when
     * moving the mouse. 
     */
    public void setGhostMode(boolean b) {
        ghostMode = b;
    }

    protected void processKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
        if (event.getID() == KeyEvent.KEY_PRESSED && 
            event.getKeyCode() == KeyEvent.VK_ESCAPE)
            abort();
    }

    /**
     * Cancels the current interaction and removes the interactor from the view.
     */
    public void abort() {
        // The ghost is drawn again before the drag ends, matching the redraw-change-redraw pairing
        // used while dragging.
        if (dragging) {
            drawGhost();
            dragging = false;
        }
        activity = null;
        getManagerView().popInteractor();
    }

    protected void processMouseEvent(MouseEvent event) {
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // A drag starts only when none is under way and the press carries neither the
                // button 2 nor the button 3 mask.
                if (!dragging && 
                    ((event.getModifiers() & InputEvent.BUTTON3_MASK) == 0)
                   && ((event.getModifiers() & InputEvent.BUTTON2_MASK) == 0)
                    ) {
                    dragging = true;
                    IlvTransformer t = getTransformer();
                    // The press is converted to manager coordinates and snapped onto the row under
                    // it. The start point takes the snapped y so that every later ghost stays on
                    // that row. Off any row, the height stays 0.
                    startPoint.move(event.getX(), event.getY());
                    if (t != null)
                        t.inverse(startPoint);
                    ghostRect.reshape(startPoint.x, startPoint.y, 0, 0);
                    adjustRectToRow(ghostRect);
                    startPoint.x = ghostRect.x;
                    startPoint.y = ghostRect.y;
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (dragging) {
                    dragging = false;
                    drawGhost();
                    // A copy is kept because ghostRect is zeroed before use. The release always
                    // goes through updateActivity to set the final interval, then the interactor
                    // removes itself after one activity.
                    IlvRect prevRect = new IlvRect(ghostRect);
                    ghostRect.height = 0;
                    ghostRect.width  = 0;
                    updateActivity(event, prevRect);
                    getManagerView().popInteractor();
                }
        }
        super.processMouseEvent(event);
    }

    /**
     * Runs later on the event thread so the new activity's graphic can be looked up after the
     * model change. Only the first graphic is selected, and nothing is selected if there is none.
     */
    private class ActivitySelector implements Runnable {

        private IlvGanttSheet sheet;
        private IlvActivity    activity;

        public ActivitySelector(IlvGanttSheet sheet,
                                 IlvActivity activity) {
            this.sheet = sheet;
            this.activity = activity;
        }

        public void run() {
            IlvActivityGraphic graphics[] = sheet.getActivityGraphics(activity);
            if (graphics != null)
                sheet.getManager().setSelected(graphics[0], true, true);
        }
    }

    /**
     * Snaps rect's y and height to the activity band of the row at rect.y. The y is first mapped
     * to view coordinates for ganttRowFromPosition and truncated to int. Without a row, rect is
     * left unchanged.
     */
    private void adjustRectToRow(IlvRect rect) {
        IlvGanttSheet sheet = (IlvGanttSheet)getManagerView();
        IlvPoint p = new IlvPoint(0, rect.y);
        sheet.getTransformer().apply(p);
        IlvGanttRow row = sheet.ganttRowFromPosition((int)p.y);
        if (row == null) {
            return;
        }
        rect.y = row.getTop() + row.getTopMargin();
        rect.height = row.getActivityHeight();
    }

    protected void processMouseMotionEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && dragging) {
            drawGhost();
            IlvTransformer t = getTransformer();
            IlvPoint point = new IlvPoint(event.getX(), event.getY());
            // ensureVisible is given the pointer in view coordinates, before the inverse
            // transform.
            ensureVisible(point);
            // The rect is reset to the start point with zero width, then stretched horizontally to
            // the pointer, so vertical movement is ignored. For example, with start x=100 and
            // pointer x=60, the result is x=60, width=40.
            ghostRect.reshape(startPoint.x, startPoint.y, 0, ghostRect.height);
            if (t != null)
                t.inverse(point);
            ghostRect.add(point.x, startPoint.y);
            // Without ghost mode, the model is updated on every drag step, so the activity appears
            // and resizes live.
            if (!isGhostMode())
                updateActivity(event, ghostRect);
            drawGhost();
        }
        super.processMouseMotionEvent(event);
    }

    /**
     * Draws only in ghost mode, and only when the transformed rect has positive width and height.
     * A press that found no row has height 0 and draws nothing.
     */
    protected void drawGhost(Graphics g) {
        if (!isGhostMode()) {
            return;
        }
        IlvRect r = new IlvRect(ghostRect);
        IlvTransformer t = getTransformer();
        if (t != null)
            t.apply(r);
        if ((r.width > 0) && (r.height > 0)) {
            if (lineStyle == null)
                g.drawRect((int)Math.floor(r.x),
                           (int)Math.floor(r.y),
                           (int)Math.floor(r.width),
                           (int)Math.floor(r.height));
            else {
                // The five points are allocated once and reused. The fifth point repeats the first
                // to close the outline.
                if (ghostPoints == null) {
                    ghostPoints = new IlvPoint[5];
                    for(int k = 0; k<5; k++) {
                        ghostPoints[k] = new IlvPoint();
                    }
                }
                ghostPoints[0].move(r.x, r.y);
                ghostPoints[1].move(r.x+r.width, r.y);
                ghostPoints[2].move(r.x+r.width, r.y+r.height);
                ghostPoints[3].move(r.x, r.y+r.height);
                ghostPoints[4].move(r.x, r.y);
                IlvGraphicUtil.DrawPolyline(g, ghostPoints, 5, 1.0f,
                                            1, 0,
                                            lineStyle, null);
            }
        }
    }

    /**
     * Maps rect to a time interval on the row at rect.y. The first call creates and inserts the
     * activity, and later calls only move its interval. A zero-width rect gives equal start and
     * end. Off any row, nothing happens.
     */
    private void updateActivity(InputEvent event, IlvRect rect) {
        IlvGanttSheet sheet = (IlvGanttSheet)getManagerView();
        IlvPoint p = new IlvPoint(0, rect.y);
        sheet.getTransformer().apply(p);
        IlvGanttRow row = sheet.ganttRowFromPosition((int)p.y);
        if (row == null) {
            return;
        }
        IlvHierarchyNode parent = (IlvHierarchyNode)row.getIdentifier();
        IlvTimeConverter tc = sheet.getTimeConverter();
        Date start = tc.getTime(rect.x);
        Date end   = tc.getTime(rect.x + rect.width);
        IlvTimeInterval ti = new IlvTimeInterval(start, end);
        // create new activity if needed
        if (activity == null) {
            // create and configure the activity  from local factory
            activity = findActivityFactory().createActivity(ti);
            // add activity to host gantt model
            IlvGanttModel model = getGanttModel();
            IlvActivity root = model.getRootActivity();
            // On a resource row, the activity becomes the root of an empty model, or else the last
            // child of the root. A reservation then ties it to the row's resource.
            if (parent instanceof IlvResource) {
                if (root == null) {
                    model.setRootActivity(activity);
                } else {
                    model.addActivity(activity, root, 
                                      getGanttModel().getChildCount(root));
                }
                IlvResource resource = (IlvResource)parent;
                // assign resource to the activity
                model.addReservation(
                    findReservationFactory().
                        createReservation(resource, activity));
            } else {
                // On an activity row, the new activity is inserted as a sibling at the row
                // activity's index. If that activity has no parent, the new one becomes the first
                // child of the root.
                IlvActivity parentAct = model.getParentActivity((IlvActivity)parent);
                int idx = 0;
                if (parentAct != null) {
                    idx = model.getParentIndex(parent);
                } else {
                    parentAct = root;
                }
                model.addActivity(activity, parentAct, idx);
            }
        } else {
            // activity already exists, only time range might be changed here
            activity.setTimeInterval(ti);
        }
        // Selection is deferred to the event thread, and the field is cleared so the next gesture
        // starts a new activity.
        if (event.getID() == MouseEvent.MOUSE_RELEASED && activity != null) {
            SwingUtilities.invokeLater(new ActivitySelector(sheet, activity));
            activity = null;
        }
    }

    /**
     * Returns the activity factory of the Gantt sheet, or a default one.
     */
    private IlvActivityFactory findActivityFactory() {
        IlvGanttSheet sheet = (IlvGanttSheet)getManagerView();
        if (sheet != null) {
            return sheet.getActivityFactory();
        }
        // Use default factory implementation;
        return new IlvSimpleActivityFactory();
    }

    /**
     * Returns the reservation factory of the Gantt sheet, or a default one.
     */
    private IlvReservationFactory findReservationFactory() {
        IlvGanttSheet sheet = (IlvGanttSheet)getManagerView();
        if (sheet != null) {
            return sheet.getReservationFactory();
        }
        // Use default factory implementation;
        return new IlvSimpleReservationFactory();
    }

    /**
     * Restores the transient drag state. activity and ghostPoints stay null until the next
     * gesture.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        startPoint = new IlvPoint();
        ghostRect = new IlvRect();
        dragging = false;
    }
}
