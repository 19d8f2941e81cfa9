/*
 * Event whose source is the view, carrying the interactor removed from it and the one set on it.
 * Either may be null, for example when a view gains its first interactor or loses its last.
 */
package ilog.views.thinclient;

import java.util.EventObject;

/**
 * The event sent to interactor listeners when the interactor of a view changes.
 * @see IlvView#setInteractor(IlvInteractor)
 */
public class InteractorChangedEvent
    extends EventObject
{
    /**
     * Neither field changes after construction.
     */
    private IlvInteractor oldValue;
    private IlvInteractor newValue;

    /**
     * Creates an event for a view whose interactor changes from <code>oldValue</code> to
     * <code>newValue</code>. Either may be null.
     */
    public InteractorChangedEvent(IlvView view, IlvInteractor oldValue, IlvInteractor newValue) {
        super(view);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the interactor that was removed from the view.
     */
    public IlvInteractor getOldValue() {
        return oldValue;
    }

    /**
     * Returns the interactor that was set on the view.
     */
    public IlvInteractor getNewValue() {
        return newValue;
    }
}
