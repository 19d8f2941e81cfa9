/*
 * Mutable float rectangle whose public fields are stored exactly as given. Nothing checks their
 * sign, so a negative width or height is kept unchanged.
 */
package ilog.views.thinclient;

/**
 * A rectangle in model coordinates, with float precision.
 */
public class IlvRect
{
    /**
     * The x coordinate of the origin of the rectangle.
     */
    public float x;

    /**
     * The y coordinate of the origin of the rectangle.
     */
    public float y;

    /**
     * The width of the rectangle.
     */
    public float width;

    /**
     * The height of the rectangle.
     */
    public float height;

    /**
     * Creates a rectangle.
     */
    public IlvRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
