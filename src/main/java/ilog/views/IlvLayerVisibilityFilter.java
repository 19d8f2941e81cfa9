/*
 * Lets subclasses hide a layer in chosen views through isVisible; by default a filter is not saved
 * with its layer and writes no fields.
 */
package ilog.views;

import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * Decides whether a layer is shown in a view. A layer is shown when it is visible and all its
 * filters accept the view.
 */
public abstract class IlvLayerVisibilityFilter implements IlvPersistentObject, Serializable {

    /**
     * Returns whether <code>layer</code> is shown in <code>view</code>.
     */
    public abstract boolean isVisible(IlvManagerLayer layer, IlvManagerView view);

    /**
     * Returns whether the filter is saved with its layer.
     */
    public boolean isPersistent() {
        // Returning false keeps the filter out of saved files unless a subclass overrides this.
        return false;
    }

    /**
     * Writes the fields of the filter; the base class has none.
     */
    public void write(IlvOutputStream stream) throws IOException {
    }
}
