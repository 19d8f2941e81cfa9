/*
 * An IOException subtype, so readers report a malformed file through their existing IOException
 * handling.
 */
package ilog.views.maps.format;

import java.io.IOException;

/**
 * Thrown by the map readers when a file does not follow its format.
 */
public class IlvMapFormatException extends IOException {

    public IlvMapFormatException(String message) {
        super(message);
    }
}
