package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.model.IlvSimpleReservationFactory;
import ilog.views.interactor.IlvSelectInteractor;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Interactor to duplicate selected objects.
 * @see IlvSelectInteractor
 */
public class IlvActivityGraphicDuplicateInteractor
    extends IlvManagerViewInteractor
{
    private IlvSelectInteractor selectInteractor;
    
    /**
     * Transient; readObject recreates both points after deserialization.
     */
    private transient IlvPoint startPoint  = new IlvPoint();
    private transient IlvPoint endPoint    = new IlvPoint();

    /**
     * True between press and release. drawGhost is called once to show the feedback and once more
     * to erase it, so the calls must stay paired.
     */
    private boolean dragging   = false;
    
    private Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    private Cursor savedCursor = null;
    
    /**
     * Creates and initializes this object.
     *
     * @param selectionInteractor The parent object.
     */
    public IlvActivityGraphicDuplicateInteractor(IlvSelectInteractor
                                                 selectionInteractor)
    {
        // Enables mouse, motion and key events before the select interactor is stored.
        init();
        this.selectInteractor = selectionInteractor;
    }
    
    /**
     * Initializes this interactor.
     * The enabled events on the interactor are for mouse and key events
     */
    public void init()
    {
        long mask = (AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | 
                     AWTEvent.KEY_EVENT_MASK);
        enableEvents(mask);
    }

    /**
     * Attach this interactor to a given view and change its cursor to this 
     * interactor's cursor.  This method is called by the view when this 
     * interactor is installed.
     * @param view the view to which this interactor is attached.
     */
    protected void attach(IlvManagerView view)
    {
        super.attach(view);
        Cursor interactorCursor = getCursor();
        // The view cursor is saved only when it is replaced, so detach restores only a cursor that
        // attach changed.
        if (!interactorCursor.equals(view.getCursor())) {
            savedCursor = view.getCursor();
            view.setCursor(getCursor());
        }
    }

    /**
     * Detach this interactor from the attached view if any.
     * Therefore replace the view cursor by its original one (if it was changed
     * by this interactor)
     */
    protected void detach()
    {
        if (savedCursor != null) {
            getManagerView().setCursor(savedCursor);
            // Cleared so that a later detach does not restore the cursor again.
            savedCursor = null;
        }
        super.detach();
    }

    /**
     * Retrieves the Gantt chart's model.
     * @see IlvGanttSheet
     */
    public final IlvGanttModel getGanttModel()
    {
        // Assumes the attached view is an IlvGanttSheet; returns null before attach.
        IlvGanttSheet view = (IlvGanttSheet)getManagerView();
        return (view != null)? view.getGanttModel(): null;
    }
    
    /**
     * Retrieves the attached select interactor that binds this activity graphic
     * duplication interactor.
     * @see IlvSelectInteractor
     */
    public IlvSelectInteractor getSelectInteractor()
    {
        return selectInteractor;
    }

    /**
     * Returns the cursor used while this interactor is active. By default,
     * this cursor is a Cursor.HAND_CURSOR cursor.
     * @see IlvActivityGraphicDuplicateInteractor#setCursor
     */
    public Cursor getCursor()
    {
        if (cursor != null) {
            return cursor;
        }
        if (getManagerView() != null) {
            return getManagerView().getCursor();
        }
        return Cursor.getDefaultCursor();
    }
    
    /**
     * Sets the cursor for this interactor.
     * @see IlvActivityGraphicDuplicateInteractor#getCursor
     */
    public void setCursor(Cursor cursor)
    {
        this.cursor = cursor;
    }
    
    /**
     * Processes AWT key events.
     * This method is called by processEvent. It aborts this
     * interactor if the event is <i>Escape</i>.
     * @param event The Java AWT key event.
     */
    protected void processKeyEvent(KeyEvent event)
    {
        super.processKeyEvent(event);
        
        if ((event.getID() == KeyEvent.KEY_PRESSED)
            && (event.getKeyCode() == KeyEvent.VK_ESCAPE)) {
            abort();
        }
    }
    
    /**
     * Aborts this interactor.
     */
    public void abort()
    {
        // Erases the ghost before the interactor is removed.
        if (dragging) {
            // to erase feed back.
            drawGhost();
            dragging = false;
        }
        getManagerView().popInteractor();
    }
    
    /**
     * This method does some preliminary work to determine when to start the
     * deplacement.
     * @param event The Java AWT mouse event.
     */
    protected void processMouseEvent(MouseEvent event)
    {
        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // Buttons 2 and 3 never start a drag, and a second press while dragging is ignored.
            if (!dragging &&
                (event.getModifiers() & InputEvent.BUTTON2_MASK) == 0 &&
                (event.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
                dragging = true;
                startPoint.move(event.getX(), event.getY());
                endPoint.move(event.getX(), event.getY());
                drawGhost();
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (dragging) {
                drawGhost();
                dragging = false;
                // The offset is passed in view pixels; doDuplicate converts it.
                trigger(event, endPoint.x - startPoint.x, 
                        endPoint.y - startPoint.y);
            }
            break;
        }
        super.processMouseEvent(event);
    }

    /**
     * Processes mouse motion events and updates the ghost while dragging.
     * @param event The Java AWT mouse motion event.
     */
    protected void processMouseMotionEvent(MouseEvent event)
    {
        if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
            if (dragging) {
                drawGhost();
                endPoint.x = event.getX();
                endPoint.y = event.getY();
                // ensureVisible may scroll or zoom the view. If it does, startPoint is mapped back
                // to manager space and out again, so the offset still starts from the same manager
                // point.
                IlvTransformer t1 = getTransformer();
                ensureVisible(endPoint);
                IlvTransformer t2 = getTransformer();
                if (!t1.equals(t2)) {
                    t1.inverse(startPoint);
                    t2.apply(startPoint);
                }
                drawGhost();
            }
        }
        super.processMouseMotionEvent(event);
    }

    /**
     * Called when the mouse for this interactor was clicked or dragged in
     * order to duplicate graphic objects.
     * @param e The Java AWT event which triggered the move.
     * @param dx The number of pixels the object was dragged in the X
     * coordinate.
     * @param dy The number of pixels the object was dragged in the Y
     * coordinate.
     */
    protected boolean trigger(AWTEvent e, float dx, float dy)
    {
        // Every completed drag duplicates once and removes this interactor.
        doDuplicate(dx, dy);
        getManagerView().popInteractor();
        return true;
    }

    /**
     * Duplicates the selected graphic objects.
     * @param x The number of pixels the object was dragged in the X
     * coordinate.
     * @param y The number of pixels the object was dragged in the Y
     * coordinate.
     */
    protected void doDuplicate(float x, float y)
    {
        IlvManager manager = getManager();
        IlvTransformer transformer = getManagerView().getTransformer();
        
        // Converts a pixel delta into a manager delta by subtracting the inverse of the origin,
        // which cancels the translation. Example: scale 2, translation 100, dx 40 gives (40-100)/2
        // - (0-100)/2 = 20.
        IlvPoint p = new IlvPoint(x, y);
        transformer.inverse(p);
        x = p.x;
        y = p.y;
        p.x = 0;
        p.y = 0;
        transformer.inverse(p);
        x -= p.x;
        y -= p.y;

        // A drag that does not move creates no copies.
        if (x == 0 && y == 0) {
            return;
        }
        
        for (IlvGraphicEnumeration e = manager.getSelections();
             e.hasMoreElements(); ) {
            IlvSelection s = (IlvSelection)e.nextElement();
            IlvGraphic g = s.getObject();
            // Only reservation graphics are copied. Only the vertical offset is used: a copy keeps
            // the same activity on another resource.
            if (g instanceof IlvReservationGraphic) {
                duplicateReservation((IlvReservationGraphic) g, y, transformer);
            }
        }
    }

    private void duplicateReservation(IlvReservationGraphic g,
                                      float dy,
                                      IlvTransformer transformer)
    {
        // Without vertical movement the target would be the same row.
        if (dy == 0) {
            return;
        }
        IlvGanttRow row = findTargetRow(g,dy,transformer);
        // Nothing is added when the point falls outside every row or stays in the source row.
        if ((row != null) &&
            (row != g.getGanttRow())) {
           // The row identifier is taken to be a resource.
           IlvResource resource = (IlvResource)row.getIdentifier();
           IlvReservationFactory factory = getReservationFactory();
           IlvReservation reservation = 
               factory.createReservation(resource,g.getActivity());
           IlvGanttModel model = getGanttModel();
           model.addReservation(reservation);
        }
    }

    /**
     * Without a view, a new IlvSimpleReservationFactory is used.
     */
    private IlvReservationFactory getReservationFactory()
    {
        IlvGanttSheet view = (IlvGanttSheet)getManagerView();
        return view != null? 
            view.getReservationFactory(): 
            new IlvSimpleReservationFactory();
    }
    
    private IlvGanttRow findTargetRow(IlvActivityGraphic g,float dy,
                                      IlvTransformer transformer)
    {
        IlvGanttSheet view = (IlvGanttSheet)getManagerView();

            Rectangle2D.Float rc = g.getDefinitionRect();
            // The target is the row under the graphic's vertical center after the move. Example:
            // rc.y 40, height 20, dy 30 gives y 80 in manager coordinates.
            float y = rc.y + rc.height / 2 + dy;
            IlvPoint p = new IlvPoint(0f,y);
            transformer.apply(p);
            // The view position is truncated to an int before the row lookup.
            return view.ganttRowFromPosition((int)p.y);
        }

    /**
     * Draws the ghost.
     * @param java2d The Java 2D graphic environment where the feedback is
     *  drawn.
     */
    public void drawGhost(Graphics java2d)
    {
        IlvGraphicEnumeration e = getManager().getSelections();
        int dy = (int)(endPoint.y - startPoint.y);
        // snap the vertical offset to the row height of the first selected activity
        for (; e.hasMoreElements(); ) {
            IlvSelection s = (IlvSelection)e.nextElement();
            IlvGraphic g = s.getObject();
            if (!(g instanceof IlvActivityGraphic)) {
                continue;
            }
            IlvActivityGraphic ag = (IlvActivityGraphic)g;
            int height = (int)ag.getGanttRow().getHeight();
            // Rounds to the nearest multiple of the height. Example: height 20, dy 27 gives 37,
            // then 20; dy -27 gives -37, then -20, since integer division truncates toward zero.
            if (dy>0)
                dy += height/2;
            else
                dy -= height/2;
            dy = (dy/height)*height;
            break;
        }
        IlvTransformer trans = 
            new IlvTransformer(new IlvPoint(0f, (float) dy));
        trans.compose(getTransformer());

        for (e = getManager().getSelections(); e.hasMoreElements(); ) {
            IlvSelection s = (IlvSelection)e.nextElement();
            IlvGraphic g = s.getObject();
            // Every selected graphic is drawn in the ghost, not only activity graphics.
            g.draw(java2d, trans);
        }
    }

    /**
     * Transient points are null after deserialization, so both are recreated.
     */
    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        startPoint = new IlvPoint();
        endPoint   = new IlvPoint();
    }
}
