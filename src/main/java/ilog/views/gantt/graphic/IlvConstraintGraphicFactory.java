/*
 * The single method receives the constraint together with the graphics of both activities, so the
 * graphic it makes can join them.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvConstraint;

/**
 * Creates the graphic that draws a constraint between two activity graphics.
 */
public interface IlvConstraintGraphicFactory {

    public IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to,
                                                        IlvConstraint constraint);
}
