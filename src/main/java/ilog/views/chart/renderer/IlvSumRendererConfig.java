/*
 * Gives each data set of a composite renderer a running total, so that each child renderer after
 * the first draws cumulative values. rebuildSumDataSets does the main work. It clears the first
 * data set's virtual data set. It then pairs the first two data sets in one sum and chains each
 * later data set onto the sum before it. Additions, removals and refresh all end in a full
 * rebuild. clearSumDataSets removes the sums again.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvDataSet;

import java.util.ListIterator;

/**
 * The configuration class for sum renderers.
 */
class IlvSumRendererConfig extends IlvCompositeRendererConfig {
    IlvSumRendererConfig(IlvCompositeChartRenderer chartRenderer) {
        super(chartRenderer);
    }

    ListIterator childIterator() {
        return getCompositeRenderer().getChildIterator();
    }

    /**
     * When the added set is the last of three or more, it is first chained onto the previous set's
     * virtual data set. For example, with four sets, set 3 gets a sum of set 2's virtual set and
     * set 3. The rebuild that follows then replaces every sum anyway.
     */
    void onDataSetAdded(IlvDataSet dataSet) {
        IlvCompositeChartRenderer chartRenderer = renderer;
        int nDataSets = chartRenderer.getDataSource().getDataSetCount();
        if (nDataSets > 2) {
            int dataSetIndex = chartRenderer.getDataSetIndex(dataSet);
            if (dataSetIndex == nDataSets - 1) {
                IlvDataSet[] dataSets =
                        chartRenderer.getDataSource().getDataSets();
                IlvDataSet ds1 = dataSets[nDataSets-2]; // previous dataSet

                IlvVirtualDataSet vds =
                        IlvSingleChartRenderer.getVirtualDataSet(chartRenderer.getChild(ds1),
                                ds1);
                // vds should be a sumDataSet
                if (vds != null) {
                    // add a new sum data set to the last dataset.
                    IlvSumDataSet newDataSet = new IlvSumDataSet(vds, dataSets[nDataSets-1]);
                    IlvSingleChartRenderer.setVirtualDataSet(chartRenderer.getChild(dataSets[nDataSets-1]),
                                dataSets[nDataSets-1],
                                newDataSet);
                }
            }
        }
        rebuildSumDataSets();
    }

    void onDataSetRemoved(IlvDataSet dataSet) {
        rebuildSumDataSets();
    }

    void rebuildSumDataSets () {
        IlvCompositeChartRenderer chartRenderer = renderer;
        int nDataSets = chartRenderer.getDataSource().getDataSetCount();
        // With no data sets there is nothing to chain, and dataSets[0] below would not exist.
        if (nDataSets == 0) {
            return;
        }
        IlvDataSet[] dataSets = chartRenderer.getDataSource().getDataSets();
        //set first dataSet
        IlvSingleChartRenderer.setVirtualDataSet(chartRenderer.getChild(dataSets[0]),
                dataSets[0], null);
        IlvSumDataSet currentSumDataSet = null;
        // then an IlvSumDataSet for all following datasets.
        for (int i = 1; i < nDataSets; i++) {
            // Example with sets A, B, C: B gets sum(A, B) and C gets sum(sum(A, B), C), so each
            // sum includes all earlier sets.
            if (i == 1) {
                // the first IlvSumDataSet uses the first 2 data sets
                currentSumDataSet =
                        createSumDataSet(dataSets[0], dataSets[1]);
            } else {
                currentSumDataSet =
                        createSumDataSet(currentSumDataSet, dataSets[i]);
            }
            IlvSingleChartRenderer.setVirtualDataSet(chartRenderer.getChild(dataSets[i]),
                            dataSets[i], currentSumDataSet);
        }
    }

    void refresh() {
        rebuildSumDataSets();
    }

    void clearSumDataSets() {
        IlvCompositeChartRenderer chartRenderer = renderer;
        IlvDataSet[] dataSets =
                chartRenderer.getDataSource().getDataSets();
        // Starts at 1 and leaves the first set's virtual data set as it is.
        for (int i = 1; i < dataSets.length; i++) {
            IlvSingleChartRenderer.setVirtualDataSet(chartRenderer.getChild(dataSets[i]),
                    dataSets[i], null);
        }
    }

    /**
     * rebuildSumDataSets uses this overridable factory for every link of the chain, while
     * onDataSetAdded builds its IlvSumDataSet directly.
     */
    protected IlvSumDataSet createSumDataSet(IlvDataSet ds1, IlvDataSet ds2) {
        return new IlvSumDataSet(ds1, ds2);
    }
}
