/*
 * Serves as the common checked exception of the projection package. Its two constructors only pass
 * an optional message on to Exception, so a single catch clause can take any of its subclasses.
 */
package ilog.views.maps.projection;

/**
 * The base class of the exceptions thrown by projections, coordinate systems
 * and transformations.
 */
public class IlvProjectionException extends Exception {
    /**
     * Creates an exception with no message.
     */
    public IlvProjectionException() {
        super();
    }

    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvProjectionException(String message) {
        super(message);
    }
}
