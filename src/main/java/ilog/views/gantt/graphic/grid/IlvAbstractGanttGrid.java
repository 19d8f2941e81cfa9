/*
 * The color has no field of its own: setForeground and getForeground go straight to the shared
 * line, which starts as a zero-length line at the origin. A color set once thus applies to every
 * grid line drawn.
 */
package ilog.views.gantt.graphic.grid;

import ilog.views.graphic.IlvLine;

import java.awt.Color;
import java.io.Serializable;

/**
 * The base of the Gantt grids: the grid lines are drawn with one line graphic, whose color is the
 * grid's foreground.
 */
public abstract class IlvAbstractGanttGrid implements IlvGanttGridRenderer, Serializable
{
    /**
     * The line graphic; subclasses set its ends and draw it once per grid line.
     */
    protected IlvLine line = new IlvLine(0, 0, 0, 0);

    public void setForeground(Color c)
    {
        line.setForeground(c);
    }

    public Color getForeground()
    {
        return line.getForeground();
    }
}
