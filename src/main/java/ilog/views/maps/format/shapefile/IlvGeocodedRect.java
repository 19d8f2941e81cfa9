/*
 * Holds a shapefile bounding rectangle as a double-precision Java rectangle whose frame is set
 * from any two opposite corners, given in either order.
 */
package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle in the coordinates of a shapefile.
 */
public class IlvGeocodedRect extends Rectangle2D.Double {

    /**
     * Sets the rectangle to the one whose opposite corners are <code>c1</code> and
     * <code>c2</code>.
     */
    public void setCoordinates(IlvCoordinate c1, IlvCoordinate c2) {
        // setFrameFromDiagonal orders the corners itself, so (5,1) and (2,4) give x 2, y 1, width
        // 3 and height 3.
        setFrameFromDiagonal(c1.x, c1.y, c2.x, c2.y);
    }
}
