package ilog.views.maps;

import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;

/**
 * Reads the map features of a source one after the other.
 */
public interface IlvMapFeatureIterator {

    /**
     * Returns the next feature, or <code>null</code> when there are no more. A reader may
     * return the same feature object, filled anew, each time.
     */
    IlvMapFeature getNextFeature() throws IOException;

    /**
     * Returns the projection of the source, or <code>null</code> if it has none.
     */
    IlvProjection getProjection();

    /**
     * Returns the coordinate system of the source, or <code>null</code> if it has none.
     */
    IlvCoordinateSystem getCoordinateSystem();

    /**
     * Returns whether the coordinates of the source are geographic or projected ones.
     */
    boolean isGeoreferenced();

    /**
     * Returns the upper left corner of the area of the source.
     */
    IlvCoordinate getUpperLeftCorner();

    /**
     * Returns the lower right corner of the area of the source.
     */
    IlvCoordinate getLowerRightCorner();

    /**
     * Returns the renderer suited to the features of the source.
     */
    IlvFeatureRenderer getDefaultFeatureRenderer();

    /**
     * Releases the resources of the iterator.
     */
    void dispose();
}
