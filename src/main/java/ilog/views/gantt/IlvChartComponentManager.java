/*
 * Keeps only the chart it was created for; the interface it implements declares no methods.
 */
package ilog.views.gantt;

/**
 * The default component manager of an {@link IlvHierarchyChart}.
 */
public class IlvChartComponentManager implements IlvGanttComponentManager {

    private IlvHierarchyChart chart;

    public IlvChartComponentManager(IlvHierarchyChart chart) {
        this.chart = chart;
    }
}
