package ilog.views.chart.event;

import java.util.EventListener;

/**
 * Receives the changes of the points of a data set.
 */
public interface DataSetListener extends EventListener {
    void dataSetContentsChanged(DataSetContentsEvent event);
}
