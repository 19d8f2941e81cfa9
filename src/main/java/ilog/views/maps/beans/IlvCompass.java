package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * This class represents a compass that shows cartographic North and geographic
 * North.
 * <p>
 * Whenever the view is rotated or zoomed, cartographic North may change as
 * well as geographic North if the projection used is non symmetrical.
 * <p>
 * Once a compass is inserted in a container, you just have to set the view.
 * <p>
 * The compass listens to the view and repaints itself whenever the
 * cartographic or the geographic North changes by more than one degree.
 * <p>
 * To set the view:
 * <p>
 * <code>
 * IlvCompass compass;<br>
 * IlvManagerView view;<br>
 * compass.setView(view);
 * </code>
 */

public class IlvCompass extends Component {
    /**
     * All state and drawing live in the impl object. This component forwards to it and repaints
     * after each change.
     */
    private final IlvCompassImpl m_impl = new IlvCompassImpl();    
    
    /**
     * Simple arrow compass needle style.
     */
    public static final int NEEDLE_STYLE_SIMPLE = IlvCompassImpl.NEEDLE_STYLE_SIMPLE;

    /**
     * Double triangle compass needle style.
     */
    public static final int NEEDLE_STYLE_COMPASS = IlvCompassImpl.NEEDLE_STYLE_COMPASS;

    /**
     * Cross arrow compass needle style.
     */
    public static final int NEEDLE_STYLE_CROSS = IlvCompassImpl.NEEDLE_STYLE_CROSS;

    /**
     * Compass rose compass needle style.
     */
    public static final int NEEDLE_STYLE_COMPASS_ROSE = IlvCompassImpl.NEEDLE_STYLE_COMPASS_ROSE;

    /**
     * Sets the map view that the compass controls.
     * @param view a <code>IlvManagerView</code>.
     */
    public final void setView(IlvManagerView view) {
        // The listener is created once and reused for every later view. A null listener means it
        // was never attached, so there is no earlier view to detach it from.
        if (this.m_impl.transformerListener == null) {
            this.m_impl.transformerListener = new TransformerListener() {
                public void transformerChanged(TransformerChangedEvent event) {
                    // Both angles are recomputed before the threshold test, so the getters stay
                    // current even when no repaint follows.
                    IlvCompass.this.m_impl.updateNorth();
                    // repaint only when one of the norths moved by more than one degree (in radians)
                    if (Math.abs(IlvCompass.this.m_impl.cartographicNorth - IlvCompass.this.m_impl.previousCartographicNorth) > 0.017453292519943295 || Math.abs(IlvCompass.this.m_impl.geographicNorth - IlvCompass.this.m_impl.previousGeographicNorth) > 0.017453292519943295) {
                        IlvCompass.this.repaint();
                        // The previous values move only when a repaint happens, so small steps add
                        // up against the last painted angles. Three changes of 0.4 degree each
                        // repaint on the third, at 1.2 degrees.
                        IlvCompass.this.m_impl.previousCartographicNorth = IlvCompass.this.m_impl.cartographicNorth;
                        IlvCompass.this.m_impl.previousGeographicNorth = IlvCompass.this.m_impl.geographicNorth;
                    }
                }
            };
        } else if (this.m_impl.view != null) {
            this.m_impl.view.removeTransformerListener(this.m_impl.transformerListener);
        }
        this.m_impl.view = view;
        // The angles are re-read on the new view before the listener is attached, so the first
        // event compares against this view rather than the old one. With a null view, updateNorth
        // leaves the angles as they were.
        this.m_impl.updateNorth();
        this.m_impl.previousCartographicNorth = this.m_impl.cartographicNorth;
        this.m_impl.previousGeographicNorth = this.m_impl.geographicNorth;
        if (this.m_impl.view != null) {
            this.m_impl.view.addTransformerListener(this.m_impl.transformerListener);
        }
        // Always repaint here, since the angles may have moved by less than the one-degree
        // threshold.
        this.repaint();
    }

    /**
     * Returns the map view controlled by the compass.
     */
    public final IlvManagerView getView() {
        return m_impl.getView();
    }

    /**
     * The impl reads size for its radius and center, so the size must be stored before any
     * drawing.
     */
    public void paint(Graphics g) {
        Dimension size = getSize();
        this.m_impl.size = size;
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width - 1, size.height - 1);
        this.m_impl.paint(g);
    }

    /**
     * Draws the compass decorations.
     * @param g the <code>Graphics</code>.
     */
    protected void drawDecorations(Graphics g) {
        // The impl's size starts null and is otherwise set only by paint. Storing it here lets
        // this method run before the first paint.
        this.m_impl.size = this.getSize();
        this.m_impl.drawDecorations(g);
    }

    /**
     * Draws the compass needle pointing to the cartographic north.
     * @param g the <code>Graphics</code>.
     */
    protected void drawCartographicNorth(Graphics g) {
        this.m_impl.size = this.getSize();
        this.m_impl.drawCartographicNorth(g);
    }

    /**
     * Draws the compass needle pointing to the geographic north.
     * @param g the <code>Graphics</code>.
     */
    protected void drawGeographicNorth(Graphics g) {
        this.m_impl.size = this.getSize();
        this.m_impl.drawGeographicNorth(g);
    }

    /**
     * Used to draw a compass needle.
     * @param needleStyle the <code>NEEDLE_STYLE_*</code> style.
     * @param angle the needle angle.
     * @param foreground the needle foreground color.
     * @param background the needle background color.
     * @param centerx the center X coordinate.
     * @param centery the center Y coordinate.
     * @param g the <code>Graphics</code> for drawing.
     */
    protected void drawNeedle(int needleStyle, double angle, Color foreground, Color background, int centerx, int centery, Graphics g) {
        // The needle length follows the current size at 0.8 of the radius.
        this.m_impl.size = this.getSize();
        this.m_impl.drawNeedle(needleStyle, angle, foreground, background, centerx, centery, g);
    }

    /**
     * Fixed at 32 by 32 pixels, whatever the view or needle styles.
     */
    public Dimension getMinimumSize() {
        return this.m_impl.getMinimumSize();
    }

    public Dimension getPreferredSize() {
        return this.m_impl.getPreferredSize();
    }

    /**
     * Returns the cartographic north angle relative to the vertical axis of the
     * view, measured in radians, without inversion of the Y axis (real world
     * orientation).
     */
    public double getCartographicNorth() {
        // The range follows atan2, from -π to π.
        return this.m_impl.cartographicNorth;
    }

    /**
     * Returns the angle between north cartographic (the up direction of the
     * viewer) and the north geographical
     */
    public double getGeographicNorth() {
        // This angle is relative to cartographic north, and the geographic needle is drawn at the
        // sum of both. It is 0 when no coordinate transformation could be built for the view's
        // manager.
        return this.m_impl.geographicNorth;
    }

    /**
     * Sets the decorations foreground color.
     * @param foreground the foreground <code>Color</code>.
     */
    public void setDecorationForeground(Color foreground) {
        // A null foreground makes the impl skip the decoration outline.
        this.m_impl.setDecorationForeground(foreground);
        this.repaint();
    }

    /**
     * Returns the decorations foreground color.
     */
    public Color getDecorationForeground() {
        return this.m_impl.decorationForeground;
    }

    /**
     * Sets the decorations background color.
     * @param background the background <code>Color</code>.
     */
    public void setDecorationBackground(Color background) {
        // A null background makes the impl skip the filled decoration disc.
        this.m_impl.setDecorationBackground(background);
        this.repaint();
    }

    /**
     * Returns the decorations background color.
     */
    public Color getDecorationBackground() {
        return this.m_impl.decorationBackground;
    }

    /**
     * Sets the cartographic needle foreground color.
     * @param foreground the <code>Color</code>.
     */
    public void setCartographicForeground(Color foreground) {
        this.m_impl.setCartographicForeground(foreground);
        this.repaint();
    }

    /**
     * Returns the cartographic needle foreground color.
     */
    public Color getCartographicForeground() {
        return this.m_impl.cartographicForeground;
    }

    /**
     * Sets the cartographic needle background color.
     * @param background the <code>Color</code>.
     */
    public void setCartographicBackground(Color background) {
        this.m_impl.setCartographicBackground(background);
        this.repaint();
    }

    /**
     * Returns the cartographic needle background color.
     */
    public Color getCartographicBackground() {
        return this.m_impl.cartographicBackground;
    }

    /**
     * Sets the geographic needle foreground color.
     * @param foreground the <code>Color</code>.
     */
    public void setGeographicForeground(Color foreground) {
        this.m_impl.setGeographicForeground(foreground);
        this.repaint();
    }

    /**
     * Returns the geographic needle foreground color.
     */
    public Color getGeographicForeground() {
        return this.m_impl.geographicForeground;
    }

    /**
     * Sets the geographic needle background color.
     * @param background the <code>Color</code>.
     */
    public void setGeographicBackground(Color background) {
        this.m_impl.setGeographicBackground(background);
        this.repaint();
    }

    /**
     * Returns the geographic needle background color.
     */
    public Color getGeographicBackground() {
        return this.m_impl.geographicBackground;
    }

    /**
     * Sets the style for the cartographic needle.
     * @param style one of the style constants defined by this class.
     */
    public final void setCartographicNeedleStyle(int style) {
        // The style is not checked. A value outside the NEEDLE_STYLE_* constants draws no needle.
        this.m_impl.setCartographicNeedleStyle(style);
        this.repaint();
    }

    /**
     * Returns the style of the cartographic needle. Valid styles are
     * NEEDLE_STYLE_SIMPLE, NEEDLE_STYLE_COMPASS_ROSE, NEEDLE_STYLE_COMPASS and
     * NEEDLE_STYLE_CROSS.
     */
    public final int getCartographicNeedleStyle() {
        return this.m_impl.cartographicNeedleStyle;
    }

    /**
     * Sets the style for the geographic needle.
     * @param style one of the style constants defined in this class.
     */
    public final void setGeographicNeedleStyle(int style) {
        this.m_impl.setGeographicNeedleStyle(style);
        this.repaint();
    }

    /**
     * Returns the style of the geographic needle. Valid styles are
     * NEEDLE_STYLE_SIMPLE, NEEDLE_STYLE_COMPASS_ROSE, NEEDLE_STYLE_COMPASS and
     * NEEDLE_STYLE_CROSS.
     */
    public final int getGeographicNeedleStyle() {
        return this.m_impl.geographicNeedleStyle;
    }

}
