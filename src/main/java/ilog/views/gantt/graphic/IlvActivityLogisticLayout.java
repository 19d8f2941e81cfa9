/*
 * Stacks overlapping activities of a Gantt row on separate levels so each stays visible. The
 * inherited simple layout first sets each bar's horizontal extent and the row height. This layout
 * then sorts the row's graphics by start, gives each a level, and rewrites each bar's y and height
 * from the level count and the arrange mode. TILE splits the free height into strips that do not
 * overlap, while the other modes stagger bars that overlap. PRETTY also hands the row its graphics
 * ordered by level.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.gantt.IlvTimeInterval;

import java.util.ArrayList;
import java.util.Date;

class IlvActivityLogisticLayout extends IlvActivitySimpleLayout {
  public static final int CASCADE = 1;
  
  public static final int PRETTY = 2;
  
  public static final int TILE = 3;
  
  private float activityHeight = 16.0F;
  
  /**
   * Default 2 is PRETTY.
   */
  private int arrangeMode = 2;
  
  public IlvActivityLogisticLayout(float rowHeight, float topMargin, float bottomMargin, float activityHeight, int arrangeMode) {
    super(rowHeight, topMargin, bottomMargin);
    this.arrangeMode = arrangeMode;
    // Called after super(...) so the clamp sees the final row height and margins.
    setActivityHeight(activityHeight);
  }
  
  public void arrange(IlvActivityGraphic graphic) {
    if (graphic == null)
      return; 
    IlvGanttRow ilvGanttRow = graphic.getGanttRow();
    if (ilvGanttRow == null)
      return; 
    // Overlapping activities require the whole row to be rearranged.
    if (ilvGanttRow.getOverlappingGraphics(graphic.getActivity().getTimeInterval()).size() > 1) {
      arrange(ilvGanttRow);
    } else {
      super.arrange(graphic);
    } 
  }
  
  public void arrange(IlvGanttRow row) {
    if (row.getActivityGraphicCount() <= 0)
      return; 
    // Lays out x, width and row height first; the loop below then overwrites only y and height.
    super.arrange(row);
    IlvActivityGraphic[] graphics = row.getGraphicsSortedByStart();
    int[] levels = new int[graphics.length];
    int levelCount = assignLevels(graphics, levels);
    // Example: available height 16 (row 20, margins 2 and 2), activity height 10 and three levels.
    // In the non-TILE modes the spacing is (16 - 10) / 2 = 3, so bars start at offsets 0, 3 and 6
    // and overlap. In TILE the spacing is 16 / 3 ≈ 5.33 and bars are 5.33 high, so they touch
    // without overlapping. A single level gives spacing 0.
    float spacing = computeSpacing(levelCount);
    float barHeight = (this.arrangeMode == 3 && levelCount > 1) ? computeBarHeight(levelCount) : getActivityHeight();
    float top = row.getTop() + getTopMargin();
    for (int index = 0; index < graphics.length; index++) {
      IlvRect ilvRect = graphics[index].getDefinitionRect();
      ilvRect.y = top + spacing * levels[index];
      ilvRect.height = barHeight;
      graphics[index].setDefinitionRect(ilvRect);
    } 
    if (this.arrangeMode == 2 && levelCount > 1) {
      IlvActivityGraphic[] orderedGraphics = orderByLevel(graphics, levels);
      row.setActivityGraphics(orderedGraphics);
    } 
  }
  
  private static IlvActivityGraphic[] orderByLevel(IlvActivityGraphic[] graphics, int[] levels) {
    IlvActivityGraphic[] orderedGraphics = new IlvActivityGraphic[graphics.length];
    int count = 0;
    // Graphics keep their start order within a level; bounding the outer loop by the graphic count
    // covers every level, since no level number can reach that count.
    for (int level = 0; level < levels.length; level++) {
      for (int index = 0; index < graphics.length; index++) {
        if (levels[index] == level) {
          orderedGraphics[count] = graphics[index];
          count++;
        } 
      } 
    } 
    return orderedGraphics;
  }
  
  private float computeSpacing(int levelCount) {
    float f = 0.0F;
    if (levelCount > 1)
      if (this.arrangeMode == 3) {
        f = getAvailableHeight() / levelCount;
      } else {
        f = (getAvailableHeight() - getActivityHeight()) / (levelCount - 1);
      }  
    return Math.min(f, getActivityHeight());
  }
  
  private float computeBarHeight(int levelCount) {
    if (this.arrangeMode == 3)
      return Math.min(getActivityHeight(), getAvailableHeight() / levelCount); 
    return Math.min(getActivityHeight(), getAvailableHeight());
  }
  
  // Puts each graphic on the first level whose last end time is not after its start time.
  private static int assignLevels(IlvActivityGraphic[] graphics, int[] levels) {
    // Holds, per level, the end time of the last graphic placed on it; greedy placement is correct
    // only because callers pass graphics sorted by start. Example: A 9–11, B 10–12, C 11–13 gives
    // A level 0, B level 1 (10 is before 11) and C level 0 (11 equals 11), so two levels.
    ArrayList arrayList = new ArrayList();
    for (int index = 0; index < graphics.length; index++) {
      int j = arrayList.size();
      int i;
      for (i = 0; i < j; i++) {
        Date levelEnd = (Date)arrayList.get(i);
        Date startTime = graphics[index].getActivity().getStartTime();
        if (startTime.equals(levelEnd) || startTime.after(levelEnd))
          break; 
      } 
      int level = i;
      levels[index] = level;
      if (level < j) {
        arrayList.set(level, graphics[index].getActivity().getEndTime());
      } else {
        arrayList.add(graphics[index].getActivity().getEndTime());
      } 
    } 
    return arrayList.size();
  }
  
  private static int countOverlaps(IlvActivityGraphic[] graphics, int count, IlvTimeInterval interval) {
    int i = 0;
    for (int index = 0; index < count; index++) {
      if (interval.overlaps(graphics[index].getActivity().getTimeInterval()))
        i++; 
    } 
    return i;
  }
  
  public float getActivityHeight() {
    return this.activityHeight;
  }
  
  public void setActivityHeight(float height) {
    // Clamps to the space between the margins so a bar never spills out of its row.
    this.activityHeight = Math.min(height, getAvailableHeight());
  }
  
  private float getAvailableHeight() {
    return getRowHeight() - getTopMargin() - getBottomMargin();
  }
  
  public int getArrangeMode() {
    return this.arrangeMode;
  }
}
