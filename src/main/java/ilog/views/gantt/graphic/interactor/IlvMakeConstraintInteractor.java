/*
 * Lets the user draw a directed link between two activity bars on a Gantt sheet, and records it as
 * a constraint in the Gantt model instead of as a plain link. The inherited link interactor
 * collects the drag points and passes them to the inner factory. The factory picks the constraint
 * type from where the drag starts and ends, builds the constraint through the sheet's constraint
 * factory, adds it to the model and selects its graphic. The inner classes reach the sheet through
 * the interactor's manager view, so they only work while it is attached.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.model.IlvSimpleConstraintFactory;
import ilog.views.interactor.IlvLinkImageFactory;
import ilog.views.interactor.IlvMakeLinkInteractor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

/**
 * Interactor to make activity constraints.
 * @see ilog.views.gantt.IlvGanttModel
 * @see ilog.views.gantt.IlvConstraint
 * @see ilog.views.gantt.graphic.IlvGanttSheet
 * @see ilog.views.gantt.graphic.IlvConstraintGraphic
 */
public class IlvMakeConstraintInteractor
    extends IlvMakeLinkInteractor
{

    /**
     * Cached class returned by getLinkImageClass; it is loaded on the first call and reused after
     * that.
     */
    static Class constraintGraphicClass = null;

    /**
     * Creates an interactor to make activity constraints. 
     */
    public IlvMakeConstraintInteractor() {
        super();
        // Oriented mode keeps the drag order, so knots[0] lies on the source graphic and the last
        // knot lies on the target.
        setOriented(true);
        allowEnsureVisible(false);
        setLinkFactory(new ConstraintFactory());
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Returns the model of the Gantt object attached to this interactor.
     */
    public final IlvGanttModel getGanttModel() {
        IlvGanttSheet sup = (IlvGanttSheet)getManagerView();
        return (sup != null)?sup.getGanttModel():null;
    }

    /**
     * Compares the point with the middle of the bar. For r.x=100 and width 40, x=115 gives 15<20
     * and so the left half, while x=120 gives 20<20 and so the right half; the exact middle counts
     * as the right half.
     */
    static boolean isPointInLeftHalf(IlvActivityGraphic graphic, IlvPoint p) {
        Rectangle2D.Float r = graphic.getDefinitionRect();
        if (p.x - r.x < r.width / 2.0f) {
            return true;
        }
        return false;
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
        // A positive count means a link is being drawn, so its ghost and partial state are cleared
        // before the interactor is popped.
        if (count() > 0) {
            drawGhost();
            reInitialize();
        }
        getManagerView().popInteractor();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error, so getLinkImageClass does not need to
            // declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    class ConstraintFactory
        implements IlvLinkImageFactory
    {
        public IlvLinkImage createObject(IlvGraphic g1,
                                         IlvGraphic g2, 
                                         IlvPoint[] knots, 
                                         boolean oriented) {
            if (g1 == g2)
                return null;
            if (!(g1 instanceof IlvActivityGraphic)) {
                return null;
            }
            IlvActivityGraphic ag1 = (IlvActivityGraphic)g1;
            if (!(g2 instanceof IlvActivityGraphic)) {
                return null;
            }
            IlvActivityGraphic ag2 = (IlvActivityGraphic)g2;
            // At least two knots are needed, one for the start and one for the end of the drag.
            int last = knots.length - 1;
            if (last < 1) {
                return null;
            }
            // Pressing in the left half of the source bar means its start; releasing in the left
            // half of the target bar means its end. The pair selects the constraint type.
            boolean isStart = 
                isPointInLeftHalf(ag1, knots[0]);
            boolean isEnd = 
                isPointInLeftHalf(ag2, knots[last]);
            IlvConstraint constraint = 
                createConstraint(ag1, ag2, IlvConstraintType.get(isStart, isEnd));
            if (getManagerView() instanceof IlvGanttSheet) {
                IlvGanttSheet sup = 
                    (IlvGanttSheet)getManagerView();
                IlvConstraintGraphic cg = sup.getConstraintGraphic(constraint);
                if (cg != null)
                    sup.getManager().setSelected(cg, true, true);                
            }
            // Always returns null, so the base interactor adds no link image; the constraint
            // exists only in the Gantt model.
            return null;
        }

        public IlvConstraint createConstraint(IlvActivityGraphic ag1,
                                              IlvActivityGraphic ag2,
                                              IlvConstraintType type) {
            IlvConstraint result = findConstraintFactory().createConstraint(ag1.getActivity(), ag2.getActivity(), type);
            IlvGanttModel model = getGanttModel();
            // The constraint is added only when the source activity is in the model. Otherwise it
            // is returned but never added, and the graphic lookup in createObject may find nothing
            // to select.
            if (model.contains(ag1.getActivity())) {
                model.addConstraint(result);
            }
            return result;
        }

        public Class getLinkImageClass() {
            return (constraintGraphicClass == null) 
                ? (constraintGraphicClass=
                   loadClass("ilog.views.gantt.graphic.IlvConstraintGraphic"))
                : constraintGraphicClass;
        }

        /**
         * Returns the constraint factory of the Gantt sheet, or a default one.
         */
        private IlvConstraintFactory findConstraintFactory() {
            // A null view falls back to a new simple constraint factory.
            IlvGanttSheet sup = (IlvGanttSheet)getManagerView();
            if (sup != null) {
                return sup.getConstraintFactory();
            }
            // Use default factory implementation;
            return new IlvSimpleConstraintFactory();
        }
    }

}
