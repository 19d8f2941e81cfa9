/*
 * Carries a chart's new divider location; the source is typed Object, so any component can raise
 * it.
 */
package ilog.views.gantt.event;

import java.util.EventObject;

/**
 * The source is the chart; the location is the new divider location in pixels.
 */
public class ChartDividerEvent
    extends EventObject
{

    /**
     * Stored as given, with no range check.
     */
    private int location;

    public ChartDividerEvent(Object chart, int location)
    {
        super(chart);
        this.location = location;
    }

    public int getLocation()
    {
        return location;
    }
}
