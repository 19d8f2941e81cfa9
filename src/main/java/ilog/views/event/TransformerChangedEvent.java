/*
 * Carries the view as source plus the transformer before and after the change, so a listener sees
 * both without asking the view.
 */
package ilog.views.event;

import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;

import java.util.EventObject;

/**
 * Sent by a view when its transformer changes.
 */
public class TransformerChangedEvent extends EventObject {

    private final IlvTransformer oldValue;
    private final IlvTransformer newValue;

    /**
     * Both transformers are stored as given, and the view becomes the source.
     */
    public TransformerChangedEvent(IlvManagerView view, IlvTransformer oldValue, IlvTransformer newValue) {
        super(view);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public IlvTransformer getOldValue() {
        return oldValue;
    }

    public IlvTransformer getNewValue() {
        return newValue;
    }
}
