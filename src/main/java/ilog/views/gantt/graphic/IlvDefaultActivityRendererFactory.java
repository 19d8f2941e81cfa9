package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySummary;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;

import java.awt.Color;

/**
 * Default <code>IlvActivityRendererFactory</code> implementation.
 */
public class IlvDefaultActivityRendererFactory
    implements IlvActivityRendererFactory {

    private IlvActivityRenderer leafActivityRenderer;
    private IlvActivityRenderer parentActivityRenderer;
    private IlvActivityRenderer milestoneRenderer;
    private IlvHierarchyChart hierarchyChart;

    /**
     * Default constructor
     */
    public IlvDefaultActivityRendererFactory(){
        // With no chart, child counts come from the activity itself.
        this(null);
    }
    
    /**
     * Constructor
     * @param hierarchyChart the chart whose Gantt model is used, or null
     */
    public IlvDefaultActivityRendererFactory(
                IlvHierarchyChart hierarchyChart){
        super();
        this.hierarchyChart = hierarchyChart;
        // Each factory builds its own default renderers, so they are never shared between factory
        // instances.
        IlvActivitySymbol milestone = new IlvActivitySymbol();
        milestone.setShape(2);
        milestone.setForeground(Color.orange);
        milestoneRenderer = milestone;
        parentActivityRenderer = new IlvActivitySummary();
        leafActivityRenderer = new IlvActivityBar();
    }
    
    /**
     * @return the Gantt model
     */
    protected IlvGanttModel getGanttModel(){
        if(hierarchyChart == null) return null;
        return hierarchyChart.getGanttModel();
    }
    
    /**
     * @return returns the activity renderer for the given activity.
     */
    public IlvActivityRenderer createActivityRenderer(IlvActivity activity) {
        // The model's child count is preferred when a chart model is available.
        IlvGanttModel ganttModel = getGanttModel();
        int childCount = 0;
        if(ganttModel == null){
            childCount = activity.getChildCount();
        } else {
            childCount = ganttModel.getChildActivityCount(activity);
        }
        // Order matters: an activity with children gets the parent renderer even when its start
        // equals its end. Only a childless activity with equal start and end times is a milestone.
        if (childCount > 0)
            return getParentActivityRenderer();
        else if (activity.getStartTime().equals(activity.getEndTime()))
            return getMilestoneRenderer();
        return getLeafActivityRenderer();
    }

    /**
     * @see #setParentActivityRenderer
     */
    public IlvActivityRenderer getParentActivityRenderer() {
        return parentActivityRenderer;
    }

    /**
     * Sets the activity renderer used to draw parent activity in the chart.
     * @param renderer the new activity renderer
     * @see #createActivityRenderer
     */
    public void setParentActivityRenderer(IlvActivityRenderer renderer) {
        // The constructor sets all three renderers and the setters reject null, so the getters
        // never return null.
        if (renderer == null)
        	throw new IllegalArgumentException("Activity renderer can not be null");
        parentActivityRenderer = renderer;
    }

    /**
     * @see #setLeafActivityRenderer
     */
    public IlvActivityRenderer getLeafActivityRenderer() {
        return leafActivityRenderer;
    }

    /**
     * Sets the activity renderer used to draw leaf activity in the chart.
     * @param renderer the new activity renderer
     * @see #createActivityRenderer
     */
    public void setLeafActivityRenderer(IlvActivityRenderer renderer) {
        if (renderer == null)
        	throw new IllegalArgumentException("Activity renderer can not be null");
        leafActivityRenderer = renderer;
    }
    
    /**
     * @see #setMilestoneRenderer
     */
    public IlvActivityRenderer getMilestoneRenderer() {
        return milestoneRenderer;
    }
    
    /**
     * Sets the activity renderer used to draw milestone activity in the chart.
     * @param renderer the new activity renderer
     * @see #createActivityRenderer
     */
    public void setMilestoneRenderer(IlvActivityRenderer renderer) {
        if (renderer == null)
        	throw new IllegalArgumentException("Activity renderer can not be null");
        milestoneRenderer = renderer;
    }
}
