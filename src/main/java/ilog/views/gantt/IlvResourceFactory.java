package ilog.views.gantt;

/**
 * Creates the resources that interactive tools add to a model.
 */
public interface IlvResourceFactory
{
    /**
     * Creates a resource.
     */
    IlvResource createResource();
}
