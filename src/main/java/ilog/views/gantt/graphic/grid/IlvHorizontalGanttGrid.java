package ilog.views.gantt.graphic.grid;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.graphic.IlvFilledRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class defines a grid drawn behind the activities.
 * The line positions are related to the positions of the resources.
 * 
 */
public class IlvHorizontalGanttGrid extends IlvAbstractGanttGrid {
    
    /**
     * False by default; when true, each row's background is painted in alternating colors.
     */
    private boolean filled;
    
    /**
     * Bounds are reset by move and resize before every draw, so the initial size has no effect.
     */
    private IlvFilledRectangle oddRowRectangle = new IlvFilledRectangle(new IlvRect(0, 16, 16, 16));
    private IlvFilledRectangle evenRowRectangle = new IlvFilledRectangle(new IlvRect(0, 16, 16, 16));

    public IlvHorizontalGanttGrid() {
        setForeground(Color.lightGray);
        setEvenRowsBackground(new Color(239, 247, 255));
        setOddRowsBackground(Color.white);
    }    
    
    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void draw(Graphics java2d, IlvGanttGridContext potx) {

        int rowCount = potx.getVisibleGanttRowCount();
        // With no rows there is nothing to draw, and row 0 could not be fetched.
        if (rowCount == 0) return;
        
        Rectangle clipBounds = java2d.getClipBounds();
        
        int ii = 0;
        IlvGanttRow resource = potx.getVisibleGanttRowAt(ii);
        // Only y matters; p1 and p2 hold the row's top and bottom, in view coordinates once
        // transformed.
        IlvPoint p1 = new IlvPoint(0, resource.getTop());
        IlvPoint p2 = new IlvPoint(0, resource.getBottom());
        
        IlvTransformer transformer = potx.getTransformer();
        
        if (transformer != null) {
          transformer.apply(p1);
          transformer.apply(p2);
        }
        
        // skip the rows above the clip area
        boolean odd = true;
        // Stops at the last row so ii stays a valid index. odd flips once per row, so colors stay
        // tied to the row index: row 0 is odd.
        while ((ii + 1) < rowCount && p2.y < clipBounds.y) {
                ii++;
                odd = !odd;
                resource = potx.getVisibleGanttRowAt(ii);
                // Rows are taken as contiguous: the next top is the previous bottom, and only the
                // bottom is transformed.
                p1.y = p2.y;
                p2.y = resource.getBottom();
                if (transformer != null) {
                    transformer.apply(p2);
                }
        }

        // Even the last row ends above the clip, so nothing is visible.
        if (p2.y < clipBounds.y)
            return;

        int maxy = clipBounds.y + clipBounds.height;
        // At least 1, so the fill stays clear of the separator lines.
        float strokeWidth = Math.max(line.getLineWidth(), 1);
        // Separator one pixel above the row bottom, spanning only the clip width.
        IlvPoint lineFrom = new IlvPoint(clipBounds.x, p2.y - 1);
        IlvPoint lineTo = new IlvPoint(clipBounds.x+clipBounds.width, lineFrom.y);
        
        // draw grid
        while (p1.y <= maxy) {
          line.setFrom(lineFrom);
          line.setTo(lineTo);
          // Coordinates are already in view space, so no transformer is passed.
          line.draw(java2d,null);
          if (filled) {
              IlvFilledRectangle rect = evenRowRectangle;
              if (odd)
                  rect = oddRowRectangle;
              // Example: p1.y 20, p2.y 40, stroke 1 gives a fill from 20.5 with height 18, ending
              // at 38.5, just above the line at 39.
              rect.move(clipBounds.x, p1.y + strokeWidth / 2);
              rect.resize(clipBounds.width, p2.y - p1.y - strokeWidth - 1);
              rect.draw(java2d, null);
          }
          
          // Ends after the last visible row, even if the clip extends further down.
          if (++ii>=rowCount) return;
          odd = !odd;
          resource = potx.getVisibleGanttRowAt(ii);
          p1.y = p2.y;
          p2.y = resource.getBottom();
          if (transformer != null) {
              transformer.apply(p2);
          }
          lineFrom.y = p2.y - 1;
          lineTo.y = lineFrom.y; 
        }
    }
    
    /**
     * Sets the color for the odd rows.
     * @param aColor the new background color
     * @see #getOddRowsBackground
     * @see #setEvenRowsBackground
     * @see #getEvenRowsBackground
     */
    public void setOddRowsBackground(Color aColor) {
        oddRowRectangle.setForeground(aColor);
    }
    
    /**
     * Returns the color for the odd rows.
     * @return the background color used to draw the odd rows
     * @see #setOddRowsBackground
     * @see #setEvenRowsBackground
     * @see #getEvenRowsBackground
     */
    public Color getOddRowsBackground() {
        return oddRowRectangle.getForeground();
    }
    
    /**
     * Sets the color for the even rows.
     * @param aColor the new background color
     * @see #getEvenRowsBackground
     * @see #setOddRowsBackground
     * @see #getOddRowsBackground
     */
    public void setEvenRowsBackground(Color aColor) {
        evenRowRectangle.setForeground(aColor);
    }
    
    /**
     * Returns the color for the even rows.
     * @return the background color used to draw the even rows
     * @see #setEvenRowsBackground
     * @see #setOddRowsBackground
     * @see #getOddRowsBackground
     */
    public Color getEvenRowsBackground() {
        return evenRowRectangle.getForeground();
    }
}
