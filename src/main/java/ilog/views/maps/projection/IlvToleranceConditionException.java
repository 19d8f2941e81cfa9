/*
 * Exception for a coordinate outside a projection's domain or an iteration that fails to converge,
 * with a fixed default message when none is given.
 */
package ilog.views.maps.projection;

/**
 * Thrown when a coordinate is outside the domain of a projection, or when an
 * iteration does not converge.
 */
public class IlvToleranceConditionException extends IlvProjectionException {
    /**
     * Creates an exception with no message.
     */
    public IlvToleranceConditionException() {
        // Passes a fixed text so that getMessage never returns null for this exception.
        super("tolerance condition error");
    }

    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvToleranceConditionException(String message) {
        super(message);
    }
}
