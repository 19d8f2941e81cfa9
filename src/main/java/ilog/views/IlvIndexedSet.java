/*
 * Holds objects in insertion order, which is also drawing order, and answers point and rectangle
 * queries by scanning them. Every query and enumeration scans a copy taken as an array, so the
 * function applied to an object may add or remove objects without breaking the loop. Region
 * queries pass both the manager form and the view form of the area to each object's own test.
 */
package ilog.views;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * An ordered set of graphic objects with region queries. The order is the drawing order: the
 * last object is drawn on top and is found first by {@link #getObject}.
 */
public class IlvIndexedSet implements Serializable {

    /**
     * Duplicates are ignored, and adding an object again does not move it to the top.
     */
    private final LinkedHashSet<IlvGraphic> objects = new LinkedHashSet<IlvGraphic>();
    private boolean quadtreeEnabled = true;

    public boolean isQuadtreeEnabled() {
        return quadtreeEnabled;
    }

    /**
     * Sets whether region queries should go through a spatial index. The set keeps its objects
     * in drawing order and answers queries by scanning them either way.
     */
    public void setQuadtreeEnabled(boolean enabled) {
        quadtreeEnabled = enabled;
    }

    public void addObject(IlvGraphic obj) {
        objects.add(obj);
    }

    public void removeObject(IlvGraphic obj) {
        objects.remove(obj);
    }

    /**
     * Returns whether the object belongs to this set.
     */
    public boolean contains(IlvGraphic obj) {
        return objects.contains(obj);
    }

    public int getCardinal() {
        return objects.size();
    }

    /**
     * Returns the objects in drawing order. The enumeration works on a copy, so the set may
     * change while it is read.
     */
    public IlvGraphicEnumeration getElements() {
        return Enumerate(objects.toArray(new IlvGraphic[objects.size()]));
    }

    /**
     * Also used for the manager's selections; calling nextElement past the end throws an array
     * index exception.
     */
    static IlvGraphicEnumeration Enumerate(final IlvGraphic[] array) {
        return new IlvGraphicEnumeration() {
            private int next;

            public boolean hasMoreElements() {
                return next < array.length;
            }

            public IlvGraphic nextElement() {
                return array[next++];
            }
        };
    }

    /**
     * Returns the topmost visible object that contains the point, or <code>null</code>.
     * @param p the point in manager coordinates.
     * @param tp the same point in view coordinates, under <code>t</code>.
     */
    public IlvGraphic getObject(IlvPoint p, IlvPoint tp, IlvTransformer t) {
        // Scans from the last, topmost object, so the first hit is the one seen on top; hidden
        // objects are passed over.
        IlvGraphic[] array = objects.toArray(new IlvGraphic[objects.size()]);
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i].isVisible() && array[i].contains(p, tp, t)) {
                return array[i];
            }
        }
        return null;
    }

    /**
     * Applies <code>f</code> to the objects inside a rectangle.
     * @param rect the rectangle in manager coordinates.
     * @param trect the same rectangle in view coordinates, under <code>t</code>.
     */
    public void mapInside(IlvRect rect, IlvRect trect, IlvApplyObject f, Object arg, IlvTransformer t) {
        // Loops over a copy, so f may change the set while the loop runs.
        for (IlvGraphic g : objects.toArray(new IlvGraphic[objects.size()])) {
            if (g.inside(rect, trect, t)) {
                f.apply(g, arg);
            }
        }
    }

    /**
     * Applies <code>f</code> to the objects that meet a rectangle.
     * @param rect the rectangle in manager coordinates.
     * @param trect the same rectangle in view coordinates, under <code>t</code>.
     */
    public void mapIntersects(IlvRect rect, IlvRect trect, IlvApplyObject f, Object arg, IlvTransformer t) {
        for (IlvGraphic g : objects.toArray(new IlvGraphic[objects.size()])) {
            if (g.intersects(rect, trect, t)) {
                f.apply(g, arg);
            }
        }
    }

    /**
     * Returns the union of the bounding boxes of the objects under <code>t</code>; an empty
     * rectangle when the set is empty.
     */
    public IlvRect computeBBox(IlvTransformer t) {
        // The first box becomes the accumulator, which works because boundingBox returns a new
        // rectangle.
        IlvRect bbox = null;
        for (Iterator<IlvGraphic> it = objects.iterator(); it.hasNext();) {
            IlvRect r = it.next().boundingBox(t);
            if (bbox == null) {
                bbox = r;
            } else {
                // Example: boxes at x 0 with width 10 and at x 20 with width 5 give a union at x 0
                // with width 25.
                bbox.add(r);
            }
        }
        // An empty set gives a new default rectangle rather than null.
        return bbox == null ? new IlvRect() : bbox;
    }
}
