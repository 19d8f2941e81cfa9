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

/**
 * This class implements a gantt chart zoom out action which can be used 
 * with any JFC component.
 * The rate of the zoom is given by the zoomFactor. So if the gantt
 * chart displays 60 minutes currently, and the zoom factor is 2, the displayed
 * range will be 120 minutes, then 240 ...
 * By default the zoom factor is the square root of 2.
 * Once the duration gets closer to the maximum, the scroll's enabled property
 * is set to false.
 * 
 */
public class IlvZoomOutAction extends IlvAction {
  private static final String iconName = "zoomout.gif";

  private IlvTimeScrollable timeScrollable;
  private double zoomFactor = Math.sqrt(2);

  private Date savedTime;
  private Date savedEndTime;

  private TimeScrollListener timeScrollListener;

  /** 
   * Create a zoom-out action with the specified name, accelerator,
   * short description and long description.
   * An icon is provided automatically.
   * 
   * @param timeScrollable The scrollable iterated on by the action. 
   * @param name Name of action
   * @param accelerator Accelerator for this action
   * @param shortDescription Short description of this action
   * @param longDescription Long description of this action
   */
  public IlvZoomOutAction(IlvTimeScrollable timeScrollable,
                          String name, KeyStroke accelerator,
                          String shortDescription,
                          String longDescription) {

    this(timeScrollable, name, null, accelerator, shortDescription, longDescription);
  }

  /**
   * Create a zoom-out action with the specified name, icon,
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
  public IlvZoomOutAction(IlvTimeScrollable timeScrollable, String name,
                          Icon icon, KeyStroke accelerator,
                          String shortDescription, String longDescription) {

    super(name, icon, accelerator, shortDescription, longDescription);
    if (getIcon() == null) {
      setIcon(getClass(), iconName);
    }
    this.timeScrollable = timeScrollable;
    // Time, duration and allowed range changes trigger a recomputation of the enabled state.
    this.timeScrollListener = new TimeScrollListener() {
        public void visibleDurationChanged(VisibleDurationChangedEvent e) {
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
      
    this.timeScrollable.addTimeScrollListener(timeScrollListener);
    updateEnabled();
  }

  /**
   * Gets the zoom out factor.
   * zoomFactor is the multiplicator factor used during the zoom, i.e.
   * visibleInterval.duration *= zoomFactor.
   * 
   * @return The zoom factor value.
   */
  public double getZoomFactor() {
    return zoomFactor;
  }

  /**
   * Sets the zoom out factor.
   * Usual values for the zoom factor are beetween 1 and 2
   * 
   * @param zoomFactor The new zoom factor value.
   */
  public void setZoomFactor(double zoomFactor) {
    this.zoomFactor = zoomFactor;
  }

  // This method updates the action's enabled property.
  // If it is impossible to zoom out, the action is disabled. 
  private void updateEnabled() {
    Date start = timeScrollable.getVisibleTime();

    IlvDuration duration = timeScrollable.getVisibleDuration();

    // This asks trimming for a duration one millisecond longer at the same start. If trimming
    // returns both the same start and the same duration, the view cannot grow and the action is
    // disabled.
    IlvTimeInterval newTrimmedVisibleInterval =
      IlvTimeScrollUtil.trimInterval(timeScrollable,
                                     start, new IlvDuration(duration.getMillis() + 1));

    boolean enabled = !(start.equals(newTrimmedVisibleInterval.getStart())
                        && duration.equals(newTrimmedVisibleInterval.getDuration()));
    setEnabled(enabled);
  }

  /**
   * Defines an <code>Action</code> object with a default
   * description string and default icon. When
   * doing a zoom out action, this method
   * will multiply the visible duration by the value returned by
   * <code>getZoomFactor</code>, keeping it centered and trimmed to the
   * allowed time range.
   */
  public void actionPerformed(ActionEvent e) {
    if (!isEnabled()) return;

    long duration = timeScrollable.getVisibleDuration().getMillis();

    long start = timeScrollable.getVisibleTime().getTime();

    // For example, 60 minutes times sqrt(2) gives about 84.85 minutes, floored to whole
    // milliseconds.
    long newDuration = (long) Math.floor(duration * this.zoomFactor);
    
    // newDuration exceeds duration, so the start moves earlier by half of the added span. Zooming
    // from 60 to 120 minutes moves the start 30 minutes earlier.
    long newStart = start + (duration - newDuration)/2;
    
    // Both the start and the duration come from the trimmed interval, so the widened view stays
    // inside the allowed range.
    IlvTimeInterval trimmedVisibleInterval =
      IlvTimeScrollUtil.trimInterval(timeScrollable,
                                     new Date(newStart), new IlvDuration(newDuration));
    timeScrollable.setVisibleInterval(trimmedVisibleInterval.getStart(),
                                      trimmedVisibleInterval.getDuration());
  }

  /**
   * Removes this action from associated <code>IlvTimeScrollable</code>.
   */
  public void removeFromTimeScrollable() {
    timeScrollable.removeTimeScrollListener(timeScrollListener);
  }

}
