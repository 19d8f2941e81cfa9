package ilog.views.maps;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvZoomFactorVisibilityFilter;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A visibility filter that defines visibility constraints on the scale of a
 * layer.
 * <p>
 * In <code>IlvScaleVisibilityFilter</code>, the visibility constraints are
 * defined in terms of a minimum and maximum scale and a unit. When no unit
 * converter is given, the linear unit is used.
 * <p>
 * Setting a scale to -1 means that there is no limit on that side.
 * </p>
 * <h3> I/O Format Information</h3> The binary format for an
 * IlvScaleVisibilityFilter extends the format of its superclass. In addition
 * to these fields, it uses the following fields:
 * <ul>
 * <li><code>managerUnit</code>: The unit converter of the scales (optional)
 * <li><code>linearUnit</code>: The linear unit of the scales (optional)
 * <li><code>minScale</code>: The minimum scale (read only)
 * <li><code>maxScale</code>: The maximum scale (read only)
 * </ul>
 */

public class IlvScaleVisibilityFilter extends IlvZoomFactorVisibilityFilter {
    /**
     * Each constructor sets only one of these two. When both are present, for instance after
     * reading a stream, unitConverter takes precedence in every conversion.
     */
    private IlvUnitConverter unitConverter = null;
    private IlvLinearUnit linearUnit = null;

    /**
     * Constructor for an <code>IlvScaleVisibilityFilter</code>.
     * 
     * @param minScale The minimum scale where the layer is visible.
     * @param maxScale The maximum scale where the layer is visible (-1 for no
     *            upper limit).
     * @param unitConverter The unit converter between the scale unit and the
     *            manager's unit.
     */
    public IlvScaleVisibilityFilter(float minScale,
            float maxScale,
            IlvUnitConverter unitConverter) {
        // -1 passes through unchanged as an unlimited zoom factor. Other scales become zoom
        // factors using the pixel size at construction time. Later changes to the screen size do
        // not update them, but they do change what the scale getters return.
        super((minScale != -1 ? IlvScaleController.GetZoomFactor(minScale,
                unitConverter) : -1.0),
                maxScale != -1 ? IlvScaleController.GetZoomFactor(maxScale,
                        unitConverter) : -1.0);
        this.unitConverter = unitConverter;
    }

    /**
     * Constructor for an <code>IlvScaleVisibilityFilter</code>.
     * 
     * @param minScale The minimum scale where the layer is visible.
     * @param maxScale The maximum scale where the layer is visible (-1 for no
     *            upper limit).
     * @param linearUnit The linear unit.
     */
    public IlvScaleVisibilityFilter(float minScale,
            float maxScale,
            IlvLinearUnit linearUnit) {
        super((minScale != -1 ? IlvScaleController.GetZoomFactor(minScale,
                linearUnit) : -1.0),
                maxScale != -1 ? IlvScaleController.GetZoomFactor(maxScale,
                        linearUnit) : -1.0);
        this.linearUnit = linearUnit;
    }

    /**
     * Constructs an <code>IlvScaleVisibilityFilter</code> with the data from
     * the description.
     * 
     * @param in The input stream from which the object description is read.
     * @exception IlvReadFileException An exception occurred while reading the
     *                object.
     */
    public IlvScaleVisibilityFilter(IlvInputStream in)
            throws IlvReadFileException {
        // The superclass reads the zoom factors. The units are read next, because setMinScale and
        // setMaxScale need them to convert the optional scales. If either scale is missing,
        // neither is applied and the superclass values remain. A unit that fails to read becomes
        // null.
        super(in);
        float minScale = Float.NaN;
        float maxScale = Float.NaN;
        boolean minAndMaxScalesFound = false;
        try {
            minScale = in.readFloat("minScale");
            maxScale = in.readFloat("maxScale");
            minAndMaxScalesFound = true;
        } catch (IlvFieldNotFoundException ignore) {
        }

        try {
            unitConverter =
                    (IlvUnitConverter) in.readPersistentObject("managerUnit");
        } catch (Exception ignore) {
            unitConverter = null;
        }

        try {
            linearUnit =
                    (IlvLinearUnit) in.readPersistentObject("linearUnit");
        } catch (Exception ignore) {
            linearUnit = null;
        }

        if (minAndMaxScalesFound) {
            setMaxScale(maxScale);
            setMinScale(minScale);
        }
    }

    /**
     * Computes and returns <code>true</code> if the layer is visible or in the
     * visible range.
     * 
     * @param layer The layer to test.
     * @param view The view into which the layer appears.
     * @return <code>true</code> if the layer is visible.
     */
    @Override
    public boolean isVisible(IlvManagerLayer layer, IlvManagerView view) {
        return super.isVisible(layer, view);
    }

    /**
     * Writes a description of an IlvScaleVisibilityFilter object.
     * 
     * @param out The output stream that stores the object description.
     * @exception IOException Output error.
     */
    @Override
    public void write(IlvOutputStream out)
            throws java.io.IOException {
        // The scales are not written themselves; they persist through the superclass zoom factors,
        // which is why minScale and maxScale are only read.
        super.write(out);
        if (unitConverter != null) {
            out.write("managerUnit", unitConverter);
        }
        if (linearUnit != null) {
            out.write("linearUnit", linearUnit);
        }
    }

    /**
     * Returns the minimum scale for visibility.
     * 
     * @return the minimum scale for visibility.
     */
    public float getMinScale() {
        // -1 means no lower limit and is returned as is. Other values are converted back with the
        // current pixel size.
        if (getMinZoomFactor() == -1) {
            return -1;
        } else if (unitConverter != null) {
            return convertZoomToScale((float) getMinZoomFactor(), unitConverter);
        } else {
            return convertZoomToScale((float) getMinZoomFactor(), linearUnit);
        }
    }

    /**
     * Set the minimum scale for visibility.
     * 
     * @param minScale The minimum scale for visibility.
     */
    public void setMinScale(float minScale) {
        // -1 removes the lower limit.
        if (minScale == -1) {
            setMinZoomFactor(-1.0);
        } else {
            if (unitConverter != null) {
                setMinZoomFactor(IlvScaleController.GetZoomFactor(minScale,
                        unitConverter));
            } else {
                setMinZoomFactor(IlvScaleController.GetZoomFactor(minScale,
                        linearUnit));
            }
        }
    }

    /**
     * Returns the maximum scale for visibility.
     * 
     * @return The maximum scale for visibility.
     */
    public float getMaxScale() {
        // -1 means no upper limit and is returned as is.
        if (getMaxZoomFactor() == -1) {
            return -1;
        } else if (unitConverter != null) {
            return convertZoomToScale((float) getMaxZoomFactor(), unitConverter);
        } else {
            return convertZoomToScale((float) getMaxZoomFactor(), linearUnit);
        }
    }

    /**
     * Set the maximum scale for visibility.
     * 
     * @param maxScale The maximum scale for visibility.
     */
    public void setMaxScale(float maxScale) {
        // -1 removes the upper limit.
        if (maxScale == -1) {
            setMaxZoomFactor(-1.0);
        } else {
            if (unitConverter != null) {
                setMaxZoomFactor(IlvScaleController.GetZoomFactor(maxScale,
                        unitConverter));
            } else {
                setMaxZoomFactor(IlvScaleController.GetZoomFactor(maxScale,
                        linearUnit));
            }
        }
    }

    /**
     * Returns the unit converter associated with the scales.
     * 
     * @return the unit converter associated with the scales.
     */
    public IlvUnitConverter getUnitConverter() {
        return unitConverter;
    }

    /**
     * Reverses GetZoomFactor: 3779.5 * 0.2646 / 1000 is about 1.0, before fromMeters.
     */
    private static float convertZoomToScale(float zoom, IlvUnitConverter unit) {
        double mm =
                unit.fromMeters(IlvScaleController.GetScreenPixelSizeMM()
                        * zoom / 1000);
        return (float) mm;
    }

    private static float convertZoomToScale(float zoom, IlvLinearUnit unit) {
        double mm =
                unit.fromMeters(IlvScaleController.GetScreenPixelSizeMM()
                        * zoom / 1000);
        return (float) mm;
    }

}
