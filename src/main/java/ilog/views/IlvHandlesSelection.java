/*
 * Draws a selection as four square handles centered on the corners of the selected object's box,
 * in view coordinates. Subclasses move the handles by overriding getHandles, and draw and
 * boundingBox follow them.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A selection drawn as small squares, the handles, at the corners of the bounding box of its
 * object.
 */
public class IlvHandlesSelection extends IlvSelection {

    /** Handles drawn as square outlines. */
    public static final int SQUARE_SHAPE = 0;
    /** Handles drawn as filled squares. */
    public static final int FILLED_SQUARE_SHAPE = 1;

    /** Half the side of a handle, in pixels. */
    private static final int HANDLE_SIZE = 3;

    private int handlesShape = SQUARE_SHAPE;

    public IlvHandlesSelection(IlvGraphic obj) {
        super(obj);
    }

    /**
     * Sets the shape of the handles: {@link #SQUARE_SHAPE} or {@link #FILLED_SQUARE_SHAPE}.
     */
    public void setHandlesShape(int shape) {
        handlesShape = shape;
    }

    /**
     * Returns the centers of the handles in view coordinates.
     */
    public IlvPoint[] getHandles(IlvTransformer t) {
        // The corners run around the box starting at the top-left, with y growing downward.
        IlvRect b = getObject().boundingBox(t);
        return new IlvPoint[] {
            new IlvPoint(b.x, b.y),
            new IlvPoint(b.x + b.width, b.y),
            new IlvPoint(b.x + b.width, b.y + b.height),
            new IlvPoint(b.x, b.y + b.height)
        };
    }

    @Override
    public void draw(Graphics dst, IlvTransformer t) {
        dst.setColor(Color.black);
        // With HANDLE_SIZE 3 a handle is 7 pixels wide, centered on the rounded corner.
        int side = 2 * HANDLE_SIZE + 1;
        for (IlvPoint p : getHandles(t)) {
            int x = Math.round(p.x) - HANDLE_SIZE;
            int y = Math.round(p.y) - HANDLE_SIZE;
            if (handlesShape == FILLED_SQUARE_SHAPE) {
                dst.fillRect(x, y, side, side);
            } else {
                // drawRect covers width plus one pixels, so side - 1 gives the same 7-pixel square
                // as fillRect.
                dst.drawRect(x, y, side - 1, side - 1);
            }
        }
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint[] handles = getHandles(t);
        IlvRect r = new IlvRect();
        IlvUtil.BoundingBox(r, handles, handles.length);
        // Grows by HANDLE_SIZE plus one on each side: a corner at x 10 has a handle from 7 to 13,
        // and the box starts at 6.
        r.setRect(r.x - HANDLE_SIZE - 1, r.y - HANDLE_SIZE - 1,
                  r.width + 2 * HANDLE_SIZE + 2, r.height + 2 * HANDLE_SIZE + 2);
        return r;
    }
}
