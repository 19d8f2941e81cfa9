package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

/**
 * Translates a map feature into a graphic object.
 */
public interface IlvFeatureRenderer extends IlvPersistentObject {
    /**
     * Makes the graphic of <code>feature</code>, whose coordinates are
     * transformed by <code>transformation</code> (the y axis of the result
     * points down).
     */
    IlvGraphic makeGraphic(IlvMapFeature feature,
                           IlvCoordinateTransformation transformation)
        throws IlvMapRenderException, IlvCoordinateTransformationException;

    /**
     * Returns whether the renderer can be written to a stream.
     */
    boolean isPersistent();
}
