package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import java.awt.Graphics;

/**
 * The <code>IlvActivityRenderer</code> interface represents the basic rendering
 * entity for activity rendering.
 * <p> Several renderers are provided in this package and can be used to draw
 * activities, such as the <code>IlvActivityCompositeRenderer</code> and the
 * <code>IlvActivityLabel</code>. An
 * <code>IlvActivityGraphicRenderer</code> is also used to render an
 * <code>IlvGraphic</code> to represent an activity.
 *
 * @see ilog.views.gantt.graphic.IlvActivityGraphic
 * @see ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer
 * @see ilog.views.gantt.graphic.renderer.IlvActivityGraphicRenderer
 */
public interface IlvActivityRenderer {
    /**
     * Returns the bounding box of this renderer.
     *
     * @param ag The graphic object for the activity.
     * @param transformer Transformer used by the Gantt.
     *
     * @return The bounding box of the renderer.
     *
     */
    public IlvRect getBounds(IlvActivityGraphic ag,
                              IlvTransformer transformer);

    /**
     * Draws this renderer.
     *
     * @param g The graphics used for drawing.
     * @param ag The declaring activity graphic.
     * @param transformer Transformer used by the Gantt.
     *
     */
    public void draw(Graphics g,
                     IlvActivityGraphic ag,
                     IlvTransformer transformer);

    /**
     * Determines the redraw needs of this renderer.
     *
     * @param e The activity event to test.
     *
     * @return If <code>true</code>, the declaring Gantt view requires a
     * refresh for this renderer because of the change summarized by the event.
     */
    public boolean isRedrawNeeded(ActivityEvent e);

    /**
     * Returns a new <code>IlvSelection</code> object, specially created for
     * this renderer.
     *
     * @param ag The graphic containing this renderer.
     *
     */
    public IlvSelection makeSelection(IlvActivityGraphic ag);

    /**
     * Returns the tool tip text to use for the passed position.
     *
     * @param ag The graphic object for the activity.
     * @param p The tool tip position, in view coordinates.
     * @param transformer Transformer used by the Gantt.
     *
     * @return The tool tip text for the passed position.
     *
     */
    public String getToolTipText(IlvActivityGraphic ag,
                                 IlvPoint p,
                                 IlvTransformer transformer);
}
