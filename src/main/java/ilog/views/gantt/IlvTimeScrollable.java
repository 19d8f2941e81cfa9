package ilog.views.gantt;

import ilog.views.gantt.event.TimeScrollListener;

import java.util.Date;

/**
 * A component whose visible time window can be scrolled.
 */

public interface IlvTimeScrollable {

	/**
	 * Returns the minimum visible time.
	 * 
	 * @return the date or null if the minimum visible time is unbounded.
	 */
	public Date getMinVisibleTime();

	/**
	 * Sets the minimum visible time.
	 * 
	 * @param date
	 *            the minimum visible date or null if the minimum visible time
	 *            is unbounded.
	 */
	void setMinVisibleTime(Date date);
	
	/**
	 * Returns the maximum visible time.
	 * 
	 * @return the date or null if the maximum visible time is unbounded.
	 */
	public Date getMaxVisibleTime();

	/**
	 * Sets the maximum visible time.
	 * 
	 * @param date
	 *            the maximum visible date or null if the maximum visible time
	 *            is unbounded.
	 */
	void setMaxVisibleTime(Date date);

	/**
	 * Returns the current position of the visible window within the current
	 * chart time set.
	 * 
	 * @return the current visible offset.
	 */
	public Date getVisibleTime();

	/**
	 * Scrolls the chart to set the leftmost visible offset to the specified
	 * time.
	 * 
	 * @param date
	 *            the time to set as leftmost visible offset.
	 */
	public void setVisibleTime(Date date);

	/**
	 * Returns the visible duration of the chart.
	 * 
	 * @return the total visible duration.
	 */
	public IlvDuration getVisibleDuration();

	/**
	 * Set the visible duration of the chart view.
	 * 
	 * @param visibleDuration
	 *            the new visible duration.
	 */
	public void setVisibleDuration(IlvDuration visibleDuration);

	/**
	 * Returns the visible interval of the gantt chart.
	 * 
	 * @return The visible interval.
	 */
	public IlvTimeInterval getVisibleInterval();

	/**
	 * Set the visible interval of the chart view.
	 * 
	 * @param start
	 *            the leftmost visible offset.
	 * @param visibleDuration
	 *            the visible duration.
	 */
	public void setVisibleInterval(Date start, IlvDuration visibleDuration);


	/**
	 * Add a timeline listener, for components having master/slave synch between their timeline
	 * @param listener the listener
	 */
	public void addTimeScrollListener(TimeScrollListener listener);

	/**
	 * Remove a timeline listener, for components having master/slave synch between their timeline
	 * @param listener the listener
	 */
	public void removeTimeScrollListener(TimeScrollListener listener);

}
