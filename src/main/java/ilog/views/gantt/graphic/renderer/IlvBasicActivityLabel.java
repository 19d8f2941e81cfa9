package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.graphic.IlvLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

/**
 * A basic activity label that can be set around an activity bar.
 * 
 */
public class IlvBasicActivityLabel
    extends IlvActivityGraphicRenderer
    implements SwingConstants {

    private IlvActivityRenderer mainRenderer;
    private int horizontalAlignment;
    private int verticalAlignment;
    private float offset;

    /**
     * Creates a label.
     */
    public IlvBasicActivityLabel() {
        this(null);
    }

    /**
     * Creates a label for an activity bar.
     * @param mainRenderer Renderer for the activity bar.
     */
    public IlvBasicActivityLabel(IlvActivityRenderer mainRenderer) {
        // The wrapped graphic starts as an IlvLabel at the origin with a one-space text. getBounds
        // uses only the label box size, because it overwrites x and y.
        super(new IlvLabel(new IlvPoint(0, 0), " "));
        horizontalAlignment = LEFT;
        verticalAlignment = CENTER;
        offset = 2;
        // A null main renderer is allowed. getBounds then positions the label against the
        // activity's definition rectangle.
        setMainRenderer(mainRenderer);
    }

    /**
     * Gets the renderer used for the activity bar.
     * @return The renderer used for the activity bar.
     */
    public IlvActivityRenderer getMainRenderer() {
        return mainRenderer;
    }

    /**
     * Sets the renderer of the activity bar.
     * @param mainRenderer The renderer of the activity bar.
     */
    public void setMainRenderer(IlvActivityRenderer mainRenderer) {
        this.mainRenderer = mainRenderer;
    }

    /**
     * Returns the foreground color of the wrapped graphic.
     * @return The foreground color of the wrapped graphic.
     */
    public Color getForeground() {
        return ((IlvLabel)getGraphic()).getForeground();
    }

    /**
     * Returns the font of the wrapped graphic.
     * @return The font of the wrapped graphic.
     */
    public Font getFont() {
        return ((IlvFontInterface)getGraphic()).getFont();
    }

    /**
     * Sets the font of the wrapped graphic.
     * @param font The font.
     */
    public void setFont(Font font) {
        ((IlvFontInterface)getGraphic()).setFont(font);
    }

    /**
     * Returns the label horizontal alignment.
     * @return The label horizontal alignment.
     * @see #setHorizontalAlignment(int)
     */
    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Sets the label horizontal alignment. This convenient method offers an
     * alternative way to set the label's position relative to the activity
     * bar. Possible values are {@link SwingConstants#LEFT LEFT} (default),
     * {@link SwingConstants#CENTER CENTER}, and {@link SwingConstants#RIGHT
     * RIGHT}.
     * @param alignment The horizontal alignment.
     */
    public void setHorizontalAlignment(int alignment) {
        // Only these three values are stored, so the horizontal switch in getBounds always matches
        // a case.
        if (alignment == LEFT
            || alignment == CENTER
            || alignment == RIGHT) {
            this.horizontalAlignment = alignment;
        } else {
            throw new IllegalArgumentException(
                "Horizontal alignment must be LEFT, CENTER, or RIGHT");
        }
    }

    /**
     * Returns the label vertical alignment.
     * @return The label vertical alignment.
     * @see #setVerticalAlignment(int)
     */
    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Sets the label vertical alignement. This convenient method offers an
     * alternative way to set the label's position relative to the activity
     * bar. Possible values are {@link SwingConstants#TOP TOP}, {@link
     * SwingConstants#CENTER CENTER} (default), and {@link
     * SwingConstants#BOTTOM BOTTOM}.
     * @param alignment The vertical alignment.
     */
    public void setVerticalAlignment(int alignment) {
        // Only these three values are stored, so the vertical switch in getBounds always matches a
        // case.
        if (alignment == TOP
            || alignment == CENTER
            || alignment == BOTTOM) {
            this.verticalAlignment = alignment;
        } else {
            throw new IllegalArgumentException(
                "Vertical alignment must be TOP, CENTER, or BOTTOM");
        }
    }

    /**
     * Gets the offset to be used with the label.
     * @return The offset to be used with the label.
     */
    public float getOffset() {
        return offset;
    }

    /**
     * Sets the offset to be used with the label. This offset allows to put a
     * space between the label text and the border of the activity bar.
     * @param offset The offset to be used with the label.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Returns the label string of the wrapped graphic.
     * @return The label string of the wrapped graphic.
     */
    public String getLabel() {
        return ((IlvLabelInterface)getGraphic()).getLabel();
    }

    /**
     * Sets the label string of the wrapped graphic.
     * @param text The label string.
     */
    public void setLabel(String text) {
        ((IlvLabelInterface)getGraphic()).setLabel(text);
    }

    /**
     * Only IlvLabel graphics are accepted, which keeps the IlvLabel casts in getForeground and
     * getBounds valid after a replacement.
     */
    public void setGraphic(IlvGraphic graphic) {
        if (graphic instanceof IlvLabel) {
            super.setGraphic(graphic);
        } else {
            throw new IllegalArgumentException("Graphic must be an IlvLabel");
        }
    }

    public IlvRect getBounds(IlvActivityGraphic dataObject,
                             IlvTransformer transformer) {
        Rectangle2D.Float bounds;
        if (mainRenderer != null) {
            bounds = mainRenderer.getBounds(dataObject, transformer);
        } else {
            bounds = dataObject.getDefinitionRect(transformer);
        }
        // Only the label's width and height are kept; both coordinates are reassigned from the bar
        // bounds below.
        IlvRect labelBBox = ((IlvLabel)getGraphic()).getLabelBBox(null);

        switch (getHorizontalAlignment()) {
        case LEFT:
            // LEFT puts the label outside the bar, offset units before its start. For example, bar
            // x=100, label width 40 and offset 2 give x=58.
            labelBBox.x = bounds.x - labelBBox.width - offset;
            break;
        case CENTER:
            // CENTER ignores the offset. For example, bar x=100, width 60 and label width 40 give
            // x=110.
            labelBBox.x = bounds.x + (bounds.width - labelBBox.width) / 2;
            break;
        case RIGHT:
            // RIGHT puts the label outside the bar, offset units after its end. For example, bar
            // x=100, width 60 and offset 2 give x=162.
            labelBBox.x = bounds.x + bounds.width + offset;
            break;
        }

        // The vertical placement never uses the offset. A label taller than the bar sticks out
        // above with BOTTOM, below with TOP, and equally on both sides with CENTER.
        switch (getVerticalAlignment()) {
        case TOP:
            labelBBox.y = bounds.y;
            break;
        case CENTER:
            labelBBox.y = bounds.y + (bounds.height - labelBBox.height) / 2;
            break;
        case BOTTOM:
            labelBBox.y = bounds.y + bounds.height - labelBBox.height;
            break;
        }

        return labelBBox;
    }


}
