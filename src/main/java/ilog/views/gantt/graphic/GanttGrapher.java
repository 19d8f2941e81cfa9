/*
 * Adds nothing to IlvGrapher; its package-private constructor keeps creation inside this package.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvGrapher;

/**
 * The grapher that holds the graphics of a Gantt sheet.
 */
class GanttGrapher extends IlvGrapher
{
    GanttGrapher()
    {
    }
}
