package ilog.views.thinclient;

import java.util.EventListener;

/**
 * A listener notified when a view has loaded its capabilities or a new image.
 * @see IlvView#addViewListener(ViewListener)
 */
public interface ViewListener
    extends EventListener
{
    /**
     * Called once the capabilities of the view are read from the server.
     */
    void capabilitiesLoaded(ViewEvent event);

    /**
     * Called once a new view image is loaded and displayed.
     */
    void imageLoaded(ViewEvent event);
}
