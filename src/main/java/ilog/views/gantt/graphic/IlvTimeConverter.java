package ilog.views.gantt.graphic;

import java.util.Date;

/**
 * Single API to transform time milestone into screen coordinate expressed
 * in Java2D units and reciprocally.
 */
public interface IlvTimeConverter 
{
    /**
     * Transform the time milestone into screen coordinate expressed in Java2D 
     * units.
     * @param time time milestone
     * @return the x position of the screen coordinate
     * @see #getTime
     */
    public double getUnits(Date time);
    
    /**
     * Transform screen coordinate expressed in Java2D units into time 
     * milestone.
     * @param coordinate the x coordinate
     * @return the time milestone
     * @see #getUnits
     */
    public Date getTime(double coordinate);
}
