/*
 * Callback for components that react when a chart's divider location changes.
 */
package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the divider between the table and the sheet of a chart.
 */
public interface ChartDividerListener extends EventListener
{
    public void chartDividerLocationChanged(ChartDividerEvent event);
}
