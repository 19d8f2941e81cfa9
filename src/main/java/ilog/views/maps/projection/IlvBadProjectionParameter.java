/*
 * Signals a bad projection parameter. IlvEllipsoid.createFromParameters throws it for an unknown
 * name, a non-numeric value or an out-of-range axis.
 */
package ilog.views.maps.projection;

/**
 * Thrown when a projection parameter is malformed or out of range.
 */
public class IlvBadProjectionParameter extends IlvProjectionException {
    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvBadProjectionParameter(String message) {
        super(message);
    }
}
