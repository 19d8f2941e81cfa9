package ilog.views.gantt.swing;

import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.io.Serializable;
import java.util.Iterator;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>IlvAbstractBoundedRangeModel</code> can be used to create other
 * implementations of the <code>BoundedRangeModel</code>.
 *
 */
public abstract class IlvAbstractBoundedRangeModel
implements BoundedRangeModel, Serializable {
    /**
     * One event, with this model as source, is reused for every notification. It carries no state,
     * so listeners must read the new values back from the model.
     */
    private ChangeEvent changeEvent = new ChangeEvent(this);
    private IlvEventListenerCollection listeners =
            new IlvEventListenerList();

    /**
     * Adds a ChangeListener to the model's listener list.
     *
     * @param listener The ChangeListener to add to the model
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Removes a ChangeListener from the model's listener list.
     *
     * @param listener The ChangeListener to remove from the model
     */
    public void removeChangeListener(ChangeListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Calls stateChanged() method for each listener
     */
    protected void fireStateChanged() {
        // Nothing in this class calls this method. Subclasses must call it after they change
        // value, extent, bounds or the adjusting flag, or listeners are not told.
        for(Iterator i=listeners.getListeners(); i.hasNext();) {
            ((ChangeListener)i.next()).stateChanged(changeEvent);
        }
    }

    /**
     * Returns the value of the model.
     *
     * @return the value of the model
     */
    public abstract int getValue();

    /**
     * Returns the extent of the model.
     *
     * @return the extent of the model
     */
    public abstract int getExtent();

    /**
     * Returns the minimum value supported by the model.
     *
     * @return the minimum value supported by the model
     */
    public abstract int getMinimum();

    /**
     * Returns the maximum value supported by the model.
     *
     * @return the maximum value supported by the model
     */
    public abstract int getMaximum();

    /**
     * Returns true if the value is in the process of changing.
     *
     * @return true if the value is in the process of changing
     */
    public abstract boolean getValueIsAdjusting();

    /**
     * Reads through the abstract getters, so the output shows the subclass state, for example
     * "...[value=0, extent=10, min=0, max=100, adj=false]".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());

        sb.append("[value=");
        sb.append(getValue());
        sb.append(", extent=");
        sb.append(getExtent());
        sb.append(", min=");
        sb.append(getMinimum());
        sb.append(", max=");
        sb.append(getMaximum());
        sb.append(", adj=");
        sb.append(getValueIsAdjusting());
        sb.append("]");
        return sb.toString();
    }
}
