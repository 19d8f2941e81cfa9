/*
 * Draws the selection of a graphic that is moved but not resized: whatever the handles superclass
 * draws, then a one-pixel outline of the object's bounding box under the same transformer.
 */
package ilog.views;

import java.awt.Graphics;

/**
 * A selection for objects that are moved but not resized: a frame around the bounding box of the
 * object, with the handles at its corners.
 */
public class IlvUnresizeableDrawSelection extends IlvHandlesSelection {

    public IlvUnresizeableDrawSelection(IlvGraphic obj) {
        super(obj);
    }

    @Override
    public void draw(Graphics dst, IlvTransformer t) {
        super.draw(dst, t);
        // The box is computed in view coordinates, so the frame follows zoom and pan.
        IlvRect b = getObject().boundingBox(t);
        dst.drawRect(Math.round(b.x), Math.round(b.y), Math.round(b.width), Math.round(b.height));
    }
}
