package ilog.views.gantt;

/**
 * Creates the activities that interactive tools add to a model.
 */
public interface IlvActivityFactory
{
    /**
     * Creates an activity over the given time interval.
     */
    IlvActivity createActivity(IlvTimeInterval timeInterval);
}
