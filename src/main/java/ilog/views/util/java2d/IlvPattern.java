/*
 * Builds a tiled paint from an 8 by 8 hatch tile. The constructor draws the tile once from a hatch
 * type and two colors, hands it to TexturePaint with an anchor the size of the tile, and keeps the
 * three inputs for the getters. The tile is never redrawn, so the getters only report how it was
 * made.
 */
package ilog.views.util.java2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A paint that repeats a small hatch pattern drawn in a foreground color
 * over a background color.
 */
public class IlvPattern extends TexturePaint
{
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int CROSS = 2;
    public static final int DIAGONAL = 3;
    public static final int BACK_DIAGONAL = 4;
    public static final int DIAGONAL_CROSS = 5;

    /**
     * Side of the tile in pixels; the anchor rectangle uses the same value, so one tile pixel
     * covers one unit of user space.
     */
    private static final int SIZE = 8;

    private final int type;
    private final Color foreground;
    private final Color background;

    /**
     * Creates a pattern of one of the hatch types of this class.
     */
    public IlvPattern(int type, Color foreground, Color background)
    {
        super(createTile(type, foreground, background),
              new Rectangle(0, 0, SIZE, SIZE));
        this.type = type;
        this.foreground = foreground;
        this.background = background;
    }

    public int getType()
    {
        return type;
    }

    public Color getForeground()
    {
        return foreground;
    }

    public Color getBackground()
    {
        return background;
    }

    private static BufferedImage createTile(int type, Color fg, Color bg)
    {
        BufferedImage tile =
            new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tile.createGraphics();
        // A null background leaves the ARGB tile transparent, so only the lines are painted.
        if (bg != null) {
            g.setColor(bg);
            g.fillRect(0, 0, SIZE, SIZE);
        }
        // A null foreground draws the lines in black.
        g.setColor(fg != null ? fg : Color.black);
        // Each test draws one line. CROSS passes the first two tests and DIAGONAL_CROSS the last
        // two. A type outside 0 to 5 passes none and gives a tile with no lines.
        if (type == HORIZONTAL || type == CROSS)
            g.drawLine(0, SIZE / 2, SIZE, SIZE / 2);
        if (type == VERTICAL || type == CROSS)
            g.drawLine(SIZE / 2, 0, SIZE / 2, SIZE);
        // The diagonals end at SIZE - 1 so both end pixels stay inside the tile: one runs from (0,
        // 7) to (7, 0), the other from (0, 0) to (7, 7).
        if (type == DIAGONAL || type == DIAGONAL_CROSS)
            g.drawLine(0, SIZE - 1, SIZE - 1, 0);
        if (type == BACK_DIAGONAL || type == DIAGONAL_CROSS)
            g.drawLine(0, 0, SIZE - 1, SIZE - 1);
        g.dispose();
        return tile;
    }
}
