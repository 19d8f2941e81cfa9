/*
 * Checked exception carrying only a message. It does not extend IlvProjectionException, so callers
 * must catch it separately.
 */
package ilog.views.maps.projection;

/**
 * Thrown when an ellipsoid or datum collection file cannot be parsed.
 */
public class IlvCollectionParseException extends Exception {
    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvCollectionParseException(String message) {
        super(message);
    }
}
