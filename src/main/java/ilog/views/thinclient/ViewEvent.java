/*
 * Event whose only content is the view it comes from. It is used for both capability and image
 * notifications.
 */
package ilog.views.thinclient;

import java.util.EventObject;

/**
 * The event sent to view listeners when the capabilities or an image of a view are loaded.
 * @see ViewListener
 */
public class ViewEvent
    extends EventObject
{
    /**
     * Creates an event whose source is the given view.
     */
    public ViewEvent(IlvView view) {
        super(view);
    }
}
