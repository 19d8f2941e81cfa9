/*
 * Carries a vertical scroll value as an int together with the vertically scrollable object that is
 * its source, which getVerticalScrollable returns through a cast.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvVerticalScrollable;

import java.util.EventObject;

public class VerticalScrollEvent
    extends EventObject
{

    /**
     * Package-private rather than private, so other classes in this package can read or write it
     * directly.
     */
    int value;
    
    public VerticalScrollEvent(IlvVerticalScrollable verticalScrollable, int value)
    {
        super(verticalScrollable);
        this.value = value;
    }
    
    public IlvVerticalScrollable getVerticalScrollable()
    {
        return (IlvVerticalScrollable)getSource();
    }
    
    public int getValue()
    {
        return value;
    }
}
