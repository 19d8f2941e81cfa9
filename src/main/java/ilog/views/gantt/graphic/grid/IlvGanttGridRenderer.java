package ilog.views.gantt.graphic.grid;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Interface that all Gantt view grid must implement.
 * 
 * @see IlvVerticalGanttGrid
 * @see IlvHorizontalGanttGrid
 */
public interface IlvGanttGridRenderer 
{
    
    /**
     * Draws the grid in the Java2D.
     * @param java2d the Java2D environment
     * @param context the grid context
     */
    public void draw(Graphics java2d, IlvGanttGridContext context);
    
    
    /**
     * Sets the default color to draw all the grid elements.
     * @param c the new color used to draw the grid
     * @see #getForeground
     */
    public void setForeground(Color c);
    
    /**
     * Returns the default color to draw all the grid elements.
     * @return a color
     * @see #setForeground
     */
    public Color getForeground();
    
}
