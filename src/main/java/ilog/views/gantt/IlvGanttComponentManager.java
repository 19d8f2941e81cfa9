package ilog.views.gantt;

/**
 * Encapsulates the components of a Gantt chart; see {@link IlvHierarchyChart#getComponentManager()}.
 */
public interface IlvGanttComponentManager {
}
