/*
 * Exception for a projection that lacks a requested feature, such as an inverse or support for a
 * non-spherical ellipsoid.
 */
package ilog.views.maps.projection;

/**
 * Thrown when a projection does not support the requested feature, such as
 * the inverse or a non spherical ellipsoid.
 */
public class IlvUnsupportedProjectionFeature extends IlvProjectionException {
    /**
     * Creates an exception with no message.
     */
    public IlvUnsupportedProjectionFeature() {
        // Passes a fixed text so that getMessage never returns null for this exception.
        super("unsupported projection feature");
    }

    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvUnsupportedProjectionFeature(String message) {
        super(message);
    }
}
