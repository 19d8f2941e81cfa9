/*
 * Pairs the manager, as source, with the view that was added or removed and an int saying which.
 * The type is stored as given and is not checked against the two constants.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;

import java.util.EventObject;

/**
 * Sent by a manager when a view is added to it or removed from it.
 */
public class ManagerViewsChangedEvent extends EventObject {

    /** A view was added. */
    public static final int ADDED = 1;
    /** A view was removed. */
    public static final int REMOVED = 2;

    private final IlvManagerView view;
    /**
     * Holds 1 for ADDED or 2 for REMOVED; compare it with the constants.
     */
    private final int type;

    public ManagerViewsChangedEvent(IlvManager manager, IlvManagerView view, int type) {
        super(manager);
        this.view = view;
        this.type = type;
    }

    public IlvManagerView getManagerView() {
        return view;
    }

    /**
     * Returns {@link #ADDED} or {@link #REMOVED}.
     */
    public int getType() {
        return type;
    }
}
