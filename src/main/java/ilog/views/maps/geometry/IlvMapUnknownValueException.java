/*
 * Checked exception carrying only a message, reporting a raster location that has no value.
 */
package ilog.views.maps.geometry;

/**
 * Thrown when a raster has no value at a location.
 */
public class IlvMapUnknownValueException extends Exception
{
    public IlvMapUnknownValueException(String message)
    {
        super(message);
    }
}
