/*
 * Pairs an arbitrary source object with a boolean selection state fixed at construction.
 */
package ilog.views.gantt.event;

import java.util.EventObject;

public class SelectionEvent
    extends EventObject
{
    private boolean selected;
    
    public SelectionEvent(Object source, boolean selected)
    {
        super(source);
        this.selected = selected;
    }
    
    public boolean isObjectSelected()
    {
        return selected;
    }
}
