package ilog.views.gantt.action;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * This class implements a gantt chart zoom in action which can be used 
 * with any JFC component.
 * The rate of progression of the zoom is given by zoomFactor. So if the gantt
 * chart displays 60 minutes currently, and the zoom factor is 2, the displayed
 * range will be cut in two, 30 minutes, and then 15 ...
 * By default the zoom factor is the square root of 2.
 * Once the duration is lower than a minimum duration provided by user,
 * the scroll's enabled property is set to false.
 * 
 */
public class IlvZoomInAction extends IlvAction {
  private static final String iconName = "zoomin.gif";

  private IlvTimeScrollable timeScrollable;
  /**
   * With a factor of sqrt(2), two zoom-ins halve the visible duration.
   */
  private double zoomFactor = Math.sqrt(2);
  /**
   * By default the view cannot be zoomed in below one minute.
   */
  private IlvDuration minDuration = IlvDuration.ONE_MINUTE;

  private TimeScrollListener timeScrollListener;

  /**
   * Create a zoom-in action with the specified name, accelerator,
   * short description and long description.
   * An icon is provided automatically.
   * 
   * @param timeScrollable The scrollable iterated on by the action. 
   * @param name Name of action
   * @param accelerator Accelerator for this action
   * @param shortDescription Short description of this action
   * @param longDescription Long description of this action
   */
  public IlvZoomInAction(IlvTimeScrollable timeScrollable,
                         String name, KeyStroke accelerator,
                         String shortDescription,
                         String longDescription) {

    this(timeScrollable, name, null, accelerator, shortDescription, longDescription);
  }

  /**
   * Create a zoom-in action with the specified name, icon,
   * accelerator, short description and long description.
   * An icon is provided automatically.
   * 
   * @param timeScrollable The scrollable iterated on by the action. 
   * @param name Name of action
   * @param icon Icon to be displayed when appropriate
   * @param accelerator Accelerator for this action
   * @param shortDescription Short description of this action
   * @param longDescription Long description of this action
   */
  public IlvZoomInAction(IlvTimeScrollable timeScrollable, String name,
                         Icon icon, KeyStroke accelerator,
                         String shortDescription, String longDescription) {

    super(name, icon, accelerator, shortDescription, longDescription);
    if (getIcon() == null) {
      setIcon(getClass(), iconName);
    }
    this.timeScrollable = timeScrollable;
    // Only duration changes are handled, because the enabled test does not depend on the visible
    // start.
    this.timeScrollListener = new TimeScrollListener() {
        public void visibleDurationChanged(VisibleDurationChangedEvent e) {
          updateEnabled();
        }
        public void visibleTimeChanged(VisibleTimeChangedEvent e) {}
        public void minVisibleTimeChanged(TimeChangedEvent e) {}
        public void maxVisibleTimeChanged(TimeChangedEvent e) {}
      };
      
    this.timeScrollable.addTimeScrollListener(timeScrollListener);
    updateEnabled();
  }

  /**
   * Gets the zoom factor.
   * zoomFactor is the quatient of division happening on visible interval's
   * duration:
   * <pre>visibleInterval.duration = visibleInterval.duration /
             zoomFactor<pre>.
   * 
   * @return The zoom factor value.
   */
  public double getZoomFactor() {
    return zoomFactor;
  }

  /**
   * Sets the zoom factor.
   * Usual values for the zoom factor are beetween 1 and 2
   * 
   * @param zoomFactor The new zoom factor value.
   */
  public void setZoomFactor(double zoomFactor) {
    this.zoomFactor = zoomFactor;
  }

  /**
   * Returns minimal allowed duration.
   * 
   * @return Minimal allowed duration.
   */
  public IlvDuration getMinDuration() {
    return minDuration;
  }

  /**
   * Sets minimal allowed duration.
   * 
   * @param minDuration The minimal allowed duration value. 
   */
  public void setMinDuration(IlvDuration minDuration) {
    this.minDuration = minDuration;
    // The enabled state is updated at once, since the new minimum can enable or disable the
    // action.
    updateEnabled();
  }

  // This method updates the action's enabled property.
  // If it is impossible to zoom in, the action is disabled. 
  private void updateEnabled() {
    // The action is enabled only while the duration is strictly above the minimum. A duration
    // equal to the minimum disables it.
    setEnabled(timeScrollable.getVisibleDuration().compareTo(minDuration) > 0);
  }
  
  /**
   * Defines an <code>Action</code> object with a default
   * description string and default icon. When
   * doing a zoom in action, this method
   * will divide the visible duration by the value returned by
   * <code>getZoomFactor</code>, keeping it centered and not below the
   * minimal duration.
   */
  public void actionPerformed(ActionEvent e) {
    if (!isEnabled()) return;

    long duration = timeScrollable.getVisibleDuration().getMillis();
    // The new duration is floor(duration / factor), but never below the minimum. For example, 60
    // minutes with factor 2 gives 30 minutes, and with a 45-minute minimum it gives 45.
    long midDuration = (long) Math.floor((duration / zoomFactor));
    long newDuration = Math.max(midDuration, minDuration.getMillis());
    
    long start = timeScrollable.getVisibleTime().getTime();
    
    // The view shrinks around its centre: the start moves forward by half of the removed span.
    // Zooming from 60 to 30 minutes moves the start 15 minutes later. No trimming is applied here.
    long newStart = start + (duration - newDuration)/2;
    timeScrollable.setVisibleInterval(new Date(newStart),
                                      new IlvDuration(newDuration));
  }

  /**
   * Removes this action from associated <code>IlvTimeScrollable</code>.
   */
  public void removeFromTimeScrollable() {
    timeScrollable.removeTimeScrollListener(timeScrollListener);
  }
}
