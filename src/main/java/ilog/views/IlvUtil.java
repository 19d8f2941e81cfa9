/*
 * Holds static helpers for the library's version numbers, image loading, angle conversion and
 * point bounding boxes, none of which keep state.
 */
package ilog.views;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Static helpers.
 */
public final class IlvUtil
{
    private IlvUtil()
    {
    }

    /**
     * Returns the major version number of the library.
     */
    public static int GetVersion()
    {
        return 8;
    }

    /**
     * Returns the minor version number of the library.
     */
    public static int GetMinorVersion()
    {
        return 0;
    }

    /**
     * Loads an image resource, named relative to the package of
     * <code>c</code>.
     *
     * @throws IOException if the resource is missing or cannot be read
     */
    public static Image GetImageFromFile(Class c, String name)
        throws IOException
    {
        URL url = c.getResource(name);
        // Class.getResource returns null when no resource matches the name, so a missing image
        // becomes an IOException here instead of a later null pointer.
        if (url == null)
            throw new IOException("image not found: " + name);
        Image image = ImageIO.read(url);
        // ImageIO.read returns null when no installed reader recognises the data, which is
        // reported as an unknown format.
        if (image == null)
            throw new IOException("unknown image format: " + name);
        return image;
    }

    public static double degreesToRadians(double degrees)
    {
        return Math.toRadians(degrees);
    }

    public static double radiansToDegrees(double radians)
    {
        return Math.toDegrees(radians);
    }

    /**
     * Sets <code>r</code> to the bounding box of the first <code>n</code>
     * points.
     */
    public static void BoundingBox(IlvRect r, IlvPoint[] points, int n)
    {
        // With no points the rectangle is set empty at the origin; n must not exceed
        // points.length, and n greater than 0 needs points[0].
        if (n == 0) {
            r.reshape(0, 0, 0, 0);
            return;
        }
        // Seeding both extremes with the first point makes the loop start at index 1 and keeps a
        // single point a zero-size box.
        float minx = points[0].x, miny = points[0].y;
        float maxx = minx, maxy = miny;
        for (int i = 1; i < n; i++) {
            minx = Math.min(minx, points[i].x);
            miny = Math.min(miny, points[i].y);
            maxx = Math.max(maxx, points[i].x);
            maxy = Math.max(maxy, points[i].y);
        }
        // For points (1,5), (4,2), (3,7) this gives x 1, y 2, width 3, height 5.
        r.reshape(minx, miny, maxx - minx, maxy - miny);
    }
}
