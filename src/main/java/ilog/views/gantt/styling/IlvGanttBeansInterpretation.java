package ilog.views.gantt.styling;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.util.css.IlvCSSmodel;
import ilog.views.util.css.model.IlvBeansInterpretation;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Hashtable;

/**
 * This class specializes the IlvBeansInterpretation class. It is used to set
 * specific parameters during the customization process.
 */
public class IlvGanttBeansInterpretation extends IlvBeansInterpretation {
    /**
     * Non-null only during createConstraintGraphic3's call to the CSS customization, which clears
     * them in a finally block.
     */
    private IlvActivityGraphic fromGraphic;
    private IlvActivityGraphic toGraphic;
    private IlvConstraint constraint;

    /**
     * Set the parameters that will be used when creating new instances of
     * {@link IlvConstraintGraphic} candidates during the constraint
     * customization process.
     * 
     * @param from
     *            the graphic the constraint starts from, or null
     * @param to
     *            the graphic the constraint goes to, or null
     * @param constraint
     *            the constraint, or null
     */
    public void setParametersForNewConstraintGraphic(IlvActivityGraphic from,
                                                     IlvActivityGraphic to,
                                                     IlvConstraint constraint) {
        this.fromGraphic = from;
        this.toGraphic = to;
        this.constraint = constraint;
    }

    /**
     * Overrides the base implementation to set the from and to of the graphic
     * when a new instance is created during the customization.
     */
    protected Object createBeanInstance(IlvCSSmodel model,
                                        Object node,
                                        Hashtable variables,
                                        Collection warnings)
        throws ClassNotFoundException,
            InstantiationException,
            IllegalAccessException,
            IOException,
            InvocationTargetException,
            IllegalArgumentException {

        Object o = super.createBeanInstance(model, node, variables, warnings);

        if (o instanceof IlvConstraintGraphic) {

            IlvConstraintGraphic cg = (IlvConstraintGraphic) o;

            if (constraint != null) {
                cg.setConstraint(constraint);
            }
            if (fromGraphic != null) {
                cg.setFrom(fromGraphic);
            }
            if (toGraphic != null) {
                cg.setTo(toGraphic);
            }
        }

        return o;
    }

}
