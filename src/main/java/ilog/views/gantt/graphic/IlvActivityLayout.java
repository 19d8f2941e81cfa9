/*
 * Contract for layouts that place activity graphics in Gantt rows, either one graphic or a whole
 * row at a time, and that expose row height, margins and activity height.
 */
package ilog.views.gantt.graphic;

abstract class IlvActivityLayout {
  abstract void arrange(IlvActivityGraphic graphic);
  
  abstract void arrange(IlvGanttRow row);
  
  abstract float getRowHeight();
  
  abstract void setRowHeight(float rowHeight);
  
  abstract float getTopMargin();
  
  abstract void setTopMargin(float topMargin);
  
  abstract float getBottomMargin();
  
  abstract void setBottomMargin(float bottomMargin);
  
  abstract float getActivityHeight();
}
