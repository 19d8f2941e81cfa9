/*
 * Each call returns a new IlvSimpleConstraint built from the two activities and the type exactly
 * as passed, with no check made here, so every request yields a distinct constraint even for the
 * same pair of activities.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;

/**
 * A trivial factory that creates instances of <code>IlvSimpleConstraint</code>.
 *
 * @see IlvSimpleConstraint
 */
public class IlvSimpleConstraintFactory
    implements IlvConstraintFactory {

    /**
     * Creates an instance of <code>IlvSimpleConstraint</code>.
     */
    public IlvConstraint createConstraint(IlvActivity from, IlvActivity to,
                                          IlvConstraintType type) {
        return new IlvSimpleConstraint(from, to, type);
    }
}
