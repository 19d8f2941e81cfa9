/*
 * Adapts a single `IlvGraphic` into an activity renderer by moving and resizing it to the
 * activity's rectangle before every draw or tool tip query. The rectangle is the activity
 * graphic's definition rectangle, narrowed vertically by top and bottom margin fractions. The one
 * graphic object is shared by every activity rendered, so its geometry is whatever the last
 * `prepareGraphic` call set. A fixed tool tip text, when given, takes precedence over the
 * graphic's own tip.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The <code>IlvActivityGraphicRenderer</code> class is a class for
 * using <code>IlvGraphic</code> objects to represent activities in a
 * Gantt chart.
 * <p>
 * The <code>IlvActivityGraphic</code> renderer can transform an
 * <code>IlvGraphic</code> object into a valid <code>IlvActivityRenderer</code>, and
 * associate it with an <code>IlvActivityGraphic</code>.
 * <p>
 * Drawing an <code>IlvActivityGraphicRenderer</code> draws the corresponding
 * <code>IlvGraphic</code>, by adjusting its size and position to match the
 * activity time period in the Gantt chart.
 * <p>
 * For example, you can write:
 *
 * {@gjava.code
 * IlvGraphic g = ...;
 * IlvActivityGraphicRenderer render = new IlvActivityGraphicRenderer(g);
 * }
 *
 * In this example, activities used with the renderer (or any other <code>IlvActivityGraphic</code>)
 * are always displayed in the same way.
 */
public class IlvActivityGraphicRenderer implements IlvActivityRenderer {
    /**
     * Never null: `setGraphic` rejects null, including when called from the constructor.
     */
    private IlvGraphic graphic;
    /**
     * The top and bottom margins are fractions of the row height. Both setters keep their sum at
     * or below 1, so the computed height never goes negative.
     */
    private float topMargin = 0.0F;
    private float bottomMargin = 0.0F;
    /**
     * When non-null, this text replaces the graphic's own tool tip.
     */
    private String toolTipText;

    /**
     * Constructs a new <code>IlvActivityGraphicRenderer</code> for the passed graphic object.
     *
     * @param graphic The graphic that represents the activity.
     */
    public IlvActivityGraphicRenderer(IlvGraphic graphic) {
        setGraphic(graphic);
    }

    /**
     * Returns this renderer's graphic.
     *
     * @return This renderer's graphic.
     */
    public IlvGraphic getGraphic() {
        return graphic;
    }

    /**
     * Assigns a new graphic to this renderer.
     *
     * @param graphic the new graphic used by this renderer.
     * @exception IllegalArgumentException if <code>graphic</code> is <code>null</code>.
     */
    public void setGraphic(IlvGraphic graphic) {
        if (graphic == null)
            throw new IllegalArgumentException("Graphic cannot be null");
        this.graphic = graphic;
    }

    /**
     * Sets this graphic's foreground property.
     *
     * @param foreground The new value for the color property.
     */
    public void setForeground(Color foreground) {
        // Colors are stored only on the graphic. A later `setGraphic` with another object does not
        // carry them over.
        graphic.setForeground(foreground);
    }

    /**
     * Sets this graphic's background property.
     *
     * @param background The new value for the color property.
     */
    public void setBackground(Color background) {
        graphic.setBackground(background);
    }

    /**
     * Returns the top margin.
     *
     * @return The top margin.
     *
     */
    public float getTopMargin() {
        return topMargin;
    }

    /**
     * Assigns the top margin.
     *
     * @param topMargin A value between 0 and 1 that defines the
     * top margin as a percentage of the total activity band height.
     *
     */
    public void setTopMargin(float topMargin) {
        // Values outside [0, 1] are rejected before any state changes.
        if (topMargin < 0 || topMargin > 1)
            throw new IllegalArgumentException("Margin must be set between " +
                                               "0.0 and 1.0.");
        this.topMargin = topMargin;
        // The new top margin wins: the bottom margin is cut to fit. For example, bottom 0.6 with a
        // new top of 0.7 becomes bottom 0.3.
        if (bottomMargin > (1.0F - this.topMargin))
            bottomMargin = 1.0F - this.topMargin;
    }

    /**
     * Returns the bottom margin.
     *
     * @return The bottom margin.
     *
     */
    public float getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Assigns the bottom margin.
     *
     * @param bottomMargin A value between 0 and 1 that defines the
     * bottom margin as a percentage of the total activity band height.
     *
     */
    public void setBottomMargin(float bottomMargin) {
        if (bottomMargin < 0 || bottomMargin > 1)
            throw new IllegalArgumentException("Margin must be set between " +
                                               "0.0 and 1.0.");
        this.bottomMargin = bottomMargin;
        // Here the new bottom margin is the one reduced. For example, top 0.7 with a requested
        // bottom of 0.5 stores 0.3.
        if (this.bottomMargin > (1.0F - topMargin))
            this.bottomMargin = 1.0F - topMargin;
    }

    /**
     * Returns the default tool tip text.
     *
     * @return The value of the <code>toolTipText</code> property.
     */
    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Specifies the default tool tip text value.
     *
     * @param toolTipText The new default tool tip text value.
     *
     */
    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }


    /**
     * Returns the bounding box of the activity graphic
     * contained in this renderer.
     * The <code>transformer</code> is used to compute a rectangle in
     * the view coordinate system, starting from the diagram coordinate
     * system.
     *
     * @param ag The graphic object for the activity.
     * @param transformer The transformer of the Gantt.
     *
     * @return The bounding box of the activity graphic.
     *
     */
    public IlvRect getBounds(IlvActivityGraphic ag,
                              IlvTransformer transformer) {
        // The rectangle moves down by the top fraction and shrinks by both fractions. For example,
        // y 100, height 40, top 0.25, bottom 0.5 give y 110 and height 40 - 30 = 10.
        IlvRect r = ag.getDefinitionRect(transformer);
        r.y += r.height * topMargin;
        float h = r.height * (topMargin + bottomMargin);
        r.height -= h;
        return r;
    }

    /**
     * Moves and resizes the graphic to the bounds of this renderer,
     * which include the top and bottom margins, clipped and made drawable.
     *
     * @param ag The graphic object for the activity.
     * @param transformer The transformer of the Gantt.
     *
     * @return The transformed graphic.
     *
     */
    protected IlvGraphic prepareGraphic(IlvActivityGraphic ag,
                                         IlvTransformer transformer)
    {
        // The bounds pass through `IlvOrthoClipper.Clip` and `EnsureDrawable` before being
        // applied.
        IlvRect r = getBounds(ag, transformer);
        IlvOrthoClipper.Clip(r);
        IlvOrthoClipper.EnsureDrawable(r);
        // This mutates the shared graphic, so every use for a given activity must prepare it
        // first; otherwise it would carry another activity's geometry.
        graphic.moveResize(r);
        return graphic;
    }

    /**
     * Draws this renderer.
     *
     * @param g The graphics used for drawing.
     * @param ag The declaring activity graphic.
     * @param transformer Transformer for the Gantt.
     *
     */
    public void draw(Graphics g,
                     IlvActivityGraphic ag,
                     IlvTransformer transformer) {
        IlvGraphic p = prepareGraphic(ag, transformer);
        // A null transformer is passed because the rectangle was already computed with the Gantt
        // transformer.
        p.draw(g, null);
    }

    /**
     * Determines the redraw needs of this renderer. Invoking the redraw of
     * declaring Gantt is not needed by this renderer.
     */
    public boolean isRedrawNeeded(ActivityEvent e) {
        // Geometry is recomputed from the activity on every draw, so this renderer never asks for
        // a redraw because of an event.
        return false;
    }

    public IlvSelection makeSelection(IlvActivityGraphic ag) {
        return new IlvActivityGraphicSelection(ag);
    }

    public String getToolTipText(IlvActivityGraphic ag,
                                  IlvPoint p,
                                  IlvTransformer tr) {
        // A fixed tool tip text short-circuits the lookup and leaves the graphic untouched.
        String toolTipText = getToolTipText();
        if (toolTipText != null)
            return toolTipText;
        // The graphic is placed in untransformed coordinates (null transformer) and then asked for
        // its tip with the view point and `tr`. As a side effect, this repositions the shared
        // graphic.
        IlvGraphic gr = prepareGraphic(ag, null);
        return gr.getToolTipText(p, tr);
    }
}
