/*
 * Runs a small mode machine over mouse events. A press chooses RESIZE (on a handle of a selected
 * editable graphic), RUBBER (on an empty place), MOVE (on a selected movable graphic) or NONE.
 * Drags update current and redraw the ghost or, for opaque moves, shift the graphics step by step,
 * and the release applies the mode's action. start and current are view coordinates, re-expressed
 * when dragging scrolls the view, while fixedCorner is kept in manager coordinates. Mouse events
 * are wrapped in initReDraws and reDrawViews so their changes redraw together.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvHandlesSelection;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects, moves and resizes the graphics of a view. A click selects the
 * graphic under the pointer (shift adds or removes it), a drag moves the
 * selected movable graphics, a drag on a handle of a selected editable
 * graphic resizes it, and a drag from an empty place selects the graphics
 * inside the dragged rectangle.
 */
public class IlvSelectInteractor extends IlvManagerViewInteractor
{
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;
    private static final int RUBBER = 3;
    /** The distance in pixels at which a handle is picked. */
    private static final float HANDLE_RANGE = 4;

    private boolean opaqueMove;
    private transient int mode = NONE;
    /** The press point and the current point, in view coordinates. */
    private transient IlvPoint start = new IlvPoint();
    private transient IlvPoint current = new IlvPoint();
    private transient IlvGraphic resized;
    /** The corner of the resized box that stays in place. */
    private transient IlvPoint fixedCorner;

    public IlvSelectInteractor()
    {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Sets whether a move changes the graphics while dragging, instead of
     * dragging a ghost and moving them on release.
     */
    public void setOpaqueMove(boolean opaqueMove)
    {
        this.opaqueMove = opaqueMove;
    }

    protected void detach()
    {
        // Dropping the mode on detach ends any drag, so later drag events are ignored.
        mode = NONE;
        super.detach();
    }

    protected void processMouseEvent(MouseEvent event)
    {
        IlvManager manager = getManager();
        manager.initReDraws();
        try {
            // Presses with the middle or right button start nothing, while a release is handled
            // whatever the button.
            if (event.getID() == MouseEvent.MOUSE_PRESSED
                && (event.getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK
                                              | InputEvent.BUTTON3_DOWN_MASK)) == 0)
                pressed(event);
            else if (event.getID() == MouseEvent.MOUSE_RELEASED)
                released();
        } finally {
            // In finally so the redraw batch closes even when handling throws.
            manager.reDrawViews();
        }
        super.processMouseEvent(event);
    }

    protected void processMouseMotionEvent(MouseEvent event)
    {
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && mode != NONE) {
            // Opaque moves draw no ghost; every other mode does.
            boolean ghost = mode != MOVE || !opaqueMove;
            if (ghost)
                drawGhost();
            // The previous point is kept so an opaque move shifts the graphics by this step only.
            IlvPoint previous = new IlvPoint(current);
            current.move(event.getX(), event.getY());
            IlvTransformer before = getTransformer();
            ensureVisible(current);
            // ensureVisible may scroll, so start and previous are taken back to manager
            // coordinates with the transformer from before it, then into view coordinates with the
            // current one.
            before.inverse(start);
            before.inverse(previous);
            getTransformer().apply(start);
            getTransformer().apply(previous);
            if (ghost) {
                drawGhost();
            } else {
                getManager().initReDraws();
                moveSelections(previous, current);
                getManager().reDrawViews();
            }
        }
        super.processMouseMotionEvent(event);
    }

    private void pressed(MouseEvent event)
    {
        IlvManager manager = getManager();
        IlvTransformer t = getTransformer();
        start.move(event.getX(), event.getY());
        current.move(start.x, start.y);
        // Handles are tested first, so a press on a handle resizes even where another graphic lies
        // under the pointer.
        for (IlvSelection s : selections()) {
            IlvGraphic g = s.getObject();
            if (s instanceof IlvHandlesSelection && manager.isEditable(g)) {
                IlvPoint[] handles = ((IlvHandlesSelection) s).getHandles(t);
                for (int i = 0; i < handles.length; i++) {
                    if (Math.abs(handles[i].x - start.x) <= HANDLE_RANGE
                        && Math.abs(handles[i].y - start.y) <= HANDLE_RANGE) {
                        resized = g;
                        // The handle two places further in the array, wrapping around, stays
                        // fixed: with four handles, handle 3 pairs with handle 1.
                        fixedCorner = handles[(i + 2) % handles.length];
                        // Kept in manager coordinates so it stays right if the view scrolls during
                        // the drag.
                        t.inverse(fixedCorner);
                        mode = RESIZE;
                        drawGhost();
                        return;
                    }
                }
            }
        }
        IlvGraphic g = manager.getObject(start, getManagerView());
        boolean shift = event.isShiftDown();
        if (g == null) {
            // Without shift the rubber band replaces the selection; with shift it adds to it.
            if (!shift)
                deSelectAll();
            mode = RUBBER;
            drawGhost();
        } else if (shift) {
            // Shift toggles the clicked graphic and starts no drag.
            manager.setSelected(g, !manager.isSelected(g), true);
            mode = NONE;
        } else {
            // A click on an unselected graphic replaces the selection; a click on a selected one
            // keeps it, so the whole group moves.
            if (!manager.isSelected(g)) {
                deSelectAll();
                manager.setSelected(g, true, true);
            }
            // The selection state is read again after setSelected, so MOVE needs g to be both
            // selected and movable.
            mode = manager.isSelected(g) && manager.isMovable(g) ? MOVE : NONE;
            if (mode == MOVE && !opaqueMove)
                drawGhost();
        }
    }

    private void released()
    {
        IlvManager manager = getManager();
        if (mode == NONE)
            return;
        if (mode != MOVE || !opaqueMove)
            drawGhost();
        int done = mode;
        mode = NONE;
        if (done == MOVE && !opaqueMove) {
            // A ghost move applies the whole start-to-current vector once, on release.
            moveSelections(start, current);
        } else if (done == RESIZE) {
            IlvRect r = getResizedRect();
            getTransformer().inverse(r);
            manager.applyToObject(resized, (g, arg) -> g.moveResize(r), null, true);
            resized = null;
        } else if (done == RUBBER) {
            // Graphics inside the rubber rectangle, given in view coordinates with the
            // transformer, are selected in addition to any kept selection.
            manager.mapInside((g, arg) -> manager.setSelected(g, true, true), null,
                              getRubberRect(), getTransformer());
        }
    }

    private List<IlvSelection> selections()
    {
        // Copied into a list so callers can change the selection while looping, as deSelectAll
        // does.
        List<IlvSelection> list = new ArrayList<>();
        for (IlvGraphicEnumeration e = getManager().getSelections(); e.hasMoreElements(); )
            list.add((IlvSelection) e.nextElement());
        return list;
    }

    private void deSelectAll()
    {
        for (IlvSelection s : selections())
            getManager().setSelected(s.getObject(), false, true);
    }

    /** Moves the selected movable graphics by a vector in view coordinates. */
    private void moveSelections(IlvPoint from, IlvPoint to)
    {
        IlvManager manager = getManager();
        IlvTransformer t = getTransformer();
        IlvPoint p1 = t.inverse(new IlvPoint(from));
        IlvPoint p2 = t.inverse(new IlvPoint(to));
        // A step with no movement in manager coordinates changes nothing.
        if (p1.x == p2.x && p1.y == p2.y)
            return;
        // A translation by the manager-coordinate delta: at zoom 1, dragging from (10, 10) to (15,
        // 12) moves every selected movable graphic by (5, 2).
        IlvTransformer move = new IlvTransformer(new IlvPoint(p2.x - p1.x, p2.y - p1.y));
        for (IlvSelection s : selections()) {
            IlvGraphic g = s.getObject();
            if (manager.isMovable(g))
                manager.applyToObject(g, (obj, arg) -> obj.applyTransform(move), null, true);
        }
    }

    private IlvRect getRubberRect()
    {
        // Normalized so any drag direction gives a positive size: start (50, 50) and current (20,
        // 30) give (20, 30, 30, 20).
        return new IlvRect(Math.min(start.x, current.x), Math.min(start.y, current.y),
                           Math.abs(current.x - start.x), Math.abs(current.y - start.y));
    }

    /** Returns the new box of the resized graphic, in view coordinates. */
    private IlvRect getResizedRect()
    {
        // The fixed corner is mapped into the current view, so the box spans from it to the
        // pointer.
        IlvPoint fixed = getTransformer().apply(new IlvPoint(fixedCorner));
        return new IlvRect(Math.min(fixed.x, current.x), Math.min(fixed.y, current.y),
                           Math.abs(current.x - fixed.x), Math.abs(current.y - fixed.y));
    }

    /** Draws the dragged rectangle, the resized box or the moved boxes. */
    protected void drawGhost(Graphics g)
    {
        IlvRect r = null;
        if (mode == RUBBER)
            r = getRubberRect();
        else if (mode == RESIZE)
            r = getResizedRect();
        if (r != null) {
            g.drawRect(Math.round(r.x), Math.round(r.y), Math.round(r.width), Math.round(r.height));
        } else if (mode == MOVE) {
            IlvTransformer t = getTransformer();
            for (IlvSelection s : selections()) {
                IlvRect b = s.getObject().boundingBox(t);
                // Each selected graphic's view box is offset by the drag vector; the graphics
                // themselves stay put until release.
                g.drawRect(Math.round(b.x + current.x - start.x),
                           Math.round(b.y + current.y - start.y),
                           Math.round(b.width), Math.round(b.height));
            }
        }
    }
}
