package ilog.views.gantt.action;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This class implements an action which scrolls a gantt chart horizontally
 * on click.
 * The class provides default icons to handle the "horizontal scrolling to the right"
 * case and "horizontal scrolling to the left" case.
 * 
 */
public class IlvTimeScrollAction extends IlvAction implements SwingConstants {
	private static final String leftIconName = "left.gif";
	private static final String rightIconName = "right.gif";

	private IlvTimeScrollable timeScrollable;
	private int direction;
	/**
	 * By default each click scrolls by a quarter of the visible duration.
	 */
	private double scrollFactor = 0.25;

	private TimeScrollListener timeScrollListener;

	/**
	 * Create a scroll action with the specified direction and name, accelerator,
	 * short description and long description.
	 * An icon is provided automatically according to the action direction.
	 * 
	 * @param timeScrollable The scrollable iterated on by the action. 
	 * @param direction The direction in which the chart should be scrolled.
	 * IlvAction.SwingConstants.RIGHT indicates that the chart should be horizontally
	 * scrolled to the right.
	 * IlvAction.SwingConstants.LEFT indicates that the chart should be horizontally
	 * scrolled to the left.
	 * @param name Name of action
	 * @param accelerator Accelerator for this action
	 * @param shortDescription Short description of this action
	 * @param longDescription Long description of this action
	 * @exception IllegalArgumentException if trying to scroll in direction
	 * different from <code>IlvAction.SwingConstants.LEFT</code> or
	 * <code>IlvAction.SwingConstants.RIGHT</code>.
	 * 
	 */
	public IlvTimeScrollAction(IlvTimeScrollable timeScrollable,
                                   int direction,
                                   String name, KeyStroke accelerator,
                                   String shortDescription,
                                   String longDescription) {

		this(timeScrollable, direction,
                     name, null, accelerator,
                     shortDescription, longDescription);
	}

	/**
	 * Create a scroll action with the specified direction and name, icon,
	 * accelerator, short description and long description.
	 * An icon is provided automatically according to the action direction.
	 * 
	 * @param timeScrollable The scrollable iterated on by the action. 
	 * @param direction The direction in which the chart should be scrolled.
	 * IlvAction.SwingConstants.RIGHT indicates that the chart should be horizontally
	 * scrolled to the right.
	 * IlvAction.SwingConstants.LEFT indicates that the chart should be horizontally
	 * scrolled to the left.
	 * @param name Name of action
	 * @param icon Icon to be displayed when appropriate
	 * @param accelerator Accelerator for this action
	 * @param shortDescription Short description of this action
	 * @param longDescription Long description of this action
	 * @exception IllegalArgumentException if trying to scroll in direction
	 * different from <code>IlvAction.SwingConstants.LEFT</code> or
	 * <code>IlvAction.SwingConstants.RIGHT</code>.
	 * 
	 */
	public IlvTimeScrollAction(IlvTimeScrollable timeScrollable,
                                   int direction, String name, Icon icon,
                                   KeyStroke accelerator,
                                   String shortDescription,
                                   String longDescription) {
		super(name, icon, accelerator, shortDescription, longDescription);
		// Any direction other than LEFT or RIGHT throws after the superclass has been initialized.
		if (direction == LEFT || direction == RIGHT) {
			this.direction = direction;
		} else {
			throw new IllegalArgumentException(
				"Direction must be LEFT or RIGHT");
		}

		// A default icon is loaded only when the caller gave none, and it is looked up through the
		// runtime class.
		if (getIcon() == null) {
			if (direction == LEFT)
				setIcon(getClass(), leftIconName);
			else
				setIcon(getClass(), rightIconName);
		}

		this.timeScrollable = timeScrollable;
		// Every change to visible time, duration or bounds can change whether scrolling is
		// possible, so all four events recompute the enabled state.
		this.timeScrollListener = new TimeScrollListener() {
				public void visibleDurationChanged(
					VisibleDurationChangedEvent e) {
					updateEnabled();
				}

				public void visibleTimeChanged(VisibleTimeChangedEvent e) {
					updateEnabled();
				}

				public void minVisibleTimeChanged(TimeChangedEvent e) {
					updateEnabled();
				}

				public void maxVisibleTimeChanged(TimeChangedEvent e) {
					updateEnabled();
				}
			};
		// The scrollable holds this listener, and through it this action, until
		// removeFromTimeScrollable is called.
		this.timeScrollable.addTimeScrollListener(timeScrollListener);
		updateEnabled();
	}

	/**
	 * Returns action's direction.
	 * Valid returned values are <code>IlvAction.SwingConstants.LEFT</code> for
	 * an action which scrolls to the left side,
	 * and 
	 * <code>IlvAction.SwingConstants.RIGHT</code> for
	 * an action which scrolls to the right side,
	 * @return Action old direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * Gets scroll factor.
	 * The scroll action is set to scroll by a fraction of the current visible
	 * interval duration, defined by
	 * <code>visibleInterval.duration * scrollFactor</code>.
	 * 
	 * @return The scroll factor value.
	 */
	public double getScrollFactor() {
		return scrollFactor;
	}

	/**
	 * Sets scroll factor.
	 * The scroll action is set to scroll by a fraction of the current visible
	 * interval duration, defined by
	 * <code>visibleInterval.duration * scrollFactor</code>.
	 * Usual values for scroll factor are between 0 and 1.
	 * 
	 * @param scrollFactor The new scroll factor value. This value must be >0.
	 */
	public void setScrollFactor(double scrollFactor) {
		if (scrollFactor <= 0)
			throw new IllegalArgumentException("Scroll factor must be > 0");
		this.scrollFactor = scrollFactor;
	}

	// This method updates the action's enabled property.
        // If it is impossible to scroll, the action is disabled. 
	private void updateEnabled() {
		IlvDuration duration = timeScrollable.getVisibleDuration();

		// This probes a one-millisecond step in the action's direction. If trimming brings the
		// probe back to the current start, no step is possible and the action is disabled. This
		// happens, for example, when the view already sits at the limit on that side.
		long start = timeScrollable.getVisibleTime().getTime();

		long newStart;
		if (direction == LEFT) {
			newStart = start - 1;
		} else {
			newStart = start + 1;
		}

		IlvTimeInterval trimmedVisibleInterval =
			IlvTimeScrollUtil.trimInterval(timeScrollable,
                                                       new Date(newStart),
                                                       duration);
		setEnabled(trimmedVisibleInterval.getStart().getTime() != start);
	}

	/**
	 * Defines an <code>Action</code> object with a default
	 * description string and default icon. When
	 * doing a horizontal scroll, this method
	 * will update the visible time according to the value
         * returned by <code>getScrollFactor</code>.
	 */
	public void actionPerformed(ActionEvent e) {
		// This guards against direct calls made while the action is disabled.
		if (!isEnabled())
			return;

		IlvDuration duration = timeScrollable.getVisibleDuration();

		long start = timeScrollable.getVisibleTime().getTime();

		long newStart;
		// The step is floor(duration * factor). An 8-hour view (28,800,000 ms) with factor 0.25
		// scrolls 7,200,000 ms, or 2 hours. A product below 1 ms gives a step of 0.
		long ammount = (long) Math.floor(duration.getMillis() * scrollFactor);
		if (direction == LEFT) {
			newStart = start - ammount;
		} else {
			newStart = start + ammount;
		}

		// Trimming stops the scroll at the allowed range. Only the trimmed start is applied, and
		// the visible duration is left as it was.
		IlvTimeInterval trimmedVisibleInterval =
			IlvTimeScrollUtil.trimInterval(timeScrollable,
						       new Date(newStart), duration);
		timeScrollable.setVisibleTime(trimmedVisibleInterval.getStart());
	}

	/**
	 * Removes this action from associated <code>IlvTimeScrollable</code>.
	 */
	public void removeFromTimeScrollable() {
		timeScrollable.removeTimeScrollListener(timeScrollListener);
	}

}
