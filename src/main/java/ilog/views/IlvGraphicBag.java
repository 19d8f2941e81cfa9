package ilog.views;

/**
 * A container of graphic objects: a manager or a graphic set.
 */
public interface IlvGraphicBag {

    /**
     * Adds a graphic object to this bag.
     */
    void addObject(IlvGraphic obj, boolean redraw);

    /**
     * Removes a graphic object from this bag.
     */
    void removeObject(IlvGraphic obj, boolean redraw);

    /**
     * Applies <code>f</code> to <code>obj</code>, a change that may alter its bounding box.
     * The bag invalidates the old and the new area when <code>redraw</code> is true.
     */
    void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw);

    /**
     * Redraws the area of <code>obj</code>.
     */
    void reDrawObj(IlvGraphic obj);
}
