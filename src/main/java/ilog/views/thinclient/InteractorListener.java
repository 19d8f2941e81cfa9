package ilog.views.thinclient;

import java.util.EventListener;

/**
 * A listener notified when the interactor of a view changes.
 * @see IlvView#addInteractorListener(InteractorListener)
 */
public interface InteractorListener
    extends EventListener
{
    /**
     * Called when an interactor is set on the view.
     */
    void interactorChanged(InteractorChangedEvent event);
}
