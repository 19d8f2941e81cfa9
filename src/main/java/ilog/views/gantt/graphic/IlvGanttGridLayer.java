package ilog.views.gantt.graphic;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.graphic.grid.IlvHorizontalGanttGrid;
import ilog.views.gantt.graphic.grid.IlvVerticalGanttGrid;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * The <code>IlvGanttGridLayer</code> layer is responsible to draw the horizontal
 * and vertical grid.
 * <p>The <code>IlvGanttGridLayer</code> contains a <code>IlvGanttGridRenderer</code>
 * for each direction: horizontal and vertical that can performs the effective
 * drawing.
 * <p>The horizontal and vertical renderers are given defaults at creation time
 * and can be modified later using the <code>setHorizontalGrid</code> and
 * <code>setVerticalGrid</code> setters. 
 * 
 * @see IlvHorizontalGanttGrid
 * @see IlvVerticalGanttGrid
 * @see IlvGanttGridRenderer
 */
class IlvGanttGridLayer extends IlvManagerLayer {
    private IlvGanttGridContext gridContext;
    private IlvGanttGridRenderer horizontalGrid;
    private IlvGanttGridRenderer verticalGrid;
    
    IlvGanttGridLayer(IlvGanttGridContext gridContext) {
        super(Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.gridContext = gridContext;
        // The setters accept null, which makes drawGrids skip that direction.
        setVerticalGrid(new IlvVerticalGanttGrid());
        setHorizontalGrid(new IlvHorizontalGanttGrid());
    }

    /**
     * @return the horizontal grid rendering object.
     */
    public IlvGanttGridRenderer getHorizontalGrid() {
        return horizontalGrid;
    }

    /**
     * Sets the horizontal grid rendering object to <code>horizontalGrid</code>.
     * @param horizontalGrid The new horizontal grid rendering object
     */
    public void setHorizontalGrid(IlvGanttGridRenderer horizontalGrid) {
        this.horizontalGrid = horizontalGrid;
    }
    
    /**
     * @return the vertical grid rendering object.
     */
    public IlvGanttGridRenderer getVerticalGrid() {
        return verticalGrid;
    }

    /**
     * Sets the vertical grid rendering object to <code>verticalGrid</code>.
     * @param verticalGrid The new vertical grid rendering object
     */
    public void setVerticalGrid(IlvGanttGridRenderer verticalGrid) {
        this.verticalGrid = verticalGrid;
    }

    /**
     * Horizontal lines are drawn first, so vertical lines paint over them where they cross.
     */
    void drawGrids(Graphics g, IlvGanttGridContext gc) {
        if(horizontalGrid != null){
            horizontalGrid.draw(g, gc);
        }
        if(verticalGrid != null){
            verticalGrid.draw(g, gc);
        }
    }
    
    /**
     * Draws the layer and then, if the layer is visible in the view,
     * the horizontal and vertical grids.
     */
    protected void draw(Graphics g, IlvManagerView mgrView) {
        // The layer's own contents are drawn first and the grids over them. The grids are skipped
        // for views in which the layer is hidden.
        super.draw(g,mgrView);
        if (!isVisible(mgrView)) {
            return;
        }
        drawGrids(g, gridContext);
    }
    
    /**
     * Prints the grids clipped to the transformed rectangle, restoring the
     * previous clip afterwards.
     */
    public void print(Graphics g, IlvRect rect, IlvTransformer t) {
        if (!isVisible())
            return;
        // Copied because boundingBox and intersection change the rectangle in place. The caller's
        // rect stays untouched.
        IlvRect clip = new IlvRect(rect);
        // A null transformer uses rect unchanged.
        if (t != null) {
            t.boundingBox(clip, false);
        }
        Shape previousShape = g.getClip();
        Rectangle r = g.getClipBounds();
        // A null clip bounds means no clip is set, so the transformed rectangle alone limits
        // printing.
        if (r != null) {
            IlvRect clipRect = new IlvRect(r.x, r.y, r.width, r.height);
            clip.intersection(clipRect);
        }
        Rectangle2D.Float rfClip = new Rectangle2D.Float(clip.x, clip.y,
            clip.width, clip.height);
        ((Graphics2D)g).clip(rfClip);
        // Grids are drawn through a context wrapping the print transformer t instead of
        // gridContext directly.
        drawGrids(g, new TransformedGridContext(gridContext, t));
        // Restores the caller's clip so output after this layer is not confined to the grid
        // rectangle.
        g.setClip(previousShape);
    }

}
