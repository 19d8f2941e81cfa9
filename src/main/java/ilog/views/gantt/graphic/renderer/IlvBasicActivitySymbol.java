package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvFilledEllipse;
import ilog.views.graphic.IlvOutlinePolygon;
import ilog.views.graphic.IlvPolygon;

import java.awt.Color;

/**
 * A basic activity symbol that can be set at the start or, the end of an
 * activity bar in place of the standart boundary markers.
 * 
 */
public class IlvBasicActivitySymbol extends IlvActivityGraphicRenderer {

    /** Draw the symbol at the activity's start. */
    public static final int START              = 0;
    /** Draw the symbol at the activity's end. */
    public static final int END                = 1;

    /** Draws a outline pentagon pointing downwards. */
    public static final int DOWN_PENTAGON      = 0;
    /** Draws a outline pentagon pointing upwards. */
    public static final int UP_PENTAGON        = 1;
    /** Draws a outline diamond (rotated squere by 45 degrees). */
    public static final int DIAMOND            = 2;
    /** Draws an ouline circle. It can be stretched to an oval. */
    public static final int CIRCLE             = 3;
    /** Draws an filled circle. It can be stretched to an oval. */
    public static final int FILLED_CIRCLE      = 4;

    /** Drawing alignment of the symbol (start or end). */
    private int alignment                      = START;

    /** Shape of the symbol. */
    private int shape                          = DOWN_PENTAGON;

    /** Whether direct calls to setGraphic are rejected. */
    private boolean shapeUpdating              = false;

    /**
     * Constructs an activity symbol using a DOWN_PENTAGON shape and pointing
     * towards the activity bar.
     */
    public IlvBasicActivitySymbol() {
        // The initial graphic already matches the default shape DOWN_PENTAGON, so a later
        // setShape(DOWN_PENTAGON) returns early. setGraphic is locked only after super(...)
        // returns, so a setGraphic call made while the superclass constructor runs is not
        // rejected.
        super(createDownPentagon());
        // do not use setShape(DOWN_PENTAGON) in order to avoid
        // unnecessary Graphic instanciation
        setShapeUpdating(true);
    }

    /** Returns whether direct calls to setGraphic are rejected. */
    private boolean isShapeUpdating() {
        return shapeUpdating;
    }

    /** Sets whether direct calls to setGraphic are rejected. */
    private void setShapeUpdating(boolean v) {
        this.shapeUpdating = v;
    }

    /**
     * Returns the bar part where the symbol is draw.
     * @return {@link #START} or {@link #END}.
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets the bar part where the symbol is draw.
     * @param alignment {@link #START} or {@link #END}.
     */
    public void setAlignment(int alignment) {
        // Any value other than START or END is rejected. getBounds treats every non-START value as
        // END.
        if (alignment == START || alignment == END) {
            this.alignment = alignment;
        } else {
            throw new IllegalArgumentException("Alignment: START or END expected.");
        }
    }

    /**
     * After construction, direct calls always throw. setShape swaps the graphic by clearing the
     * flag around its own call.
     */
    public void setGraphic(IlvGraphic g) {
        if (isShapeUpdating()) {
            throw new UnsupportedOperationException(
                "Do not use setGraphic(), use setShape() instead");
        } else {
            super.setGraphic(g);
        }
    }

    /**
     * Returns the symbol shape.
     * @return The shape
     */
    public int getShape() {
        return shape;
    }

    /**
     * Sets the symbol shape.
     * @param shape The shape to set.
     * The parameter must be one of the following constants:
     * <ul>
     * <li/> {@link #DOWN_PENTAGON}
     * <li/> {@link #UP_PENTAGON}
     * <li/> {@link #DIAMOND}
     * <li/> {@link #CIRCLE}
     * <li/> {@link #FILLED_CIRCLE}
     * </ul>
     */
    public void setShape(int shape) {
        // This range check relies on the shape constants being the contiguous values 0 to 4.
        if (shape < DOWN_PENTAGON || shape > FILLED_CIRCLE) {
            throw new IllegalArgumentException("Unsupported shape.");
        }

        // When the shape is unchanged, the current graphic and its colors are left as they are.
        if (this.shape == shape) {
            return;
        }

        // save attributes
        Color fg = getForeground();
        // Colors are read from the old graphic before it is replaced, so the freshly created shape
        // keeps them. Other graphic types report black.
        Color bg = getBackground();

        // create new shape
        IlvGraphic graphic = null;
        switch (shape) {
            case DOWN_PENTAGON : graphic = createDownPentagon(); break;
            case UP_PENTAGON   : graphic = createUpPentagon();   break;
            case DIAMOND       : graphic = createDiamond();      break;
            case CIRCLE        : graphic = createCircle();       break;
            case FILLED_CIRCLE : graphic = createFilledCircle(); break;
        }

        if (graphic != null) {
            // The previous flag value is restored in finally, so setGraphic stays locked even if
            // setGraphic or a color setter throws.
            boolean su = isShapeUpdating();
            setShapeUpdating(false);
            try {
                // set new graphic
                setGraphic(graphic);
                // restore attributes
                setForeground(fg);
                setBackground(bg);
            } finally {
                setShapeUpdating(su);
            }
        }

        // This is updated only after the swap. If the swap throws, getShape still returns the old
        // shape.
        this.shape = shape;
    }

    /**
     * Returns the foreground color of the wrapped graphic.
     * @return The foreground color of the wrapped graphic.
     */
    public Color getForeground() {
        IlvGraphic graphic = getGraphic();
        if (graphic instanceof IlvPolygon) {
            return ((IlvPolygon)graphic).getForeground();
        } else if (graphic instanceof IlvEllipse) {
            return ((IlvEllipse)graphic).getForeground();
        }
        // Black is the fallback for a graphic that is neither a polygon nor an ellipse.
        return Color.black;
    }

    /**
     * Returns the background color of the wrapped graphic.
     * @return The background color of the wrapped graphic.
     */
    public Color getBackground() {
        IlvGraphic graphic = getGraphic();
        if (graphic instanceof IlvPolygon) {
            return ((IlvPolygon)graphic).getBackground();
        } else if (graphic instanceof IlvEllipse) {
            return ((IlvEllipse)graphic).getBackground();
        }
        return Color.black;
    }

    public IlvRect getBounds(IlvActivityGraphic dataObject,
            IlvTransformer transformer) {

        IlvRect r = super.getBounds(dataObject, transformer);

        // get dimensions from overrided method
        int s = getShape();
        // For the polygon shapes, an odd height is rounded down to even, for example 15 to 14, so
        // half the height is a whole number. Circles keep an odd height.
        if ((s == DIAMOND || s == UP_PENTAGON || s == DOWN_PENTAGON)
            && (r.height % 2) != 0) {

            // Redistribute remaining pixel so width and height are
            // equal even in printing.

            // must substract an even number of pixel
            // to have a correct aspect ratio
            r.height -= r.height % 2;
        }

        // anchor fixe at half width
        float dx = r.height / 2;
        // The symbol becomes a square whose side is the height, centered on the bar's start or
        // end. For example, x=100, width=50 and height=14 give x=93 for START and x=143 for END.
        if (alignment == START) {
            r.x -= dx;
        } else {
            r.x += r.width - dx;
        }
        r.width = r.height;

        return r;
    }

    // Shape creator functions

    private static IlvOutlinePolygon createDownPentagon() {
        // The polygon points span -8 to 8 on both axes, the same 16 by 16 extent as the circles.
        // The tip of this pentagon is at (0, 8).
        IlvPoint[] points = {
            new IlvPoint(-8f, -8f),
            new IlvPoint(8f, -8f),
            new IlvPoint(8f, 0f),
            new IlvPoint(0f, 8f),
            new IlvPoint(-8f, 0f),
        };
        return new IlvOutlinePolygon(points);
    }

    private static IlvOutlinePolygon createUpPentagon() {
        IlvPoint[] points = {
            new IlvPoint(8f, 8f),
            new IlvPoint(-8f, 8f),
            new IlvPoint(-8f, 0f),
            new IlvPoint(0f, -8f),
            new IlvPoint(8f, 0f)
        };
        return new IlvOutlinePolygon(points);
    }

    private static IlvOutlinePolygon createDiamond() {
        IlvPoint[] points = {
            new IlvPoint(0f, -8f),
            new IlvPoint(8f, 0f),
            new IlvPoint(0f, 8f),
            new IlvPoint(-8f, 0f),
        };
        return new IlvOutlinePolygon(points);
    }

    private static IlvEllipse createCircle() {
        // 16 by 16 matches the extent of the polygon shapes.
        return new IlvEllipse(new IlvRect(0, 0, 16, 16));
    }

    private static IlvFilledEllipse createFilledCircle() {
        return new IlvFilledEllipse(new IlvRect(0, 0, 16, 16));
    }

}
