/*
 * Turns mouse and Escape input on a time scale into panning and zooming. A first press records the
 * start x, zoom factor and translation. Dragging, when translation is allowed, becomes a
 * hand-cursor pan that maps the x offset back to a start time. Otherwise, a later press closes a
 * rubber-band selection drawn in XOR mode and zooms to it. A double click zooms to one unit of the
 * row under the pointer. Each finished gesture calls endDrag, which resets the shared fields and
 * the scale's selectionActive flag.
 */
package ilog.views.gantt.scale;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeUtil;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/*
 * This <code>IlvDefaultScaleMouseInteractor</code> class handles the mouse
 * interactions of a time scale: translation by dragging and zooming by
 * selecting an interval.
 *
 * @see ilog.views.gantt.scale.IlvTimeScale
 */
class IlvDefaultScaleMouseInteractor {
    private static final KeyStroke ESCAPE_KEY = 
    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);

    private IlvTimeScale timeScale;
    private InputAdapter adapter;
    private boolean dragging = false;
    /**
     * -1 means no press is pending; mousePressed uses it to tell a first press from the press that
     * closes a selection.
     */
    private int startX = -1;
    /**
     * Zoom factor and translation are captured at press time, so pan positions are computed
     * against the view as it was when the gesture began, even after opaque dragging has moved it.
     */
    private double scale = 1;
    private double offset = 0;
    /**
     * -1 means no selection band is on screen; mouseMoved and actionPerformed only act when it is
     * set.
     */
    private int endX = -1;
    private Cursor savedCursor = null;

    public IlvDefaultScaleMouseInteractor(IlvTimeScale timeScale) {
        this.adapter = new InputAdapter();
        setTimeScale(timeScale);
    }

    public IlvTimeScale getTimeScale() {
        return timeScale;
    }
    
    /**
     * Listeners and the Escape action are removed from the old scale before being added to the new
     * one, so one adapter never serves two scales; passing null only detaches.
     */
    public void setTimeScale(IlvTimeScale timeScale) {
        if (this.timeScale != null) {
            this.timeScale.removeMouseListener(this.adapter);
            this.timeScale.removeMouseMotionListener(this.adapter);
            this.timeScale.unregisterKeyboardAction(ESCAPE_KEY);
        }
        this.timeScale = timeScale;
        if (this.timeScale != null) {
            this.timeScale.addMouseListener(this.adapter);
            this.timeScale.addMouseMotionListener(this.adapter);
            this.timeScale.registerKeyboardAction(this.adapter, ESCAPE_KEY,
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }
    
    /**
     * Needs a non-null timeScale; restores the cursor only if a pan replaced it.
     */
    private final void endDrag() {
        this.dragging = false;
        this.endX = -1;
        this.startX = -1;
        this.timeScale.selectionActive = false;
        if (this.savedCursor != null) {
            this.timeScale.setCursor(savedCursor);
            this.savedCursor = null;
        }
    }

    class InputAdapter
	implements MouseListener, MouseMotionListener, ActionListener {
    
	InputAdapter() {
	    super();
	}

	public void mouseClicked(MouseEvent event) {

	}

	public void mousePressed(MouseEvent event) { 
	    // Don't process right clicks or Alt clicks. 
            final int modifiers = event.getModifiers();
            if ((modifiers & InputEvent.BUTTON3_MASK) != 0 
        		|| (modifiers & InputEvent.ALT_MASK) != 0) {
		return;
	    }
	    timeScale.requestFocus();
            // Third and later clicks of a burst are ignored.
            if (event.getClickCount() > 2) {
                return;
            }
	    if (event.getClickCount() == 2) {
                /* Double click */
                IlvTimeScaleRow row = timeScale.getTimeScaleRow(event.getY());
                if ((row != null) && (timeScale.isIntegerZoomAllowed())) {
                    // The position of the second click is used, since startX may already be reset.
                    integerZoom(row, timeScale.getTime(event.getX()));
                }
                endDrag();
            }
            else {
                if (startX == -1) {
                    startX = event.getX();
                    scale = timeScale.getZoomFactor();
                    offset = timeScale.getTranslation();
                    if (timeScale.isZoomAllowed()) {
                        endX = startX;
                        timeScale.selectionActive = true;
                    }
                }
                else {
                    // The XOR band is drawn once more to erase it before zooming. If both presses
                    // share an x, neither branch zooms and the gesture just ends.
                    redrawSelection();
                    endX = event.getX();
                    timeScale.selectionActive = false;
                    Date startTime = timeScale.getTime(startX);
                    Date endTime = timeScale.getTime(endX);
                    if (startX < endX) {
                        zoom(startTime, endTime);
                    }
                    else if (startX > endX) {
                        zoom(endTime, startTime);
                    }
                    endDrag();
                }
            }
	}

	public void mouseReleased(MouseEvent event) {
	    // Only process releases of the left button. 
	    if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
		return;
            if (dragging) {
                int currentX = event.getX();
                // Example: startX 100, currentX 60, offset -200, scale 2 gives (100 - 60 + 200) /
                // 2 = 120, which the converter turns into the new visible start time.
                Date newStartTime =
                    timeScale.getTimeConverter().getTime(
						(startX - currentX - offset) /
						scale);
                timeScale.setVisibleTime(newStartTime);
                endDrag();
            }
            else if (!timeScale.isZoomAllowed()) {
                endDrag();
            }
	}
	
	public void mouseDragged(MouseEvent event) {
	    // Don't process the event for a right button or Alt + drag. 
            final int modifiers = event.getModifiers();
            if ((modifiers & InputEvent.BUTTON3_MASK) != 0 
        		|| (modifiers & InputEvent.ALT_MASK) == InputEvent.ALT_MASK) {
		return;
	    }
            // Any drag cancels the selection flag, so a drag never closes a zoom band.
            timeScale.selectionActive = false;
            if (!dragging && timeScale.isTranslationAllowed()) {
		dragging = true;
		savedCursor = timeScale.getCursor();
		timeScale.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            // With opaque translation the view follows the pointer during the drag; otherwise it
            // moves only on release.
            if (dragging && timeScale.isOpaqueTranslation()) {
                int currentX = event.getX();
                Date newStartTime =
                    timeScale.getTimeConverter().getTime(
						(startX - currentX - offset) / 
						scale);
                timeScale.setVisibleTime(newStartTime);
	    }
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {

	}

	public void mouseMoved(MouseEvent event) {
	    // The old band is XOR-erased, then the new one drawn, so only one band stays visible.
	    if (endX != -1) {
		redrawSelection();
		endX = event.getX();
		redrawSelection();
	    }
	}

	public void actionPerformed(ActionEvent e) {
	    // Escape cancels an open selection but leaves a pan in progress untouched.
	    if (!dragging && endX != -1) {
                redrawSelection();
                endDrag();
            }
        }
	
    }

    /**
     * Spans from the row's unit floor of the time to its next unit boundary.
     */
    protected void integerZoom(IlvTimeScaleRow row, Date time) {
        Date start = row.previousUnitTime(time);
        Date end = row.nextUnitTime(time);
        timeScale.setVisibleInterval(start,
				     IlvTimeUtil.subtract(end, start));
    }

    protected void zoom(Date startTime, Date endTime) {
        IlvDuration interval =
            IlvTimeUtil.subtract(endTime, startTime);
        // Intervals shorter than one minute are widened. For example, a 30-second selection shows
        // one minute starting at startTime.
        if (interval.compareTo(IlvDuration.ONE_MINUTE) < 0)
            interval = IlvDuration.ONE_MINUTE;
        timeScale.setVisibleInterval(startTime, interval);
    }

    final void redrawSelection() {
	// XOR with background and foreground means drawing the same rectangle twice restores the
	// original pixels.
	Graphics g = timeScale.getGraphics();
	g.setColor(timeScale.getBackground());
	g.setXORMode(timeScale.getForeground());
	drawSelection(g); 
	g.dispose(); 
    }

    protected void drawSelection(Graphics g) {
        Insets insets = timeScale.getInsets();
	// The smaller x is taken as the left edge, so the width stays non-negative whichever way the
	// pointer moved.
	if (endX >= startX) {
	    g.fillRect(startX, timeScale.getY() + insets.top,
		       endX - startX, timeScale.getHeight() -
                       insets.top - insets.bottom);
	}
	else {
	    g.fillRect(endX, timeScale.getY() + insets.top,
		       startX - endX, timeScale.getHeight() -
                       insets.top - insets.bottom);
	}
    }
}
