package ilog.views.gantt.action;

import ilog.views.gantt.IlvVerticalScrollable;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This class implements an action which scrolls a gantt chart vertically on
 * click.
 * The class provides default icons to handle the "vertical scrolling to the top"
 * case and "vertical scrolling to the bottom" case.
 */
public class IlvVerticalScrollAction extends IlvAction implements SwingConstants {
	private static final String upIconName = "up.gif";
	private static final String downIconName = "down.gif";

	private IlvVerticalScrollable verticalScrollable;
	private int direction;
	/**
	 * By default each click scrolls by a fifth of the vertical extent.
	 */
	private double scrollFactor = 0.2;

	private VerticalScrollListener verticalScrollListener;

	/**
	 * Create a scroll action with the specified direction and name, accelerator,
	 * short description and long description.
         * An icon is provided automatically according to the action direction.
	 * 
	 * @param verticalScrollable The scrollable iterated on by the action. 
	 * @param direction The direction in which the chart should be scrolled.
	 * IlvAction.SwingConstants.TOP indicates that the chart should be  
	 * scrolled to the top.
	 * IlvAction.SwingConstants.BOTTOM indicates that the chart should be 
	 * scrolled to the bottom.
         * @exception IllegalArgumentException if trying to scroll in a direction
         * different from <code>IlvAction.SwingConstants.TOP</code> or 
	 * <code>IlvAction.SwingConstants.BOTTOM</code>.
	 * 
	 * @param name Name of action
	 * @param accelerator Accelerator for this action
	 * @param shortDescription Short description of this action
	 * @param longDescription Long description of this action
	 */
	public IlvVerticalScrollAction(IlvVerticalScrollable verticalScrollable,
				       int direction,
				       String name, KeyStroke accelerator,
				       String shortDescription,
				       String longDescription) {
		this(verticalScrollable, direction,
		     name, null, accelerator,
		     shortDescription, longDescription);
	}

	/**
	 * Create a scroll action with the specified direction and name, icon,
	 * accelerator, short description and long description.
         * An icon is provided automatically according to the action direction.
	 * 
	 * @param verticalScrollable The scrollable iterated on by the action. 
	 * @param direction The direction in which the chart should be scrolled.
	 * IlvAction.SwingConstants.TOP indicates that the chart should be  
	 * scrolled to the top.
	 * IlvAction.SwingConstants.BOTTOM indicates that the chart should be 
	 * scrolled to the bottom.
         * @exception IllegalArgumentException if trying to scroll in a direction
         * different from <code>IlvAction.SwingConstants.TOP</code> or 
	 * <code>IlvAction.SwingConstants.BOTTOM</code>.
	 * 
	 * @param name Name of action
	 * @param icon Icon to be displayed when appropriate
	 * @param accelerator Accelerator for this action
	 * @param shortDescription Short description of this action
	 * @param longDescription Long description of this action
	 */
	public IlvVerticalScrollAction(IlvVerticalScrollable verticalScrollable,
				       int direction, String name, Icon icon,
				       KeyStroke accelerator,
				       String shortDescription,
				       String longDescription) {
		super(name, icon, accelerator, shortDescription, longDescription);
		// Any direction other than TOP or BOTTOM throws after the superclass has been initialized.
		if (direction == TOP || direction == BOTTOM) {
			this.direction = direction;
		} else {
			throw new IllegalArgumentException(
				"Direction must be TOP or BOTTOM");
		}

		// A default icon is loaded only when the caller gave none.
		if (getIcon() == null) {
			if (direction == TOP)
				setIcon(getClass(), upIconName);
			else
				setIcon(getClass(), downIconName);
		}

		this.verticalScrollable = verticalScrollable;
		// Any change to position, extent or max can change whether scrolling is possible.
		this.verticalScrollListener = new VerticalScrollListener() {
				public void verticalPositionChanged(
					VerticalScrollEvent e) {
					updateEnabled();
				}

				public void verticalExtentChanged(
					VerticalScrollEvent e) {
					updateEnabled();
				}

				public void maxVerticalPositionChanged(
					VerticalScrollEvent e) {
					updateEnabled();
				}
			};
		this.verticalScrollable.addVerticalScrollListener(
			verticalScrollListener);
		// The action starts with an enabled state that matches the scrollable's current state.
		updateEnabled();
	}

	/**
	 * Returns action's direction.
	 * @return Action old direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * Gets scroll factor.
	 * The scroll action is set to scroll by a fraction of the current vertical
	 * extent, defined by
	 * <code>verticalExtent * scrollFactor</code>.
	 * 
	 * @return The scroll factor value.
	 */
	public double getScrollFactor() {
		return scrollFactor;
	}

	/**
	 * Sets scroll factor.
	 * The scroll action is set to scroll by a fraction of the current vertical
	 * extent, defined by
	 * <code>verticalExtent * scrollFactor</code>.
	 * Usual values for scroll factor are between 0 and 1.
	 * 
	 * @param scrollFactor The new scroll factor value. This value must be >0.
	 */
	public void setScrollFactor(double scrollFactor) {
		if (scrollFactor <= 0)
			throw new IllegalArgumentException("Scroll factor must be > 0");
		this.scrollFactor = scrollFactor;
	}

	// This method updates action's enabled property.
	private void updateEnabled() {
		int startPosition = verticalScrollable.getVerticalPosition();

		boolean enabled = true;

		if (direction == TOP) {
			// TOP is enabled while the first visible row is not row 0.
			enabled = (startPosition > 0);
		} else {
			// BOTTOM is enabled while the visible rows end before the max. With position 90,
			// extent 10 and max 100, 100 < 100 is false, so the action is disabled.
			enabled =
				(startPosition + verticalScrollable.getVerticalExtent())
				<
				verticalScrollable.getMaxVerticalPosition();
		}
		setEnabled(enabled);
	}

	/**
	 * Scroll the gantt chart vertically according to the value returned by the
         * <code>getScrollFactor</code> method (that is, the chart is scrolled of a
         * fraction of the current vertical extent).
	 * 
	 * @param e The action event.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		int startPosition = verticalScrollable.getVerticalPosition();

		int startExtent = verticalScrollable.getVerticalExtent();
                // Translate scrollFactor to position.    
		int ammount = (int) (startExtent * getScrollFactor());

		int newStartPosition;
		if (direction == TOP) {
			// The new position never goes above the first row.
			newStartPosition = Math.max(0, startPosition - ammount);
		} else {
			// Max newStartPosition is <maximumPosition - extent>
			newStartPosition = startPosition + ammount;
			// With max 100 and extent 10, position 89 plus 2 is clamped to 90.
			newStartPosition =
			Math.min(newStartPosition,
			verticalScrollable.getMaxVerticalPosition()
			- startExtent);
		}
                verticalScrollable.setVerticalPosition(newStartPosition);
	}
    
	/**
	 * Removes this action from associated <code>IlvVerticalScrollable</code>.
	 */
	public void removeFromVerticalScrollable() {
		verticalScrollable.removeVerticalScrollListener(verticalScrollListener);
	}

}
