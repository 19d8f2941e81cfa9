/*
 * A Swing slider look that shows a value range with two thumbs: the first thumb marks the model
 * value and the second marks value plus extent. The thumb geometry methods place both thumbs and
 * their bounding `unionRect` from the model. The track painter uses those rectangles to draw the
 * selected span normally and the rest darker, and `paint` adds both thumbs after the base slider
 * is drawn. `TrackListener2` decides on press whether a thumb, the interval or the bare track was
 * hit, writes the model while dragging and handles double clicks on release. Model changes reach
 * `ChangeHandler`, which repositions the thumbs and repaints, while layout property changes reach
 * `PropertyChangeHandler2`, which recomputes the geometry.
 */
package ilog.views.chart.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

class IlvDoubleSliderUI extends BasicSliderUI
    implements SwingConstants
{
    
    /**
     * Rectangle used to store the second thumb geometry,
     * where {@link BasicSliderUI#thumbRect} stores the first thumb 
     * geometry.
     **/
    protected Rectangle thumbRect2 = new Rectangle();
    /**
     * Smallest rectangle holding both thumbs, rebuilt with each thumb placement; a press inside it
     * but outside both thumbs drags the interval, and track clicks and auto-scrolling are measured
     * against its edges.
     */
    protected Rectangle unionRect = new Rectangle();
    
    /**
     * Buffer used to paint the track.
     */
    protected Rectangle buffer = new Rectangle();
    
    /**
     * A fixed thumb is painted darker and acts as a barrier: dragging the first thumb cannot pass
     * a fixed second thumb, and dragging the second cannot pass below a fixed first thumb; a
     * double click on a thumb toggles its flag.
     */
    protected boolean firstSliderFixed = false;
    protected boolean secondSliderFixed = false;
    
    /**
     * Values of `dragging`, set on mouse press and reset to NO_DRAG on release.
     */
    public final int NO_DRAG = 0;
    public final int DRAGGING_INTERVAL = 1;
    public final int DRAGGING_LOWBOUND = 2;
    public final int DRAGGING_HIGHBOUND = 3;
    
    /**
     *  The 'dragging' variable contains the state of the slider.
     *  In case of a click on a thumb, 'dragging' is set to
     *  DRAGGING_LOWBOUND or to DRAGGING_HIGHBOUND, depending on which thumb
     *  is clicked. When the user clicks on the segment of the slider that is
     *  between the thumbs, 'dragging' is set to DRAGGING_INTERVAL.
     */
    protected int dragging = NO_DRAG;
    
    /**
     * Set once a thumb or the interval has been dragged since the last
     * press; a double click only acts when no drag happened.
     */
    protected boolean isDragging = false;
    
    public IlvDoubleSliderUI(JSlider b)
    {
	super(b);
    }
    
    /**
     * An `IlvDoubleSlider` supplies its own tick length; any other slider keeps the base value.
     */
    protected int getTickLength() {
	if (slider instanceof IlvDoubleSlider)
	    return ((IlvDoubleSlider)slider).getTickSize();
	return super.getTickLength();
    }
    
    /**
     * Length along the track comes from the thumb size and thickness from the track size, swapped
     * for vertical sliders; thumb size 8 and track size 14 give 8x14 horizontally and 14x8
     * vertically.
     */
    protected Dimension getThumbSize() {
	if (slider instanceof IlvDoubleSlider) {
	    int length = ((IlvDoubleSlider)slider).getThumbSize();
	    int thickness = ((IlvDoubleSlider)slider).getTrackSize();
	    return (slider.getOrientation() == JSlider.HORIZONTAL) ? 
		new Dimension(length, thickness) :
		new Dimension(thickness, length);
	}
	return super.getThumbSize();
    }
    
    /**
     * Both rectangles get the same size so that hit tests, clamping and painting treat the two
     * thumbs alike.
     */
    protected void calculateThumbSize() {
	Dimension size = getThumbSize();
	thumbRect.setSize( size.width, size.height );
	thumbRect2.setSize( size.width, size.height );
    }
    
    /**
     * Only the toggled thumb's area is repainted, which is enough because the flag changes just
     * that thumb's fill.
     */
    public void setSliderFixed(boolean isFirstThumb, boolean val) {
	if (isFirstThumb)
	    firstSliderFixed = val;
	else
	    secondSliderFixed = val;
	
	Rectangle r = (isFirstThumb) ? thumbRect : thumbRect2;
	slider.repaint(r);
    }
    
    /**
     * The track rectangle is narrowed to the span between the two thumb centres so the base
     * painter draws only the selected part, then it is restored from `buffer` and the outer parts
     * are filled darker.
     */
    public void paintTrack(Graphics g)
    {
	// Pick `t1` as the thumb on the low-pixel side (left, or bottom when vertical) and `t2` as the
	// other; inversion swaps which model end lies where.
	Rectangle t1 = (slider.getInverted()) ? thumbRect2 : thumbRect;
	Rectangle t2 = (slider.getInverted()) ? thumbRect : thumbRect2;
	buffer.setRect(trackRect);

	// Restrict the track to the part between the thumbs
	if (slider.getOrientation() == JSlider.HORIZONTAL) {
	    trackRect.x = t1.x + t1.width / 2; // Anchor track start at thumbA's center
	    // With `t1` at x 20 and `t2` at x 60, both 10 wide, the track runs from 25 with width 65 -
	    // 25 - 1 = 39, and clamps to 0 if the thumbs cross.
	    trackRect.width = 
		Math.max(0, (t2.x + t2.width / 2 ) 
			 - trackRect.x - 1); // Extend to thumbB's center
	} else {
	    // Vertically `t2` is the upper thumb, so the span runs from its centre down to the centre
	    // of `t1`.
	    trackRect.y = t2.y + t2.height / 2;  // Anchor track start at thumbB
	    trackRect.height = 
		Math.max(0, (t1.y + t1.height / 2) 
			 - trackRect.y - 1); // Extend to thumbA's center
	}
	// draw the track if it is not collapsed.
	if ((trackRect.width >= 2) && (trackRect.height >= 2))
	    super.paintTrack(g);
	// The outer fills are measured against the full track, so the original rectangle must be back
	// before they are drawn.
	trackRect.setRect(buffer);
		
	// draw in a different color, the parts of the track that
	// are not between the thumbs.
	Color cols = g.getColor();
	g.setColor(slider.getBackground().darker());
	// Vertically the darker parts run from the track top to the top of the upper thumb and from
	// the bottom of the lower thumb to the track end.
	if (slider.getOrientation() == JSlider.VERTICAL) {
	    if (!t1.isEmpty()) {
		g.fillRect(trackRect.x, trackRect.y, trackRect.width, 
		   t2.y - trackRect.y);
	    }
	    if (!t2.isEmpty()) {
		g.fillRect(trackRect.x, (t1.y + t1.height), trackRect.width, 
		   trackRect.y+trackRect.height - (t1.y + t1.height));
	    }
	} else {	    	   
	    // Horizontally they run from the track start to the left edge of `t1` and from the right
	    // edge of `t2` to the track end.
	    if (!t1.isEmpty()) { 
		g.fillRect(trackRect.x, trackRect.y, t1.x - trackRect.x, 
		   trackRect.height);
	    }
	    if (!t2.isEmpty()) {
		g.fillRect((t2.x + t2.width), trackRect.y, trackRect.x+trackRect.width - 
		   (t2.x + t2.width), trackRect.height);
	    }
	}
	g.setColor(cols);
    }
    
    /**
     * Each track end keeps room for half the widest end label, but never less than a full thumb
     * length, because a thumb at either end sits wholly outside its value's pixel; labels 30 and
     * 50 wide with an 8-pixel thumb give max(25, 8) = 25.
     */
    protected void calculateTrackBuffer() {
        if (slider.getPaintLabels() && slider.getLabelTable() != null) {
            // Ensure labels that stick over the ends of the slider are not
            // cropped.
            Component highLabel = getHighestValueLabel();
            Component lowLabel = getLowestValueLabel();
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
		trackBuffer = Math.max(highLabel.getBounds().width, 
			lowLabel.getBounds().width) / 2;
		trackBuffer = Math.max(trackBuffer, thumbRect.width);
	    } else {
		trackBuffer = Math.max(highLabel.getBounds().height, 
			lowLabel.getBounds().height) / 2;
		trackBuffer = Math.max(trackBuffer, thumbRect.height);
	    }
	} else {
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
		trackBuffer = thumbRect.width;
	    } else { 
		trackBuffer = thumbRect.height;
	    }    
	}
    }
    
    /**
     * Relies on `trackRect` already being laid out, since positions come from the track and
     * `x/yPositionForValue`.
     */
    protected void calculateThumbLocation() {
	// Locate both thumbs and the rectangle enclosing them.
	calculateThumbLocation(true, thumbRect);
	calculateThumbLocation(false, thumbRect2); 
	unionRect.setRect(thumbRect.x, thumbRect.y, thumbRect.width, 
			  thumbRect.height);
	unionRect.add(thumbRect2);
    }

    /**
     * The base UI installs whatever these factories return, so this handler and the next two
     * replace the base listeners entirely.
     */
    protected PropertyChangeListener createPropertyChangeListener(JSlider slider) {
	return new PropertyChangeHandler2();
    }

    protected ChangeListener createChangeListener(JSlider slider) {
	return new ChangeHandler();
    }

    protected TrackListener createTrackListener(JSlider slider) {
	return new TrackListener2();
    }

    
    /**
     * The first thumb follows the model value and the second follows value plus extent; the
     * parameter shadows the field so either rectangle can be filled.
     */
    protected void calculateThumbLocation(boolean isFirstThumb, 
					  Rectangle thumbRect) {
	int value = isFirstThumb ? slider.getValue() :
	    slider.getValue()+slider.getExtent();
	
	if (slider.getSnapToTicks()) {
	  int oldValue = value;
	  int snappedValue = oldValue;
          int majorTickSpacing = slider.getMajorTickSpacing();
          int minorTickSpacing = slider.getMinorTickSpacing();
          int tickSpacing = 0;
  
	  // Snapping prefers the minor spacing and falls back to the major one; with no spacing set,
	  // no snapping happens.
	  if (minorTickSpacing > 0) {
	      tickSpacing = minorTickSpacing;
	  } 
	  else if (majorTickSpacing > 0) {
	      tickSpacing = majorTickSpacing; 
	  }
  
  	  if (tickSpacing != 0) {
	      // If it's not on a tick, change the value
	      if ((oldValue - slider.getMinimum()) % tickSpacing != 0) {
		  // With minimum 0, spacing 5 and value 12: 12 % 5 = 2, 12 / 5 = 2.4 rounds to 2, so the
		  // value snaps to 10.
		  float temp = (float)(oldValue - slider.getMinimum()) / 
					 (float)tickSpacing;
		  int whichTick = Math.round(temp);
		  snappedValue = slider.getMinimum() + (whichTick * tickSpacing);
  	      }
  
	      if (snappedValue != oldValue) {
		  value = snappedValue;
	    	  // Update the model with the snapped value of this thumb.
	    	  if (isFirstThumb) {
		      // Moving the low end keeps the high end still: value 12 and extent 6 snapped to 10
		      // give extent 12 - 10 + 6 = 8, so the high end stays at 18. The resulting model
		      // event makes `ChangeHandler` place both thumbs again, and by then the value is on a
		      // tick, so no further write follows.
		      slider.getModel()
				.setRangeProperties(snappedValue, slider.getValue()
				    -snappedValue+slider.getExtent(), 
				    slider.getMinimum(), slider.getMaximum(),
				    slider.getValueIsAdjusting());
	    	  } else {
		      slider.setExtent(snappedValue-slider.getValue());
	    	  }
	      }
          }
        }
	
	// After this flip, true means the thumb on the low-pixel side, which decides which side of the
	// value's pixel the thumb occupies.
	if (slider.getInverted()) {
	    isFirstThumb = !isFirstThumb;
	}
	
	if ( slider.getOrientation() == JSlider.HORIZONTAL) {
	    // The low-side thumb ends just before the value's pixel and the other starts on it, so
	    // with value pixel 100 and width 8 they cover 92–99 and 100–107 and touch without
	    // overlapping when the extent is 0.
	    thumbRect.x = xPositionForValue(value) + (isFirstThumb ? -thumbRect.width : 0);
	    thumbRect.y = trackRect.y;
	}
	else {
	    int thumbTop = yPositionForValue( value );
	    thumbRect.x = trackRect.x;
	    // Vertically y grows downward, so the low-side thumb hangs below the value's pixel and the
	    // other sits above it.
	    thumbRect.y = thumbTop + (isFirstThumb ? 0 : -thumbRect.height);
	}
    }

    // Both thumbs are painted by paint(Graphics, JComponent).
    public void paintThumb(Graphics g) {
    }
    
    /**
     * Draws a filled arrow with its base at the given origin; each row or column grows or shrinks
     * by one pixel per side, and the length is raised to at least 2. Disabled arrows in the EAST
     * and SOUTH cases first get a highlight copy offset by one pixel, and the disabled NORTH and
     * WEST arrows get a highlight line along their base. The translation and colour are undone at
     * the end.
     */
    public void paintTriangle(Graphics g, int tickStartX, int tickStartY,
			      int tickLength, int direction, boolean isEnabled) {
	Color xCol = g.getColor();
	int tickStartD = 0;
	int tickLengthD = Math.max(tickLength, 2);
	int middle = tickLengthD/2;
	g.translate( tickStartX, tickStartY );
	g.setColor( isEnabled ? UIManager.getColor("controlDkShadow") : 
		    UIManager.getColor("controlShadow"));
	switch (direction) {
	case NORTH:
	    for(int i=0; i<tickLengthD; i++) {
		g.drawLine(middle-i, i, middle+i, i);
	    }
	    if (!isEnabled) {
		/* highlight */
		g.setColor(UIManager.getColor("controlLtHighlight"));
		g.drawLine(middle-tickLengthD+2, tickLengthD, middle+tickLengthD, tickLengthD);
	    }
	    break;
	case EAST:
	    if (!isEnabled) {
		/* highlight */
		g.translate(1,1);
		g.setColor(UIManager.getColor("controlLtHighlight"));
		for(int i=tickLengthD-1; i>=0; i--) {
		    g.drawLine(tickStartD, middle-i, tickStartD, middle+i);
		    tickStartD++;
		}
		/* shadow */
		g.translate(-1, -1);
		g.setColor(UIManager.getColor("controlShadow"));
	    } 
	    tickStartD = 0;
	    // For length 4 the middle is 2, so column 0 spans y -1..5 and column 3 is a single pixel
	    // at y 2, giving an arrow pointing right.
	    for(int i=tickLengthD-1; i>=0; i--) {
		g.drawLine(tickStartD, middle-i, tickStartD, middle+i);
		tickStartD++;
	    }
	    break;
	case SOUTH:
	    if (!isEnabled) {
		/* highlight */
		g.translate(1,1);
		g.setColor(UIManager.getColor("controlLtHighlight"));
		for(int i=tickLengthD-1; i>=0; i--) {
		    g.drawLine(middle-i, tickStartD, middle + i, tickStartD);
		    tickStartD++;
		}
		/* shadow */
		g.translate(-1, -1);
		g.setColor(UIManager.getColor("controlShadow"));
	    }
	    tickStartD = 0;
	    for(int i=tickLengthD-1; i>=0; i--) {
		g.drawLine(middle-i, tickStartD, middle+i, tickStartD);
		tickStartD++;
	    }	    
	    break;
	case WEST:  
	    for(int i=0; i<tickLengthD; i++) {
		g.drawLine(i, middle-i, i, middle+i);
	    }
	    if (!isEnabled) {
		/* highlight */
		g.setColor(UIManager.getColor("controlLtHighlight"));
		g.drawLine(tickLengthD, middle-tickLengthD+2, tickLengthD, middle+tickLengthD);
	    }
	    break;
	default:
	    break;
	}
	g.translate(-tickStartX, -tickStartY);
	g.setColor(xCol);
    }
    
    /**
     * After the inversion flip, `firstThumb` means the low-side thumb, so the arrows point inward
     * toward the selected interval, and the fixed flags are looked up for the thumb at that side.
     */
    public void paintThumb( boolean firstThumb, Graphics g )
    {
	Rectangle knobBounds = (firstThumb) ? thumbRect : thumbRect2;
	if (knobBounds.isEmpty())
	    return;
	int w = knobBounds.width;
	int h = knobBounds.height;
	if (slider.getInverted())
	    firstThumb = !firstThumb;
	
	g.translate( knobBounds.x, knobBounds.y );
	
	// Enabled thumbs are darker when fixed; disabled thumbs are darker when not fixed.
	if (slider.isEnabled()) {
	    if (( firstThumb && firstSliderFixed ) ||
		(!firstThumb && secondSliderFixed)) {
		g.setColor(slider.getBackground().darker());
	    } else {
		g.setColor(slider.getBackground());
	    }
	} else {
	    if (( firstThumb && !firstSliderFixed ) ||
		( !firstThumb && !secondSliderFixed )) {
		g.setColor(slider.getBackground().darker());
	    }
	}
	g.fillRect( 0, 0, w, h );
	// The arrow is only drawn when the thumb is larger than 5 pixels each way.
	if (w > 5 && h>5) {
	    int tickWidth;
	    int tickHeight;
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
		tickWidth = 4;
		tickHeight = 7;
	    }
	    else {
		tickWidth = 7;
		tickHeight = 4;
	    }
	    // Centres the arrow box in the thumb; an 8x14 horizontal thumb gives x (8-4)/2 = 2 and y
	    // (14-7)/2+1 = 4.
	    int tickStartY = ((h - tickHeight) / 2) + 1;
	    int tickStopY = tickStartY + tickHeight + 2;
	    int tickStartX = ((w - tickWidth) / 2);
	    int tickStopX = tickStartX + tickWidth;
	    
	    boolean enable = slider.isEnabled();
	    boolean asPaintPointer = ((firstThumb && firstSliderFixed) ||
				      (!firstThumb && secondSliderFixed));
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
		if (firstThumb) {
		    paintTriangle( g, tickStartX, tickStartY, 
				   tickWidth, EAST, enable );
		}
		else {
		    paintTriangle( g, tickStartX, tickStartY, 
				   tickWidth, WEST, enable );
		}
	    }		
	    else {		
		if (firstThumb)
		    paintTriangle( g, tickStartX+1, tickStartY-1, 
				   tickHeight, NORTH, enable );
		else
		    paintTriangle( g, tickStartX+1, tickStartY , 
				   tickHeight, SOUTH, enable );
	    }
	}
	// Draw the bevelled border of the knob.

	g.setColor( Color.black );
	    // bottom
	g.drawLine( 0, h-1, w-1, h-1 );
	    // right
	g.drawLine( w-1, 0, w-1, h-1 );
	g.setColor( getHighlightColor() );
	    // left
	g.drawLine( 0, 0, 0, h-2 );
	    //top
	g.drawLine( 1, 0, w-2, 0 );
	g.setColor( getShadowColor() );
	    //bottom
	g.drawLine( 1, h-2, w-2, h-2 );
	    // right
	g.drawLine( w-2, 1, w-2, h-3 );
	
	g.translate( -knobBounds.x, -knobBounds.y );
    }
    
    /**
     * The base `paint` draws track, ticks, labels and focus and calls the empty single-thumb
     * painter; the two thumbs are then drawn on top, each only if it meets the clip.
     */
    public void paint(Graphics g, JComponent c ) {
	super.paint(g,c);
	Rectangle clipRect = g.getClipBounds();
	boolean t1 = clipRect.intersects(thumbRect);
	if ( t1 ) 
	    paintThumb(true, g);
	boolean t2 = clipRect.intersects(thumbRect2);
	if ( t2) 
	    paintThumb(false, g);
    }
    /**
     * Replaces the base track listener so that presses, drags and releases act on the two thumbs
     * and the interval rather than on a single value.
     */
    public class TrackListener2 extends TrackListener {
	public void mouseReleased(MouseEvent e)
	    {
		if (!slider.isEnabled()) {
		    return;
		}
		
		// The drag mode is saved before being reset, so the double-click handling below still
		// knows what was pressed.
		int dr = dragging;
		offset = 0;
		scrollTimer.stop();
		if (slider.getSnapToTicks()) {
		    dragging = NO_DRAG;
		    slider.setValueIsAdjusting(false);
		} else {
		    slider.setValueIsAdjusting(false);
		    dragging = NO_DRAG;
		}
		
		// The tip is shared, so it is hidden only while it belongs to this slider.
		InfoView view = InfoView.GetInstance();
		if (view.getComponent() == slider)
		    view.hideTip();
		
		// A double click without a drag in between acts on what was pressed: the interval expands
		// to the full range (minimum 0 and maximum 100 give value 0 and extent 100), and a thumb
		// toggles its fixed flag.
		if (!isDragging && e.getClickCount() == 2) {
		    switch (dr) {
		    case DRAGGING_INTERVAL: {
			// A double click on the interval selects the whole range.
			slider.getModel().
			    setRangeProperties(slider.getMinimum(),
					       slider.getMaximum() -
					       slider.getMinimum(),
					       slider.getMinimum(),
					       slider.getMaximum(),
					       slider.getValueIsAdjusting());
			isDragging = false;
			return;
		    }
		    case DRAGGING_LOWBOUND: {
			setSliderFixed(true, !firstSliderFixed);
		    } break;
		    case DRAGGING_HIGHBOUND: {
			setSliderFixed(false, !secondSliderFixed);
		    } break;
		    default:
			break;
		    }
		}
		isDragging = false;
		slider.repaint();
	    }
	
	/**
	 * Hit tests run in order first thumb, second thumb, then the union; `offset` keeps the grab
	 * point inside the thumb during the drag, and the interval uses the first thumb's edge. A
	 * press elsewhere scrolls by one block toward the click and may start repeated scrolling.
	 */
	public void mousePressed(MouseEvent e) {
	    if (!slider.isEnabled()) {
		return;
	    }
	    currentMouseX = e.getX();
	    currentMouseY = e.getY();
	    slider.requestFocus();
	    
	    if (thumbRect.contains(currentMouseX, currentMouseY)) {
		switch ( slider.getOrientation() ) {
		case JSlider.VERTICAL:
		    offset = currentMouseY - thumbRect.y;
		    break;
		case JSlider.HORIZONTAL:
		    offset = currentMouseX - thumbRect.x;
		    break;
		}
		dragging = DRAGGING_LOWBOUND;
		slider.setValueIsAdjusting(true);		
		return;
	    }
	    if (thumbRect2.contains(currentMouseX, currentMouseY)) {
		switch ( slider.getOrientation() ) {
		case JSlider.VERTICAL:
		    offset = currentMouseY - thumbRect2.y;
		    break;
		case JSlider.HORIZONTAL:
		    offset = currentMouseX - thumbRect2.x;
		    break;
		}
		dragging = DRAGGING_HIGHBOUND;
		slider.setValueIsAdjusting(true);		
		return;
	    }
	    if (unionRect.contains(currentMouseX, currentMouseY)) {
		switch ( slider.getOrientation() ) {
		case JSlider.VERTICAL:
		    offset = currentMouseY - thumbRect.y;
		    break;
		case JSlider.HORIZONTAL:
		    offset = currentMouseX - thumbRect.x;
		    break;
		}
		dragging = DRAGGING_INTERVAL;
		slider.setValueIsAdjusting(true);
		return;
	    }
	    dragging = NO_DRAG;
	    slider.setValueIsAdjusting(true);
	    Dimension sbSize = slider.getSize();
	    
	    int direction = POSITIVE_SCROLL;
	    
	    switch ( slider.getOrientation() ) {
	    case JSlider.VERTICAL:
		if (thumbRect.isEmpty()) {
		    int halfHeight = sbSize.height / 2;
		    if (!drawInverted()) {
			// Vertically, higher values sit at the top, so a click above the midpoint scrolls
			// positive unless drawing is inverted.
			direction = (currentMouseY < halfHeight) ? POSITIVE_SCROLL :
			    NEGATIVE_SCROLL;
		    }
		    else {
			direction = (currentMouseY < halfHeight) ? NEGATIVE_SCROLL :
			    POSITIVE_SCROLL;
		    }
		} else {
		    int halfHeight = unionRect.y + unionRect.height/2;
		    if (!drawInverted()) {
			direction = (currentMouseY < halfHeight) ? POSITIVE_SCROLL :
			    NEGATIVE_SCROLL;
		    }
		    else {
			direction = (currentMouseY < halfHeight) ? NEGATIVE_SCROLL :
			    POSITIVE_SCROLL;
		    }
		}
		break;
		
	    case JSlider.HORIZONTAL:
		if (thumbRect.isEmpty()) {
		    int halfWidth = sbSize.width / 2;
		    if (!drawInverted()) {
			direction = (currentMouseX < halfWidth) ? NEGATIVE_SCROLL :
			    POSITIVE_SCROLL;
		    }
		    else {
			direction = (currentMouseX < halfWidth) ? POSITIVE_SCROLL :
			    NEGATIVE_SCROLL;
		    }
		} else {
		    // The midpoint is that of the thumb pair, or of the whole slider when the first thumb
		    // has no size.
		    int halfWidth = unionRect.x + unionRect.width/2;
		    if (!drawInverted()) {
			direction = (currentMouseX < halfWidth) ? NEGATIVE_SCROLL :
			    POSITIVE_SCROLL;
		    }
		    else {
			direction = (currentMouseX < halfWidth) ? POSITIVE_SCROLL :
			    NEGATIVE_SCROLL;
		    }
		}
		break;
	    }
	    scrollDueToClickInTrack( direction ); // scroll only once
	    // The timer only starts when the click lies outside the thumbs and scrolling can still
	    // move toward the mouse.
	    if (!unionRect.contains(currentMouseX, currentMouseY) &&
		shouldScroll(direction))
	    {
		scrollTimer.stop();
		scrollListener.setDirection(direction);
		scrollTimer.start();
	    }
	}

	
	/**
	 * Scrolling stops once the thumb pair has reached the mouse or the range touches the model
	 * limit in that direction; horizontally, non-inverted and positive, it stops as soon as the
	 * union's right edge reaches the mouse x.
	 */
	public boolean shouldScroll(int direction) {
	    Rectangle r = unionRect;
	    if (slider.getOrientation() == JSlider.VERTICAL) {
		if (((!drawInverted())?(direction > 0):(direction < 0))) {
		    if (r.y <= currentMouseY)
			return false;
		} else {
		    if (r.y+r.height >= currentMouseY)
			return false;		
		}
	    } else {
		if (((!drawInverted())?(direction > 0):(direction < 0))) {
		    if ( r.x + r.width >= currentMouseX)
			return false;
		} else {
		    if (r.x <= currentMouseX)
			return false;
		}
	    }
	    if ( direction > 0 && (slider.getValue()+slider.getExtent()) >=
		 slider.getMaximum() ) {
		return false;
	    }
	    if ( direction < 0 && slider.getValue() <= 
		 slider.getMinimum() ) {
		return false;
	    }
	    return true;	    
	}
	
	    /**
	     * Converts the thumb's value edge back to a value and writes it to the model; the high
	     * thumb's value edge lies on the opposite side, so `inverted` is flipped for it.
	     */
	    public void mouseDragged(MouseEvent e) {
		if (!slider.isEnabled()) {
		    return;
		}
		currentMouseX = e.getX();
		currentMouseY = e.getY();
		if (dragging == NO_DRAG)
		    return;

		isDragging = true;
		Rectangle currentRect = (dragging == DRAGGING_LOWBOUND)
		    ? thumbRect : thumbRect2;
		
		boolean inverted = slider.getInverted(); 
		if (dragging == DRAGGING_HIGHBOUND) {
		    inverted = !inverted;
		}
		
		if ( slider.getOrientation() == JSlider.VERTICAL ) {
		    //Slider is vertical
		    int thumbHeight = currentRect.height;
		    int thumbTop = e.getY() - offset;
		    int trackTop = trackRect.y;
		    // The value edge is clamped to the track, so the thumb itself may extend one thumb
		    // length beyond it.
		    int trackBottom = trackRect.y + (trackRect.height-1);
		    
		    // Apply bounds to thumb position.
		    thumbTop = Math.min(Math.max(thumbTop,
						 trackTop - (inverted ? thumbHeight : 0)),
					trackBottom - (inverted ? thumbHeight : 0));
		    // Update slider value
		    int value = valueForYPosition( !inverted ? thumbTop : thumbTop + thumbHeight );
		    switch (dragging) {
		    case DRAGGING_LOWBOUND:
			if (secondSliderFixed) {
			    value = Math.min(value, 
					 slider.getValue()+
					 slider.getExtent());
			}
			slider.getModel().setRangeProperties(value, slider.getValue() -
					value+slider.getExtent(), slider.getMinimum(), 
					slider.getMaximum(), slider.getValueIsAdjusting());
			break;
		    case DRAGGING_HIGHBOUND:
			if (firstSliderFixed) {
			    value = Math.max(value, slider.getValue());
			}
			if (value - slider.getValue() >= 0)
			    slider.setExtent(value - slider.getValue());
			else {
			    slider.setExtent(0);
			    slider.setValue(value);
			}
			break;
		    case DRAGGING_INTERVAL:
			slider.setValue(value);
			break;
		    default:
			break;
		    }
		} 
		else {		
		    //Slider is horizontal
		    int thumbWidth = currentRect.width;
		    int thumbLeft = e.getX() - offset;
		    int trackLeft = trackRect.x;
		    int trackRight = trackRect.x + (trackRect.width-1);
		    
		    // Apply bounds to thumb position.
		    thumbLeft = Math.min(Math.max(thumbLeft,
						  trackLeft - (inverted ? 0 : thumbWidth)),
					 trackRight - (inverted ? 0 : thumbWidth));
		    // Update slider value
		    int value = valueForXPosition( inverted ? thumbLeft : thumbLeft + thumbWidth );
		    switch (dragging) {
		    case DRAGGING_LOWBOUND:
			// Moving the low end keeps the high end still; value 10 with extent 20 dragged to 35
			// against a fixed second thumb is capped at 30, giving extent 0.
			if (secondSliderFixed) {
			    value = Math.min(value, 
					     slider.getValue()+
					     slider.getExtent());
			}
			slider.getModel().setRangeProperties(value, 
					    slider.getValue()-value+
					    slider.getExtent(), 
					    slider.getMinimum(),
					    slider.getMaximum(), 
					    slider.getValueIsAdjusting());
			break;
		    case DRAGGING_HIGHBOUND:
			if (firstSliderFixed) {
			    value = Math.max(value, slider.getValue());
			}
			// Dragging the high end below the low end sets the extent to 0 and moves the low end
			// down with it.
			if (value - slider.getValue() >= 0)
			    slider.setExtent(value - slider.getValue());
			else {
			    slider.setExtent(0);
			    slider.setValue(value);
			}
			break;
		    case DRAGGING_INTERVAL:
			// Setting only the value shifts the low end while the extent is left as it is, so the
			// whole interval moves.
			slider.setValue(value);
			break;
		    default:
			break;
		    }
		}
		// The value tip is shown only for an `IlvDoubleSlider` whose tooltip option is on.
		if (!(slider instanceof IlvDoubleSlider) ||
		    !((IlvDoubleSlider)slider).getShowToolTip())
		    return;
		InfoView view = InfoView.GetInstance();
		IlvDoubleSlider myslider = (IlvDoubleSlider)slider;
		String text = null;
		Rectangle thumbRect3 = null;
		switch (dragging) {
		case DRAGGING_LOWBOUND:
		    text = String.valueOf(myslider.getValue());
		    break;
		case DRAGGING_HIGHBOUND:
		    text = String.valueOf(myslider.getValue()+
						myslider.getExtent());
		    break;
		case DRAGGING_INTERVAL:
		    text = String.valueOf(myslider.getValue())+
			" ... "+
			String.valueOf(myslider.getValue()+
						myslider.getExtent());
		    break;
		default:
		    text = "No Value";
		    break;
		}
		view.setComponent(slider);
		view.setText(text);
		Dimension tipSize = view.getSize();
		// The tip is centred on whatever is being dragged: the matching thumb, or the union for
		// the interval.
		thumbRect3 = (dragging == DRAGGING_HIGHBOUND)
		    ?thumbRect2
		    :(dragging == DRAGGING_LOWBOUND)?thumbRect:unionRect;
		int mx = e.getX();
		int my = e.getY();
		int x=0, y=0;
		if (myslider.getOrientation() == JSlider.HORIZONTAL) {
		    // below the track, centered on the dragged part
		    y = trackRect.y + trackRect.height + 10;
		    // A thumb at x 100 that is 8 wide, with a 40-pixel tip, puts the tip at 100 + (8 - 40)
		    // / 2 = 84.
		    x = thumbRect3.x + ((thumbRect3.width - tipSize.width)/2);
		} else {
		    // right of the track, centered on the dragged part
		    x = trackRect.x + trackRect.width;
		    y = thumbRect3.y + ((thumbRect3.height - tipSize.height)/2);
		}
		view.showTip(x, y);
	    }
	    
	    public void mouseMoved(MouseEvent e) {		
	    }
	/**
	 * Horizontal sliders in right-to-left orientation draw inverted even when the slider is not,
	 * which flips the track-click directions above.
	 */
	protected boolean drawInverted() {
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
		boolean isLeftToRight = slider.
		    getComponentOrientation().isLeftToRight();
		return (isLeftToRight)
		    ? slider.getInverted()
		    : !slider.getInverted();
	    } else {
		return slider.getInverted();
	    }
	}
    }
    /**
     * Properties that change layout trigger a full geometry pass, which reaches the thumb size and
     * location overrides here; a new model takes over the change listener from the old one before
     * the thumbs are repositioned.
     */
    protected class PropertyChangeHandler2 implements PropertyChangeListener
    {
	public void propertyChange(PropertyChangeEvent e) {
	    String name = e.getPropertyName();
	    
	    if ( name.equals( "orientation" ) ||
		 name.equals( "inverted" ) ||
		 name.equals( "tickSize" ) ||
		 name.equals( "thumbSize" ) ||
		 name.equals( "trackSize" ) ||
		 name.equals( "labelTable" ) ||
		 name.equals( "majorTickSpacing" ) ||
		 name.equals( "minorTickSpacing" ) ||
		 name.equals( "paintTicks" ) ||
		 name.equals( "paintTrack" ) ||
		 name.equals( "paintLabels" )) {
		calculateGeometry();
	    } else if ( name.equals( "model" ) ) {
		((BoundedRangeModel)e.getOldValue()).removeChangeListener(
		    changeListener );
		((BoundedRangeModel)e.getNewValue()).addChangeListener(
		    changeListener );
		
		calculateThumbLocation();
		slider.repaint();
	    }
	}
    }
    /**
     * Repaints the track widened by `trackBuffer` at each end, since a thumb at either end lies
     * partly outside the track; a track at x 30 and 200 wide with buffer 8 repaints x 22 and 216
     * wide, reusing `buffer` as scratch.
     */
    protected class ChangeHandler implements ChangeListener
    {
	public void stateChanged( ChangeEvent e )
	{
	    calculateThumbLocation();
	    buffer.setRect(trackRect);
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
		buffer.x -= trackBuffer;
		buffer.width += 2 * trackBuffer;
	    } else {
		buffer.y -= trackBuffer;
		buffer.height += 2 * trackBuffer;
	    }
	    slider.repaint(buffer);
	}
    }
}
