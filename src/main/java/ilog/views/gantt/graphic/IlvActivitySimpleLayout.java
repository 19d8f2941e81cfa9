/*
 * Places each activity as a single bar spanning its start-to-end time units, at a fixed offset
 * below the row top, and sets the row to the configured height. Activity height is not stored but
 * derived from row height and margins, so setting one of these adjusts the others.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;

import java.io.IOException;
import java.io.ObjectInputStream;

class IlvActivitySimpleLayout extends IlvActivityLayout {
  private float topMargin = 2.0F;
  
  private float bottomMargin = 2.0F;
  
  private float rowHeight = 20.0F;
  
  /**
   * Scratch rectangle reused by every layoutActivity call; it is transient, so readObject
   * recreates it after deserialization.
   */
  private transient IlvRect activityRect = new IlvRect();
  
  public IlvActivitySimpleLayout(float rowHeight, float topMargin, float bottomMargin) {
    // Margins are set before the row height because setRowHeight checks the new height against
    // them and may zero them.
    setTopMargin(topMargin);
    setBottomMargin(bottomMargin);
    setRowHeight(rowHeight);
  }
  
  public IlvActivitySimpleLayout() {}
  
  public void arrange(IlvGanttRow row) {
    for (int index = 0; index < row.getActivityGraphicCount(); index++) {
      IlvActivityGraphic ilvActivityGraphic = row.getActivityGraphic(index);
      layoutActivity(ilvActivityGraphic);
    } 
    row.setHeight(getRowHeight());
  }
  
  public void arrange(IlvActivityGraphic graphic) {
    if (graphic == null)
      return; 
    IlvGanttRow ilvGanttRow = graphic.getGanttRow();
    if (ilvGanttRow == null)
      return; 
    layoutActivity(graphic);
    ilvGanttRow.setHeight(getRowHeight());
  }
  
  private final void layoutActivity(IlvActivityGraphic graphic) {
    IlvGanttRow ilvGanttRow = graphic.getGanttRow();
    IlvTimeConverter ilvTimeConverter = ilvGanttRow.getTimeConverter();
    // Without a time converter the graphic keeps its previous rectangle.
    if (ilvTimeConverter == null)
      return; 
    IlvActivity ilvActivity = graphic.getActivity();
    float startX = (float)ilvTimeConverter.getUnits(ilvActivity.getStartTime());
    float endX = (float)ilvTimeConverter.getUnits(ilvActivity.getEndTime());
    this.activityRect.reshape(startX, getActivityYPosition(ilvGanttRow), endX - startX, 
        getActivityHeight());
    graphic.setDefinitionRect(this.activityRect);
  }
  
  public float getTopMargin() {
    return this.topMargin;
  }
  
  public void setTopMargin(float topMargin) {
    this.topMargin = topMargin;
  }
  
  public float getBottomMargin() {
    return this.bottomMargin;
  }
  
  public void setBottomMargin(float bottomMargin) {
    this.bottomMargin = bottomMargin;
  }
  
  public float getRowHeight() {
    return this.rowHeight;
  }
  
  public void setRowHeight(float rowHeight) {
    if (rowHeight <= 0.0F)
      throw new IllegalArgumentException("Gantt row height must be > 0."); 
    // Margins are dropped when too little height remains. With top and bottom 2, a height of 5
    // leaves 1, which is not above 2, but 5 - 2 = 3 is, so only the bottom margin becomes 0. A
    // height of 3 fails both tests, so both margins become 0.
    if (rowHeight - this.topMargin - this.bottomMargin > this.topMargin) {
      this.rowHeight = rowHeight;
    } else if (rowHeight - this.topMargin > this.topMargin) {
      this.rowHeight = rowHeight;
      this.bottomMargin = 0.0F;
    } else {
      this.rowHeight = rowHeight;
      this.topMargin = 0.0F;
      this.bottomMargin = 0.0F;
    } 
  }
  
  protected float getActivityYPosition(IlvGanttRow row) {
    return row.getTop() + getTopMargin();
  }
  
  public float getActivityHeight() {
    return this.rowHeight - this.topMargin - this.bottomMargin;
  }
  
  public void setActivityHeight(float height) {
    if (height <= 0.0F)
      throw new IllegalArgumentException("Activity height must be > 0."); 
    // The height is reached by resizing the bottom margin: row 20, top 2 and height 10 give bottom
    // 8. A height above row minus top sets bottom to 0, so the resulting height is smaller than
    // the one asked for.
    if (height + this.topMargin > this.rowHeight) {
      this.bottomMargin = 0.0F;
    } else {
      this.bottomMargin = this.rowHeight - this.topMargin - height;
    } 
  }
  
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    this.activityRect = new IlvRect();
  }
}
