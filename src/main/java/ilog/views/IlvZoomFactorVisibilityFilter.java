/*
 * Decides whether a manager layer is drawn in a view by comparing the view's zoom factor with
 * optional lower and upper limits, both inclusive. The limits can be changed through setters, and
 * they are read and written under the keys minZoom and maxZoom.
 */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Shows a layer only while the zoom factor of the view lies between a minimum and a maximum.
 * The zoom factor is the square root of the absolute determinant of the view transformer. A
 * limit of -1 means no limit.
 */
public class IlvZoomFactorVisibilityFilter extends IlvLayerVisibilityFilter {

    private double minZoomFactor;
    private double maxZoomFactor;

    public IlvZoomFactorVisibilityFilter(double minZoomFactor, double maxZoomFactor) {
        this.minZoomFactor = minZoomFactor;
        this.maxZoomFactor = maxZoomFactor;
    }

    /**
     * Reads the same two keys that write stores, so a written filter can be recreated from a
     * stream.
     */
    public IlvZoomFactorVisibilityFilter(IlvInputStream stream) throws IlvReadFileException {
        minZoomFactor = stream.readDouble("minZoom");
        maxZoomFactor = stream.readDouble("maxZoom");
    }

    public double getMinZoomFactor() {
        return minZoomFactor;
    }

    public void setMinZoomFactor(double zoom) {
        minZoomFactor = zoom;
    }

    public double getMaxZoomFactor() {
        return maxZoomFactor;
    }

    public void setMaxZoomFactor(double zoom) {
        maxZoomFactor = zoom;
    }

    @Override
    public boolean isVisible(IlvManagerLayer layer, IlvManagerView view) {
        IlvTransformer t = view.getTransformer();
        // A view with no transformer counts as zoom 1. Scaling by 2 on both axes gives a
        // determinant of 4 and a zoom of 2; the absolute value keeps mirrored views from producing
        // a NaN square root.
        double zoom = t == null ? 1 : Math.sqrt(Math.abs(t.getDeterminant()));
        // The minimum is inclusive: with a minimum of 2, a zoom of exactly 2 passes this test.
        if (minZoomFactor != -1 && zoom < minZoomFactor) {
            return false;
        }
        // The maximum is inclusive too, and -1 removes the upper limit.
        return maxZoomFactor == -1 || zoom <= maxZoomFactor;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void write(IlvOutputStream stream) throws IOException {
        // The superclass writes its own data first; this filter's two values follow.
        super.write(stream);
        stream.write("minZoom", minZoomFactor);
        stream.write("maxZoom", maxZoomFactor);
    }
}
