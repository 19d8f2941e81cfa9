/*
 * Runs the usual select behavior first on every mouse event, then watches presses and releases. A
 * press on a selected movable graphic records its point in manager coordinates; the matching
 * release turns the horizontal distance into a time shift for the activities of all selected
 * movable activity graphics. The pressed field is the only state and is cleared after each
 * release, so a release without a recorded press does nothing, and vertical movement never changes
 * an activity.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.interactor.IlvSelectInteractor;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The select interactor of a Gantt sheet. Activity graphics take their place from their
 * activities, so a drag that moves the selected activity graphics moves their activities in time
 * instead: by the time under the horizontal distance dragged, their durations kept.
 */
public class IlvGanttSelectInteractor extends IlvSelectInteractor
{
    // The press point, in manager coordinates, while a drag may move activities
    private transient IlvPoint pressed;

    public IlvGanttSelectInteractor()
    {
    }

    protected void processMouseEvent(MouseEvent event)
    {
        // Called first, so a press that the superclass turns into a selection already counts as
        // selected in the test below.
        super.processMouseEvent(event);
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            IlvPoint p = new IlvPoint(event.getX(), event.getY());
            IlvGraphic g = getManager().getObject(p, getManagerView());
            // The drag moves the selection only when it starts on a selected movable graphic.
            pressed = g != null && getManager().isSelected(g) && getManager().isMovable(g)
                ? getTransformer().inverse(p) : null;
        } else if (event.getID() == MouseEvent.MOUSE_RELEASED && pressed != null) {
            // Both points pass through the same inverse transformer, so dx is a distance in
            // manager coordinates, the same at any zoom of the view.
            IlvPoint released = getTransformer().inverse(new IlvPoint(event.getX(), event.getY()));
            moveActivities(released.x - pressed.x);
            // Cleared so that each drag shifts the activities once.
            pressed = null;
        }
    }

    // Moves the activities of the selected movable activity graphics by dx units of the sheet.
    private void moveActivities(float dx)
    {
        // A press and release at the same x, or a view that is not a Gantt sheet and so has no
        // time converter, leaves every activity as it was.
        if (dx == 0 || !(getManagerView() instanceof IlvGanttSheet))
            return;
        IlvTimeConverter converter = ((IlvGanttSheet) getManagerView()).getTimeConverter();
        IlvManager manager = getManager();
        List activities = new ArrayList();
        for (IlvGraphicEnumeration e = manager.getSelections(); e.hasMoreElements();) {
            IlvGraphic g = ((IlvSelection) e.nextElement()).getObject();
            // An activity with several selected graphics is collected once, so it is not shifted
            // twice; graphics that are not movable are left out.
            if (g instanceof IlvActivityGraphic && manager.isMovable(g)
                && !activities.contains(((IlvActivityGraphic) g).getActivity()))
                activities.add(((IlvActivityGraphic) g).getActivity());
        }
        for (Iterator i = activities.iterator(); i.hasNext();) {
            IlvActivity activity = (IlvActivity) i.next();
            IlvTimeInterval interval = activity.getTimeInterval();
            // The new start is the old start in units plus dx, turned back into a time, and the
            // duration is kept; for example, a start at 100 units and dx 25 gives the time of 125
            // units, with the end moving by the same amount.
            activity.setTimeInterval(new IlvTimeInterval(
                converter.getTime(converter.getUnits(interval.getStart()) + dx), interval.getDuration()));
        }
    }
}
