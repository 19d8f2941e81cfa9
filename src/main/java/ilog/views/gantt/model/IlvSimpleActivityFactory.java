package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvTimeInterval;

/**
 * A trivial factory that creates instances of <code>IlvSimpleActivity</code>
 * with the default ID and name.
 * <br>That is, the ID and name are the strings <code>"New Activity"</code>.
 * <br>The initial time interval is the <code>timeInterval</code>
 * parameter.
 *
 * @see IlvSimpleActivity
 */
public class IlvSimpleActivityFactory
    implements IlvActivityFactory {

    /**
     * Creates an instance of <code>IlvSimpleActivity</code>.
     *
     * @param timeInterval Initial time interval of the new activity.
     */
    public IlvActivity createActivity(IlvTimeInterval timeInterval) {
        // ID and name are the same fixed text, so repeated calls produce activities with equal
        // IDs. A null interval throws IllegalArgumentException from the constructor.
        return new IlvSimpleActivity("New Activity", "New Activity",
                                     timeInterval);
    }
}
