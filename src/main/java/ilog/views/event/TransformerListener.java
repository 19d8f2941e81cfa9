/*
 * One callback per transformer change, with the old and new values carried on the event.
 */
package ilog.views.event;

import java.util.EventListener;

/**
 * Listens to the transformer changes of a view.
 */
public interface TransformerListener extends EventListener {

    void transformerChanged(TransformerChangedEvent event);
}
