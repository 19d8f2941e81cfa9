/*
 * Carries one property change from an old to a new value. It is sent as a before-event, which
 * listeners may veto or whose new value they may replace, and as an after-event that only reports
 * the change.
 */
package ilog.views.gantt.util.event;

import java.util.EventObject;

/**
 * An event about the change of a property from an old to a new value. It is
 * sent twice: before the change, when a listener may veto it, and after.
 */
public class IlvPropertyEvent extends EventObject
{
    private final Object oldValue;
    /**
     * Not final, because setNewValue lets a listener replace the proposed new value.
     */
    private Object newValue;
    private final boolean aboutToChange;
    /**
     * Once set, it is never cleared.
     */
    private boolean vetoed;

    /**
     * @param aboutToChange <code>true</code> for the event sent before the
     *        change, <code>false</code> for the one sent after
     */
    public IlvPropertyEvent(Object source, Object oldValue, Object newValue,
                            boolean aboutToChange)
    {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.aboutToChange = aboutToChange;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    public void setNewValue(Object newValue)
    {
        this.newValue = newValue;
    }

    public boolean isAboutToChangeEvent()
    {
        return aboutToChange;
    }

    public boolean isChangedEvent()
    {
        return !aboutToChange;
    }

    /**
     * Vetoes the change; only an about-to-change event can be vetoed.
     */
    public void veto()
    {
        // Vetoing an after-event is silently ignored, so isVetoed stays false for it.
        if (aboutToChange)
            vetoed = true;
    }

    public boolean isVetoed()
    {
        return vetoed;
    }
}
