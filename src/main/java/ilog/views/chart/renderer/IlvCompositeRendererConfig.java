/*
 * Wraps a composite renderer and offers hooks for data set additions, removals and wholesale
 * replacement. Every hook is empty here, so nothing is moved between children, and childIterator
 * hands out the renderer's own child iterator.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvDataSet;

import java.util.ListIterator;

/**
 * Decides how the children of a composite renderer show their data sets. This one leaves each
 * child with its own data set.
 */
class IlvCompositeRendererConfig {
    /** The configured renderer. */
    IlvCompositeChartRenderer renderer;

    IlvCompositeRendererConfig(IlvCompositeChartRenderer renderer) {
        this.renderer = renderer;
    }

    IlvCompositeChartRenderer getCompositeRenderer() {
        return renderer;
    }

    /**
     * Returns the children in the order they are drawn.
     */
    ListIterator childIterator() {
        return renderer.getChildIterator();
    }

    /**
     * Does nothing, so a data set added to the composite is not passed on to any other child.
     */
    void onDataSetAdded(IlvDataSet dataSet) {
    }

    void onDataSetRemoved(IlvDataSet dataSet) {
    }

    /**
     * Called when the data sets were all replaced.
     */
    void refresh() {
    }
}
