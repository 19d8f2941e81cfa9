package ilog.views.gantt;

/**
 * A node of a Gantt model tree: an activity or a resource.
 */
public interface IlvHierarchyNode
{
    /**
     * Returns the model that contains this node, or <code>null</code>.
     */
    IlvGanttModel getGanttModel();

    /**
     * Returns the number of children.
     */
    int getChildCount();
}
