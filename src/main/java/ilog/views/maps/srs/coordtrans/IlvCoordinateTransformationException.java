/*
 * Exception that transform throws when a projection step fails, carrying only the message of the
 * original error.
 */
package ilog.views.maps.srs.coordtrans;

import ilog.views.maps.projection.IlvProjectionException;

/**
 * Thrown when a coordinate transformation fails.
 */
public class IlvCoordinateTransformationException extends IlvProjectionException {
    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvCoordinateTransformationException(String message) {
        // Only the message is passed on, because this class has no constructor that takes a cause.
        super(message);
    }
}
