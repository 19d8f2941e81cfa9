/*
 * A checked exception carrying only a message, raised when rendering fails.
 */
package ilog.views.maps;

/**
 * Thrown when a feature renderer cannot render a feature.
 */
public class IlvMapRenderException extends Exception {
    public IlvMapRenderException(String message) {
        super(message);
    }
}
