package ilog.views.maps.graphic;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Draws a decoration along a path, such as symbols repeated on a line.
 * A decoration that implements <code>IlvPersistentObject</code> is saved
 * with the line rendering style that holds it.
 */
public interface IlvPathDecoration
{
    /**
     * Draws the decoration along <code>path</code>, given in view
     * coordinates; the paint of <code>g</code> is the stroke paint of the
     * path.
     */
    void draw(Graphics2D g, Shape path);
}
