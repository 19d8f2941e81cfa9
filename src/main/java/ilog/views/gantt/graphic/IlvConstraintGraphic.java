/*
 * Draws a Gantt constraint as an orthogonal link between two activity graphics.
 * getConnectionPoints picks an anchor on each bar, at mid-height and at the start or end x chosen
 * by the constraint type. getLinkPoints turns the two anchors into a straight segment, a
 * four-point elbow or a six-point detour, and the base link's drawing, hit box and point access
 * read that polyline. The link is hidden whenever either end is hidden, its points cannot be
 * edited, and its tooltip falls back to the constraint type and the two activity names.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvHandlesSelection;
import ilog.views.IlvLinkImage;
import ilog.views.IlvLinkImageSelection;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.shared.IlvUtility;
import ilog.views.swing.IlvToolTipManager;

import java.awt.Graphics;

public class IlvConstraintGraphic extends IlvLinkImage {
  public static final float DEFAULT_HORIZONTAL_EXTREMITY_SEGMENT_LENGTH = 10.0F;
  
  public static final float DEFAULT_VERTICAL_EXTREMITY_SEGMENT_LENGTH = 10.0F;
  
  public static final int TIME_INTERVAL_CONNECTION = 0;
  
  public static final int BOUNDING_BOX_CONNECTION = 1;
  
  /**
   * TIME_INTERVAL_CONNECTION by default, which anchors on the bars' definition rectangles rather
   * than their bounding boxes.
   */
  private int connectionType = 0;
  
  /**
   * Scratch array shared by all instances; arrowBBox fills it before taking its bounding box.
   */
  private static final IlvPoint[] arrowPoints = new IlvPoint[3];
  
  private IlvConstraint constraint;
  
  private float horizontalExtremitySegmentLength = 10.0F;
  
  static {
    for (int index = 0; index < 3; index++)
      arrowPoints[index] = new IlvPoint(0.0F, 0.0F); 
  }
  
  public IlvConstraintGraphic() {
    this(null, null, null);
  }
  
  public IlvConstraintGraphic(IlvActivityGraphic fromGraphic, IlvActivityGraphic toGraphic, IlvConstraint constraint) {
    super(fromGraphic, toGraphic, true);
    this.constraint = constraint;
  }
  
  public IlvConstraint getConstraint() {
    return this.constraint;
  }
  
  public void setConstraint(IlvConstraint constraint) {
    this.constraint = constraint;
  }
  
  public float getHorizontalExtremitySegmentLength() {
    return this.horizontalExtremitySegmentLength;
  }
  
  public void setHorizontalExtremitySegmentLength(float length) {
    this.horizontalExtremitySegmentLength = length;
  }
  
  private float getRowHalfHeight() {
    IlvGraphicBag ilvGraphicBag = getGraphicBag();
    // The vertical threshold for straight links, and the detour offset, come from half the row
    // height of the layer holding the from graphic, and that layer must be an
    // IlvActivityGraphicLayer for the cast to succeed. Outside a manager 10 is used.
    if (ilvGraphicBag instanceof IlvManager) {
      IlvGraphic ilvGraphic = getFrom();
      IlvManagerLayer ilvManagerLayer = ((IlvManager)ilvGraphicBag).getManagerLayer(ilvGraphic);
      IlvActivityGraphicLayer ilvActivityGraphicLayer = (IlvActivityGraphicLayer)ilvManagerLayer;
      return ilvActivityGraphicLayer.getRowHeight() / 2.0F;
    } 
    return 10.0F;
  }
  
  public void getConnectionPoints(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer transformer) {
    IlvActivityGraphic fromGraphic = (IlvActivityGraphic)getFrom();
    IlvActivityGraphic toGraphic = (IlvActivityGraphic)getTo();
    IlvRect toRect, fromRect;
    // Any value other than 0 falls back to bounding boxes.
    switch (this.connectionType) {
      case 0:
        fromRect = fromGraphic.getDefinitionRect();
        toRect = toGraphic.getDefinitionRect();
        if (transformer != null) {
          transformer.apply(fromRect);
          transformer.apply(toRect);
        } 
        break;
      default:
        fromRect = fromGraphic.boundingBox(transformer);
        toRect = toGraphic.boundingBox(transformer);
        break;
    } 
    fromPoint.y = fromRect.y + fromRect.height / 2.0F;
    toPoint.y = toRect.y + toRect.height / 2.0F;
    // The first word of the type picks the edge of the from bar and the second the edge of the to
    // bar, so END_START joins the from bar's right edge to the to bar's left edge. Any other type
    // leaves x as the caller passed it in.
    if (isConstraintType(IlvConstraintType.START_END)) {
      fromPoint.x = fromRect.x;
      toPoint.x = toRect.x + toRect.width;
    } else if (isConstraintType(IlvConstraintType.START_START)) {
      fromPoint.x = fromRect.x;
      toPoint.x = toRect.x;
    } else if (isConstraintType(IlvConstraintType.END_START)) {
      fromPoint.x = fromRect.x + fromRect.width;
      toPoint.x = toRect.x;
    } else if (isConstraintType(IlvConstraintType.END_END)) {
      fromPoint.x = fromRect.x + fromRect.width;
      toPoint.x = toRect.x + toRect.width;
    } 
    clampPoint(fromPoint);
    clampPoint(toPoint);
  }
  
  // Keeps coordinates within a range that the graphics system can draw.
  private static void clampPoint(IlvPoint point) {
    // Each coordinate is limited to the range -16383 to 16383.
    point.x = Math.max(point.x, -16383.0F);
    point.x = Math.min(point.x, 16383.0F);
    point.y = Math.max(point.y, -16383.0F);
    point.y = Math.min(point.y, 16383.0F);
  }
  
  private boolean isConstraintType(IlvConstraintType type) {
    return (getConstraint().getType() == type);
  }
  
  public int getPointsCardinal() {
    // Only the two end points are exposed, so link editing sees a plain two-point link; getPointAt
    // maps index 1 to the last computed point.
    return 2;
  }
  
  public IlvPoint getPointAt(int index, IlvTransformer transformer) {
    IlvPoint[] points = getLinkPoints(transformer);
    if (index == 0 || index == 1) {
      if (index == 0)
        return points[0]; 
      return points[points.length - 1];
    } 
    throw new IllegalArgumentException("index should be 0 or 1");
  }
  
  public IlvPoint[] getLinkPoints(IlvTransformer transformer) {
    IlvPoint start = new IlvPoint();
    IlvPoint end = new IlvPoint();
    getConnectionPoints(start, end, transformer);
    // Anchors less than half a scaled row apart vertically are joined by one straight segment.
    if (Math.abs(start.y - end.y) < getScaledOffset(transformer)) {
      IlvPoint[] points = new IlvPoint[2];
      points[0] = start;
      points[1] = end;
      return points;
    } 
    int pointCount = 4;
    IlvPoint startBend = new IlvPoint();
    IlvPoint endBend = new IlvPoint();
    startBend.y = start.y;
    endBend.y = end.y;
    // The horizontal stub is not scaled by the transformer, unlike the vertical offset.
    float segmentLength = getHorizontalExtremitySegmentLength();
    if (isConstraintType(IlvConstraintType.START_END)) {
      startBend.x = start.x - segmentLength;
      endBend.x = end.x + segmentLength;
    } else if (isConstraintType(IlvConstraintType.START_START)) {
      startBend.x = start.x - segmentLength;
      endBend.x = end.x - segmentLength;
    } else if (isConstraintType(IlvConstraintType.END_START)) {
      startBend.x = start.x + segmentLength;
      endBend.x = end.x - segmentLength;
    } else if (isConstraintType(IlvConstraintType.END_END)) {
      startBend.x = start.x + segmentLength;
      endBend.x = end.x + segmentLength;
    } 
    // When the bends cannot be aligned, the link makes a detour with six points.
    if (isConstraintType(IlvConstraintType.START_START)) {
      // Same-edge types share one x: START_START takes the leftmost bend and END_END (below) the
      // rightmost, so both vertical runs fall on one line.
      if (startBend.x < endBend.x) {
        endBend.x = startBend.x;
      } else {
        startBend.x = endBend.x;
      } 
    } else if (isConstraintType(IlvConstraintType.END_START)) {
      // Example: the from bar ends at 100, the to bar starts at 150 and the segment is 10, so the
      // bends are at 110 and 140. The vertical run moves to 110, giving (100,y1) (110,y1) (110,y2)
      // (150,y2). If the to bar starts at 105, the bends are 110 and 95 and the six-point path is
      // used.
      if (startBend.x < endBend.x) {
        endBend.x = startBend.x;
      } else {
        pointCount = 6;
      } 
    } else if (isConstraintType(IlvConstraintType.START_END)) {
      if (startBend.x > endBend.x) {
        endBend.x = startBend.x;
      } else {
        pointCount = 6;
      } 
    } else if (isConstraintType(IlvConstraintType.END_END)) {
      if (startBend.x > endBend.x) {
        endBend.x = startBend.x;
      } else {
        startBend.x = endBend.x;
      } 
    } 
    IlvPoint[] points = new IlvPoint[pointCount];
    if (pointCount == 4) {
      points[0] = start;
      points[1] = startBend;
      points[2] = endBend;
      points[3] = end;
    } else {
      // The detour's horizontal run lies half a scaled row height from the target's mid-line, on
      // the side facing the source.
      float detourY = endBend.y;
      if (startBend.y < endBend.y) {
        detourY -= getScaledOffset(transformer);
      } else {
        detourY += getScaledOffset(transformer);
      } 
      IlvPoint detourStart = new IlvPoint(startBend.x, detourY);
      IlvPoint detourEnd = new IlvPoint(endBend.x, detourY);
      points[0] = start;
      points[1] = startBend;
      points[2] = detourStart;
      points[3] = detourEnd;
      points[4] = endBend;
      points[5] = end;
    } 
    return points;
  }
  
  public void draw(Graphics graphics, IlvTransformer transformer) {
    // The link is skipped when either end graphic is hidden; isVisible applies the same rule.
    if (getFrom().isVisible() && getTo().isVisible())
      super.draw(graphics, transformer); 
  }
  
  protected void drawArrow(Graphics graphics, IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer transformer) {
    if (!isOriented())
      return; 
    float f = getArrowSize();
    IlvUtility.drawArrow(graphics, fromPoint.x, fromPoint.y, toPoint.x, toPoint.y, 1.0F, f);
  }
  
  protected IlvRect arrowBBox(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer transformer) {
    float f = getArrowSize();
    // Writes the three arrow corners into the shared static array, then bounds them.
    IlvUtility.ComputeArrow(fromPoint.x, fromPoint.y, toPoint.x, toPoint.y, 1.0F, arrowPoints, f);
    IlvRect ilvRect = new IlvRect();
    IlvUtil.BoundingBox(ilvRect, arrowPoints, 3);
    return ilvRect;
  }
  
  public boolean allowsPointInsertion() {
    // Bend points are always computed in getLinkPoints, so point insertion and removal are
    // refused.
    return false;
  }
  
  public boolean allowsPointRemoval() {
    return false;
  }
  
  public boolean isVisible() {
    return (super.isVisible() && getFrom().isVisible() && getTo().isVisible());
  }
  
  public boolean zoomable() {
    return false;
  }
  
  private float getScaledOffset(IlvTransformer transformer) {
    float f = getRowHalfHeight();
    // Scales by the transformer's x22 coefficient, the one that multiplies y, so the offset
    // follows vertical zoom.
    if (transformer != null)
      f = (float)(f * transformer.getx22()); 
    return f;
  }
  
  protected float getArrowSize() {
    // A third of the extremity segment, 10 / 3 ≈ 3.33 by default.
    return getHorizontalExtremitySegmentLength() / 3.0F;
  }
  
  public int getConnectionType() {
    return this.connectionType;
  }
  
  public void setConnectionType(int connectionType) {
    this.connectionType = connectionType;
  }
  
  public IlvSelection makeSelection() {
    IlvHandlesSelection ilvHandlesSelection = new IlvLinkImageSelection(this);
    ilvHandlesSelection.setHandlesShape(1);
    return ilvHandlesSelection;
  }
  
  public String getToolTipText(IlvPoint point, IlvTransformer transformer) {
    // An explicitly set tooltip wins; otherwise the text lists the constraint type, then the from
    // and to activity names.
    String str = getToolTipText();
    if (str != null)
      return str; 
    IlvConstraint ilvConstraint = getConstraint();
    IlvActivity fromActivity = ilvConstraint.getFromActivity();
    IlvActivity toActivity = ilvConstraint.getToActivity();
    IlvConstraintType ilvConstraintType = ilvConstraint.getType();
    return IlvToolTipManager.createMultiLineToolTipText(new String[] { ilvConstraintType
          .toString(), fromActivity.getName(), toActivity.getName() }, 2);
  }
}
