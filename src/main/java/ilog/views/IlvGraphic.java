/*
 * Defines what every drawable object supplies: drawing, bounding box, copy and transform. Hit
 * tests, resizing and repainting are built on the bounding box, so a subclass that only gives an
 * exact box still gets working defaults. Hit tests receive the same point or rectangle in both
 * manager and view coordinates, and the defaults use only the view form. A graphic knows its bag,
 * the manager or set that holds it, and forwards reDraw there. Properties live in two lazily made
 * maps, and only the tooltip text goes to and from a stream.
 */
package ilog.views;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Base class of the graphic objects. A graphic draws itself under a transformer, gives its
 * bounding box in view coordinates, is hit-tested, moved and resized, holds properties, makes
 * its selection object, has a tooltip text and is persistent. A <code>null</code> transformer
 * stands for the identity.
 */
public abstract class IlvGraphic implements IlvPersistentObject, Serializable, Cloneable {

    /**
     * Transient, so a deserialized graphic has no bag until one adopts it again.
     */
    private transient IlvGraphicBag graphicBag;
    private String toolTipText;
    /**
     * Both maps stay null until the first property is set; the getters treat null as empty.
     */
    private HashMap<String, Object> properties;
    private HashMap<String, IlvNamedProperty> namedProperties;

    public IlvGraphic() {
    }

    /**
     * Copies the tooltip text and the properties of <code>source</code>; the copy belongs to no
     * bag.
     */
    public IlvGraphic(IlvGraphic source) {
        toolTipText = source.toolTipText;
        if (source.properties != null) {
            // The map is new, but its values are shared with the source.
            properties = new HashMap<String, Object>(source.properties);
        }
        if (source.namedProperties != null) {
            for (IlvNamedProperty p : source.namedProperties.values()) {
                // Named properties, by contrast, are each duplicated through copy.
                setNamedProperty(p.copy());
            }
        }
    }

    /**
     * Reads a graphic from a stream.
     */
    public IlvGraphic(IlvInputStream stream) throws IlvReadFileException {
        try {
            toolTipText = stream.readString("toolTip");
        } catch (IlvFieldNotFoundException e) {
            // A stream without the field leaves the tooltip null rather than failing.
            toolTipText = null;
        }
    }

    /**
     * Writes the fields of this graphic to a stream.
     */
    public void write(IlvOutputStream stream) throws IOException {
        // A null tooltip writes nothing, which the stream constructor reads back as null.
        if (toolTipText != null) {
            stream.write("toolTip", toolTipText);
        }
    }

    /**
     * Draws this graphic under the transformer <code>t</code>.
     */
    public abstract void draw(Graphics dst, IlvTransformer t);

    /**
     * Returns a new rectangle: the bounding box of this graphic under <code>t</code>.
     */
    public abstract IlvRect boundingBox(IlvTransformer t);

    /**
     * Returns the bounding box in manager coordinates.
     */
    public IlvRect boundingBox() {
        return boundingBox(null);
    }

    /**
     * Returns a copy of this graphic.
     */
    public abstract IlvGraphic copy();

    /**
     * Applies a transformer to the shape of this graphic.
     */
    public abstract void applyTransform(IlvTransformer t);

    /**
     * Tests whether the point lies on this graphic.
     * @param p the point in manager coordinates.
     * @param tp the same point in view coordinates, under <code>t</code>.
     * @param t the view transformer.
     */
    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
        IlvRect b = boundingBox(t);
        // Edges count as inside: a box at x 10 with width 20 contains view x 10 and view x 30.
        return tp.x >= b.x && tp.x <= b.x + b.width && tp.y >= b.y && tp.y <= b.y + b.height;
    }

    /**
     * Tests whether this graphic lies inside a rectangle.
     * @param rect the rectangle in manager coordinates.
     * @param trect the same rectangle in view coordinates, under <code>t</code>.
     */
    public boolean inside(IlvRect rect, IlvRect trect, IlvTransformer t) {
        IlvRect b = boundingBox(t);
        // Touching edges still count as inside.
        return b.x >= trect.x && b.y >= trect.y
            && b.x + b.width <= trect.x + trect.width
            && b.y + b.height <= trect.y + trect.height;
    }

    /**
     * Tests whether this graphic meets a rectangle.
     * @param rect the rectangle in manager coordinates.
     * @param trect the same rectangle in view coordinates, under <code>t</code>.
     */
    public boolean intersects(IlvRect rect, IlvRect trect, IlvTransformer t) {
        return Meets(boundingBox(t), trect);
    }

    /** True when the two rectangles overlap or touch; empty rectangles count. */
    static boolean Meets(IlvRect a, IlvRect b) {
        // Example: a box from x 0 to 10 and a box at x 10 with width 0 meet, because each start is
        // at most the other's end.
        return a.x <= b.x + b.width && b.x <= a.x + a.width
            && a.y <= b.y + b.height && b.y <= a.y + a.height;
    }

    /**
     * Moves and resizes this graphic so that its bounding box becomes <code>r</code>.
     */
    public void moveResize(IlvRect r) {
        IlvRect b = boundingBox(null);
        // A zero width or height keeps the scale at 1 instead of dividing by zero.
        double sx = b.width != 0 ? r.width / b.width : 1;
        double sy = b.height != 0 ? r.height / b.height : 1;
        // The offsets carry the old corner onto the new one: a box at x 10 with width 20 resized
        // into x 0 with width 40 gives scale 2 and offset 0 - 2 * 10 = -20.
        applyTransform(new IlvTransformer(sx, 0, 0, sy, r.x - sx * b.x, r.y - sy * b.y));
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Returns whether the graphic grows with the zoom of the view.
     */
    public boolean zoomable() {
        return true;
    }

    /**
     * Creates the object drawn over this graphic when it is selected.
     */
    public IlvSelection makeSelection() {
        // Subclasses with other shapes override this, as links do.
        return new IlvHandlesSelection(this);
    }

    /** Sets the foreground color; the base class draws no color. */
    public void setForeground(Color color) {
    }

    /** Sets the background color; the base class draws no color. */
    public void setBackground(Color color) {
    }

    /**
     * Returns the manager or graphic set that holds this graphic, or <code>null</code>.
     */
    public IlvGraphicBag getGraphicBag() {
        return graphicBag;
    }

    /**
     * Called by a bag when it takes in or lets go of this graphic.
     */
    public void setGraphicBag(IlvGraphicBag bag) {
        graphicBag = bag;
    }

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /**
     * Sets a property; a <code>null</code> value removes it.
     */
    public void setProperty(String key, Object value) {
        if (value == null) {
            if (properties != null) {
                properties.remove(key);
            }
            return;
        }
        // The map is made only when a real value arrives, so removing never creates it.
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        properties.put(key, value);
    }

    /**
     * Stores a named property under its name, replacing any other of that name.
     */
    public void setNamedProperty(IlvNamedProperty property) {
        if (namedProperties == null) {
            namedProperties = new HashMap<String, IlvNamedProperty>();
        }
        // The key is the property's own name, so two properties with one name cannot coexist.
        namedProperties.put(property.getName(), property);
    }

    public IlvNamedProperty getNamedProperty(String name) {
        return namedProperties == null ? null : namedProperties.get(name);
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String text) {
        toolTipText = text;
    }

    /**
     * Returns the tooltip for the pointer at <code>p</code>, in view coordinates.
     */
    public String getToolTipText(IlvPoint p, IlvTransformer t) {
        // The default ignores the position; subclasses may vary the text across their area.
        return getToolTipText();
    }

    /**
     * Redraws the area of this graphic in the views of its bag.
     */
    public void reDraw() {
        // A graphic outside any bag has no view to repaint, so nothing happens.
        if (graphicBag != null) {
            graphicBag.reDrawObj(this);
        }
    }
}
