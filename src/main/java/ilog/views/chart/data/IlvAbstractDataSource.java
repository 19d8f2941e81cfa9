/*
 * Keeps an ordered list of data sets and reports changes to ListDataListeners in Swing's
 * list-event form. Changes go through the inner DataSetList or initDataSets, and each change fires
 * one event after the list is updated. Read accessors return copies or look-ups of the inner
 * ArrayList.
 */
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Base of the data sources: an ordered list of data sets. Listeners hear of every data set added
 * (intervalAdded), removed (intervalRemoved) or of a new list (contentsChanged).
 */
public abstract class IlvAbstractDataSource {
    /**
     * The data sets of this source.
     */
    protected DataSetList dataSetList = new DataSetList();

    private EventListenerList listeners = new EventListenerList();

    public int getDataSetCount() {
        return dataSetList.sets.size();
    }

    public IlvDataSet getDataSet(int idx) {
        return (IlvDataSet) dataSetList.sets.get(idx);
    }

    /**
     * Returns the position of the data set in this source, or -1.
     */
    public int getDataSetIndex(IlvDataSet dataSet) {
        // The search uses equals; -1 means the set is absent.
        return dataSetList.sets.indexOf(dataSet);
    }

    public IlvDataSet[] getDataSets() {
        return (IlvDataSet[]) dataSetList.sets.toArray(new IlvDataSet[0]);
    }

    public Iterator getDataSetIterator() {
        // A copy is iterated, so adding or removing data sets meanwhile does not break the
        // iteration.
        return new ArrayList(dataSetList.sets).iterator();
    }

    /**
     * Replaces the data sets.
     */
    public void setDataSets(IlvDataSet[] dataSets) {
        initDataSets(dataSets);
    }

    /**
     * Replaces all data sets with <code>dataSets</code> (none if <code>null</code>).
     */
    protected void initDataSets(IlvDataSet[] dataSets) {
        // The old sets are dropped without removal events; a single contentsChanged event replaces
        // them.
        dataSetList.sets.clear();
        if (dataSets != null) {
            dataSetList.sets.addAll(Arrays.asList(dataSets));
        }
        // With no data sets the interval is 0 to -1.
        fire(ListDataEvent.CONTENTS_CHANGED, 0, dataSetList.sets.size() - 1);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(ListDataListener.class, l);
    }

    /**
     * One event object is shared by all listeners, and its type chooses which listener method is
     * called.
     */
    private void fire(int type, int index0, int index1) {
        ListDataListener[] ls = listeners.getListeners(ListDataListener.class);
        ListDataEvent e = new ListDataEvent(this, type, index0, index1);
        for (int i = 0; i < ls.length; i++) {
            switch (type) {
            case ListDataEvent.INTERVAL_ADDED:
                ls[i].intervalAdded(e);
                break;
            case ListDataEvent.INTERVAL_REMOVED:
                ls[i].intervalRemoved(e);
                break;
            // CONTENTS_CHANGED and any other type end up in contentsChanged.
            default:
                ls[i].contentsChanged(e);
            }
        }
    }

    /**
     * The list of data sets of a source; changes are told to the source's listeners.
     */
    protected class DataSetList {
        /**
         * The enclosing source reads this list directly to answer its queries.
         */
        private ArrayList sets = new ArrayList();

        public void addDataSet(int idx, IlvDataSet dataSet) {
            // The index must be between 0 and the current size, or ArrayList throws before any
            // event is fired.
            sets.add(idx, dataSet);
            fire(ListDataEvent.INTERVAL_ADDED, idx, idx);
        }

        /**
         * Removes the data set; does nothing if it is <code>null</code> or not in the list.
         */
        public void removeDataSet(IlvDataSet dataSet) {
            int idx = sets.indexOf(dataSet);
            if (idx != -1) {
                sets.remove(idx);
                // The event carries the index the set had before it was removed.
                fire(ListDataEvent.INTERVAL_REMOVED, idx, idx);
            }
        }
    }
}
