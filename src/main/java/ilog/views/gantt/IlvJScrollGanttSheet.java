package ilog.views.gantt;

import ilog.views.IlvTransformer;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvJManagerViewContainer;
import ilog.views.gantt.swing.IlvTimeScrollBar;
import ilog.views.gantt.swing.IlvVerticalBoundedRangeModel;
import ilog.views.swing.IlvJManagerViewPanel;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Iterator;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * This component shows a {@link ilog.views.gantt.graphic.IlvGanttSheet Gantt
 * sheet} surrounded by a vertical scroll bar and an {@link IlvTimeScrollBar
 * horizontal time scroll bar}.
 * 
 * <p>
 * You can use the {@link #getGanttSheet() getGanttSheet} method to retrieve the
 * Gantt chart. Use the {@link #getTimeScale() getTimeScale} method to retrieve
 * the {@link IlvTimeScale time scale} managed by this component.
 * 
 * <p>
 * This component also contains a {@link IlvJManagerViewPanel}.
 * 
 * <p>
 * By default, the policy for the display of the vertical scroll bar is to show
 * it as needed. You can override the policy with the method
 * {@link #setVerticalScrollBarPolicy}. You can also choose to display or not
 * the time scroll bar: By default, it is displayed, but you can override this
 * policy with the method {@link #setTimeScrollBarVisible}.
 * 
 */
public class IlvJScrollGanttSheet extends JComponent implements IlvTimeScrollable, IlvVerticalScrollable,
        IlvJManagerViewContainer {

    /**
     * Position the vertical scroll bar.
     * <p>
     * Thw vertical scroll bar is positioned as-needed; i.e. when the resource
     * rows do not fit fully in the Gantt view's clipping area.
     * 
     * @see #setVerticalScrollBarPolicy
     * @see #VERTICAL_SCROLLBAR_NEVER
     * @see #VERTICAL_SCROLLBAR_ALWAYS
     */
    public static final int VERTICAL_SCROLLBAR_AS_NEEDED = 20;

    /**
     * Position the vertical scroll bar.
     * <p>
     * The vertical scroll bar is never positioned; i.e. the client-specified
     * size of the view will be respected.
     * 
     * @see #setVerticalScrollBarPolicy
     * @see #VERTICAL_SCROLLBAR_ALWAYS
     * @see #VERTICAL_SCROLLBAR_AS_NEEDED
     */
    public static final int VERTICAL_SCROLLBAR_NEVER = 21;

    /**
     * Position the vertical scroll bar.
     * <p>
     * The vertical scroll bar is always positioned; i.e. the client-specified
     * size of the view will be reduced to make room for the scroll bar.
     * 
     * @see #setVerticalScrollBarPolicy
     * @see #VERTICAL_SCROLLBAR_NEVER
     * @see #VERTICAL_SCROLLBAR_AS_NEEDED
     */
    public static final int VERTICAL_SCROLLBAR_ALWAYS = 22;

    private IlvGanttConfiguration ganttConfiguration;

    private IlvTimeScale timeScale;

    private IlvGanttSheet ganttSheet;

    private IlvJManagerViewPanel viewPanel;

    private GanttSheetVerticalScrollAdapter verticalScrollAdapter;

    private IlvTimeScrollBar timeScrollBar;

    private JScrollBar verticalScrollBar;

    private IlvVerticalBoundedRangeModel verticalRangeModel;

    private int verticalScrollBarPolicy = VERTICAL_SCROLLBAR_AS_NEEDED;

    /**
     * Construcs an IlvJScrollGanttSheet component.
     * <p>
     */
    public IlvJScrollGanttSheet() {
        this(null, null, null, null);
    }

    /**
     * Construcs an IlvJScrollGanttSheet component.
     * <p>
     * 
     * @param chart
     *            The chart displayed by the IlvJScrollGantt component.
     * @param scale
     *            The time scale displayed by the IlvJScrollGantt component.
     * @param scrollBar
     *            The scroll bar used by the IlvJScrollGantt component.
     */
    public IlvJScrollGanttSheet(IlvGanttSheet chart, IlvTimeScale scale, IlvTimeScrollBar scrollBar) {
        this(null, chart, scale, scrollBar);
    }

    /**
     * Construcs an IlvJScrollGanttSheet component
     * accociated to the specified GanttConfiguration.
     * <p>
     * 
     * @param config
     *            Contains the Gantt objects.
     */
    public IlvJScrollGanttSheet(IlvGanttConfiguration config) {
        this(config, null, null, null);
    }

    /**
     * Constructs an IlvJScrollGanttSheet component connected to the specified
     * GanttConfiguration with the specified Gantt chart, time scale and the
     * time scroll bar.
     * <p>
     * 
     * @param config
     *            Contains the Gantt objects.
     * @param chart
     *            The chart displayed by the IlvJScrollGantt component.
     * @param scale
     *            The time scale displayed by the IlvJScrollGantt component.
     * @param scrollBar
     *            The scroll bar used by the IlvJScrollGantt component.
     */
    public IlvJScrollGanttSheet(IlvGanttConfiguration config, IlvGanttSheet chart, IlvTimeScale scale,
            IlvTimeScrollBar scrollBar) {
        // Children are placed by doLayout, so no layout manager is installed.
        setLayout(null);

        // The sheet is created first because the adapter and panel wrap it, and setTimeScale below
        // reads its time converter.
        ganttSheet = (chart != null) ? chart : createDefaultGanttSheet();
        verticalScrollAdapter = new GanttSheetVerticalScrollAdapter(ganttSheet);

        viewPanel = new IlvJManagerViewPanel(ganttSheet);
        add(viewPanel);

        if (scale == null)
            scale = createDefaultTimeScale();
        // No configuration is set yet, so setTimeScale skips registration here;
        // setGanttConfiguration at the end registers the scale with the other parts.
        setTimeScale(scale);

        // The model must exist before setVerticalScrollBar, which installs it on the bar and reads
        // its extent.
        verticalRangeModel = new IlvVerticalBoundedRangeModel();
        // Position changes need no action here because the scroll bar reads them from the model. A
        // new extent changes the block increment and may show or hide the bar, while a new maximum
        // only affects visibility.
        verticalRangeModel.addVerticalScrollListener(new VerticalScrollListener() {
            public void verticalPositionChanged(VerticalScrollEvent e) {
            }

            public void verticalExtentChanged(VerticalScrollEvent e) {
                refreshBlockIncrement(IlvJScrollGanttSheet.this);
                refreshScrollBarVisibility(IlvJScrollGanttSheet.this);
            }

            public void maxVerticalPositionChanged(VerticalScrollEvent e) {
                refreshScrollBarVisibility(IlvJScrollGanttSheet.this);
            }
        });

        setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));

        if (scrollBar == null)
            scrollBar = createDefaultTimeScrollBar();
        setTimeScrollBar(scrollBar);

        // Called last so that the sheet, scale, time scroll bar, adapter and range model it
        // registers all exist. A null configuration registers nothing.
        setGanttConfiguration(config);
        setPreferredSize(new Dimension(300, 300));
    }

    /**
     * Creates the default Gantt chart. Must not be called by user code.
     * 
     * @return The Gantt sheet to use for this scrolled view.
     */
    protected IlvGanttSheet createDefaultGanttSheet() {
        return new IlvGanttSheet();
    }

    /**
     * Creates the default time scale. Must not be called by user code.
     * 
     * @return The time scale to use for this scrolled view.
     */
    protected IlvTimeScale createDefaultTimeScale() {
        return new IlvGanttTimeScale();
    }

    /**
     * Creates the default time scroll bar. Must not be called by user code.
     * 
     * @return The time scroll bar to use for this scrolled view.
     */
    protected IlvTimeScrollBar createDefaultTimeScrollBar() {
        return new IlvTimeScrollBar();
    }

    /**
     * Retrieves the GanttConfiguration associated to this component.
     * <p>
     */
    private IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }

    /**
     * Specifies the GanttConfiguration associated to this component.
     * <p>
     * 
     * @param config
     *            Contains the Gantt objects.
     */
    public void setGanttConfiguration(IlvGanttConfiguration config) {
        IlvGanttSheet chart = getGanttSheet();

        // Every part is detached from the previous configuration before the switch, so none stays
        // registered with it. Removal runs in the reverse order of the additions below.
        if (ganttConfiguration != null) {
            ganttConfiguration.removeSelectable(chart);

            ganttConfiguration.removeVerticalScrollable(verticalRangeModel);
            ganttConfiguration.removeVerticalScrollable(verticalScrollAdapter);

            // The current scale and scroll bar are read at call time; setTimeScale and
            // setTimeScrollBar keep the registration in step when either is replaced.
            ganttConfiguration.removeTimeScrollable(getTimeScrollBar());
            ganttConfiguration.removeTimeScrollable(getTimeScale());
            ganttConfiguration.removeTimeScrollable(chart);

            ganttConfiguration.removeVerticalExpandable(chart);
        }

        ganttConfiguration = config;

        if (ganttConfiguration != null) {
            ganttConfiguration.addVerticalExpandable(chart);

            ganttConfiguration.addTimeScrollable(chart);
            ganttConfiguration.addTimeScrollable(getTimeScale());
            ganttConfiguration.addTimeScrollable(getTimeScrollBar());

            // The scroll adapter is added before the range model.
            ganttConfiguration.addVerticalScrollable(verticalScrollAdapter);
            ganttConfiguration.addVerticalScrollable(verticalRangeModel);

            ganttConfiguration.addSelectable(chart);
        }
    }

    /**
     * Retrieves the vertical scroll bar used by this scrolled view.
     * <p>
     * 
     * @return the vertical scroll bar used by this scrolled view.
     */
    public JScrollBar getVerticalScrollBar() {
        return verticalScrollBar;
    }

    /**
     * Specifies the vertical scroll bar used by this scrolled view. The
     * specified scroll bar must not be <code>null</code>.
     * <p>
     * The previoulsy defined vertical scroll bar is removed from this
     * component.
     * 
     * @param scrollBar
     *            The scroll bar to be used.
     */
    public void setVerticalScrollBar(JScrollBar scrollBar) {
        if (scrollBar == null)
            throw new IllegalArgumentException("The scroll bar cannot be null.");

        // Remove the previous vertical scroll bar.
        if (this.verticalScrollBar != null) {
            this.remove(this.verticalScrollBar);
            // The replaced bar loses the look-and-feel hint and gets a private model, so it no
            // longer follows this component's vertical range.
            this.verticalScrollBar.putClientProperty("JScrollBar.isFreeStanding", null);
            this.verticalScrollBar.setModel(new DefaultBoundedRangeModel());
        }

        this.verticalScrollBar = scrollBar;

        // The look-and-feel client property set to FALSE marks the bar as embedded in this
        // component rather than standing alone.
        this.verticalScrollBar.putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);

        // The bar is driven by verticalRangeModel, which is registered with the configuration as a
        // vertical scrollable.
        this.verticalScrollBar.setModel(verticalRangeModel);
        add(this.verticalScrollBar);

        // Both depend on the model's extent and maximum, so they are refreshed for the new bar.
        updateVerticalBlockIncrement();
        updateVerticalScrollBarVisibility();
    }

    /**
     * Retrieves the vertical scroll bar policy.
     * <p>
     * 
     * @return the vertical scroll bar policy.
     */
    public int getVerticalScrollBarPolicy() {
        return verticalScrollBarPolicy;
    }

    /**
     * Specifies the vertical scroll bar policy.
     * <p>
     * 
     * @param verticalScrollBarPolicy
     *            The vertical scroll bar policy.
     * @see #VERTICAL_SCROLLBAR_AS_NEEDED
     * @see #VERTICAL_SCROLLBAR_ALWAYS
     * @see #VERTICAL_SCROLLBAR_NEVER
     */
    public void setVerticalScrollBarPolicy(int verticalScrollBarPolicy) {
        // The value is not checked; any value other than AS_NEEDED or NEVER keeps the bar always
        // visible.
        if (this.verticalScrollBarPolicy == verticalScrollBarPolicy)
            return;

        this.verticalScrollBarPolicy = verticalScrollBarPolicy;
        updateVerticalScrollBarVisibility();
    }

    /**
     * Applies the policy to the bar. The layout is redone only when the visibility really changes,
     * since doLayout hands a hidden bar's width back to the view.
     */
    private void updateVerticalScrollBarVisibility() {
        JScrollBar sb = getVerticalScrollBar();
        boolean oldVal = sb.isVisible();
        boolean newVal;

        if (getVerticalScrollBarPolicy() == VERTICAL_SCROLLBAR_AS_NEEDED) {
            // The scroll bar is displayed only if the visible extent is smaller
            // than the maximum vertical position.
            newVal = sb.getVisibleAmount() < sb.getMaximum();

        } else if (getVerticalScrollBarPolicy() == VERTICAL_SCROLLBAR_NEVER)
            newVal = false;

        else
            newVal = true;

        if (oldVal != newVal) {
            sb.setVisible(newVal);
            validate();
        }
    }

    /**
     * The block increment is 90% of the visible height, truncated: an extent of 400 pages by 360,
     * keeping 40 pixels of the previous page in view.
     */
    private void updateVerticalBlockIncrement() {
        getVerticalScrollBar().setBlockIncrement((int) (verticalRangeModel.getExtent() * 0.9));
    }

    /**
     * Retrieves the time scroll bar used by this component.
     * <p>
     * 
     * @return the time scroll bar used by this component.
     */
    public IlvTimeScrollBar getTimeScrollBar() {
        return timeScrollBar;
    }

    /**
     * Specifies the time scroll bar used by this component.
     * <p>
     * The previously defined time scroll bar is removed from this component.
     * 
     * @param timeScrollBar
     *            The time scroll bar.
     * 
     * @exception java.lang.IllegalArgumentException
     *                If the time scroll bar parameter is <code>null</code>.
     */
    public void setTimeScrollBar(IlvTimeScrollBar timeScrollBar) {
        if (timeScrollBar == null)
            throw new IllegalArgumentException("The scroll bar cannot be null.");

        IlvGanttConfiguration config = getGanttConfiguration();

        // Remove the previous scroll bar.
        if (this.timeScrollBar != null) {
            // The replaced bar is removed from the component and from the configuration, so it
            // stops following the time range.
            this.remove(this.timeScrollBar);
            this.timeScrollBar.putClientProperty("JScrollBar.isFreeStanding", null);

            if (config != null)
                config.removeTimeScrollable(this.timeScrollBar);
        }

        this.timeScrollBar = timeScrollBar;
        this.timeScrollBar.putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);

        if (config != null)
            config.addTimeScrollable(this.timeScrollBar);

        // Position the new time scroll bar.
        this.add(this.timeScrollBar);
        // Lays the new bar out in the old one's place.
        validate();
    }

    /**
     * Returns <code>true</code> if the time scroll bar is always visible and
     * <code>false</code> otherwise.
     * <p>
     * 
     * @return <code>true</code> if the time scroll bar is always visible
     *         and <code>false</code> otherwise.
     */
    public boolean isTimeScrollBarVisible() {
        return timeScrollBar.isVisible();
    }

    /**
     * Sets if the time scroll bar is always visible.
     * <p>
     * 
     * @param visible
     *            The visibility of the time scroll bar.
     */
    public void setTimeScrollBarVisible(boolean visible) {
        timeScrollBar.setVisible(visible);
    }

    /**
     * Retrieves the time scale used by this component.
     * <p>
     * 
     * @return the time scale used by this component.
     */
    public IlvTimeScale getTimeScale() {
        return timeScale;
    }

    /**
     * Specifies the time scale used by this component.
     * <p>
     * The previously defined time scale is removed from this component.
     * <p>
     * The old time scale is set to use a {@link IlvLinearTimeConverter}.
     * <p>
     * 
     * @param timeScale
     *            The time scale.
     * 
     * @exception java.lang.IllegalArgumentException
     *                If the time scale parameter is <code>null</code>.
     */
    public void setTimeScale(IlvTimeScale timeScale) {
        if (timeScale == null)
            throw new IllegalArgumentException("The time scale cannot be null.");

        IlvGanttConfiguration config = getGanttConfiguration();

        // Remove and cleanup the previous scale.
        if (this.timeScale != null) {
            this.remove(this.timeScale);

            if (config != null)
                config.removeTimeScrollable(this.timeScale);

            // The old scale gets its own linear converter so it no longer shares the sheet's
            // converter.
            this.timeScale.setTimeConverter(new IlvLinearTimeConverter());
        }

        this.timeScale = timeScale;
        // The new scale shares the sheet's converter, which keeps its ticks aligned with the
        // sheet. This needs ganttSheet to be set, which the constructor ensures.
        this.timeScale.setTimeConverter(ganttSheet.getTimeConverter());

        if (config != null)
            config.addTimeScrollable(this.timeScale);

        this.add(this.timeScale);
        validate();
    }

    /**
     * Retrieves the Gantt sheet used by this component.
     * <p>
     * 
     * @return the Gantt sheet used by this component.
     */
    public IlvGanttSheet getGanttSheet() {
        return ganttSheet;
    }

    /**
     * Lays out this view's component.
     * <p>
     * 
     * @see java.awt.Container#doLayout
     */
    public void doLayout() {
        // With a 300 by 300 size, no insets, a 40 pixel scale and both scroll bars visible at 16
        // pixels: availHeight = 300 - 40 - 16 = 244, the panel and vertical bar start at y 40, the
        // time bar at y 284, and availWidth = 300 - 16 = 284.
        Dimension sz = getSize();
        Insets insets = getInsets();
        ComponentOrientation orientation = getComponentOrientation();

        int scaleHeight = timeScale.getPreferredSize().height;
        // A hidden bar takes no room, so the view grows into its space.
        int sbHeight = timeScrollBar.isVisible() ? timeScrollBar.getPreferredSize().height : 0;

        int availHeight = sz.height - scaleHeight - sbHeight - (insets.top + insets.bottom);

        int viewY = insets.top;
        // viewH holds a y coordinate: the top of the panel and of the vertical bar, just below the
        // scale.
        int viewH = insets.top + scaleHeight;
        int sbY = sz.height - sbHeight - insets.bottom;

        int sbWidth = verticalScrollBar.isVisible() ? verticalScrollBar.getPreferredSize().width : 0;
        int availWidth = sz.width - sbWidth - (insets.left + insets.right);

        int viewX, sbX;

        // Left to right puts the vertical bar at the right edge; right to left puts it at the left
        // edge and shifts the view right by its width.
        if (orientation.isLeftToRight()) {
            viewX = insets.left;
            sbX = viewX + availWidth;
        } else {
            sbX = insets.left;
            viewX = sbX + sbWidth;
        }

        timeScale.setBounds(viewX, viewY, availWidth, scaleHeight);
        viewPanel.setBounds(viewX, viewH, availWidth, availHeight);

        // A hidden bar keeps its old bounds; sbWidth is 0, so the view already covers that space.
        if (verticalScrollBar.isVisible())
            verticalScrollBar.setBounds(sbX, viewH, sbWidth, availHeight);

        // The time bar spans only the view width, leaving the corner beside the vertical bar
        // empty.
        if (timeScrollBar.isVisible())
            timeScrollBar.setBounds(viewX, sbY, availWidth, sbHeight);
    }

    /**
     * Delegates events to processKeyEvent.
     */
    public void processManagerViewKeyEvent(KeyEvent e) {
        // Key events from the manager view panel are rerouted so that key listeners on this
        // component receive them.
        processKeyEvent(e);
    }

    /**
     * Returns the minimum visible date.
     * 
     * @return The minimum visible date .
     * @see ilog.views.gantt.graphic.IlvGanttSheet#getMinVisibleTime
     */
    public Date getMinVisibleTime() {
        // The time range is held by the Gantt sheet; this component keeps no copy of it.
        return getGanttSheet().getMinVisibleTime();
    }

    /**
     * Modifies the minimum visible date.
     * 
     * @see ilog.views.gantt.graphic.IlvGanttSheet#setMinVisibleTime
     * @param val
     *            The new minimum visible date.
     */
    public void setMinVisibleTime(Date val) {
        getGanttSheet().setMinVisibleTime(val);
    }

    /**
     * Returns the maximum visible date.
     * 
     * @return The maximum visible date.
     * @see ilog.views.gantt.graphic.IlvGanttSheet#getMaxVisibleTime
     */
    public Date getMaxVisibleTime() {
        return getGanttSheet().getMaxVisibleTime();
    }

    /**
     * Modifies the maximum visible date.
     * 
     * @see ilog.views.gantt.graphic.IlvGanttSheet#setMaxVisibleTime
     * @param val
     *            The new maximum visible date.
     */
    public void setMaxVisibleTime(Date val) {
        getGanttSheet().setMaxVisibleTime(val);
    }

    /**
     * Returns the visible date. This is the minimum visible date plus half the
     * visible duration.
     * 
     * @return The visible date /center date).
     * 
     * @see ilog.views.gantt.graphic.IlvGanttSheet#getVisibleTime
     */
    public Date getVisibleTime() {
        return getGanttSheet().getVisibleTime();
    }

    /**
     * Modifies the date shown in the center of the Gantt chart.
     * 
     * @see ilog.views.gantt.graphic.IlvGanttSheet#setVisibleTime
     * @param val
     *            The new center date.
     */
    public void setVisibleTime(Date val) {
        getGanttSheet().setVisibleTime(val);
    }

    /**
     * Returns the visible duration. The visible duration is the visible area
     * length on the X axis, which is also the maximum date minus the minimum
     * date.
     * 
     * @return The visible duration.
     */
    public IlvDuration getVisibleDuration() {
        return getGanttSheet().getVisibleDuration();
    }

    /**
     * Modifies the visible duration.
     * 
     * @param val
     *            The new visible duration.
     * @see ilog.views.gantt.graphic.IlvGanttSheet#setVisibleDuration
     */
    public void setVisibleDuration(IlvDuration val) {
        getGanttSheet().setVisibleDuration(val);
    }

    public IlvTimeInterval getVisibleInterval() {
        return getGanttSheet().getVisibleInterval();
    }

    public void setVisibleInterval(Date _val, IlvDuration duration) {
        getGanttSheet().setVisibleInterval(_val, duration);
    }

    /**
     * Time scroll listeners are registered on the sheet itself.
     */
    public void addTimeScrollListener(TimeScrollListener l) {
        getGanttSheet().addTimeScrollListener(l);
    }

    public void removeTimeScrollListener(TimeScrollListener l) {
        getGanttSheet().removeTimeScrollListener(l);
    }

    /**
     * Vertical state comes from the adapter, which derives it from the sheet's size, rows and
     * transformer.
     */
    public int getMaxVerticalPosition() {
        return verticalScrollAdapter.getMaxVerticalPosition();
    }

    /**
     * The adapter ignores this value; the maximum is always derived from the row layout.
     */
    public void setMaxVerticalPosition(int value) {
        verticalScrollAdapter.setMaxVerticalPosition(value);
    }

    public int getVerticalPosition() {
        return verticalScrollAdapter.getVerticalPosition();
    }

    public void setVerticalPosition(int value) {
        verticalScrollAdapter.setVerticalPosition(value);
    }

    public int getVerticalExtent() {
        return verticalScrollAdapter.getVerticalExtent();
    }

    /**
     * The adapter ignores this value; the extent is always the sheet's height.
     */
    public void setVerticalExtent(int value) {
        verticalScrollAdapter.setVerticalExtent(value);
    }

    public void addVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollAdapter.addVerticalScrollListener(l);
    }

    public void removeVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollAdapter.removeVerticalScrollListener(l);
    }

    /**
     * Static entry point used by the range-model listener.
     */
    static void refreshBlockIncrement(IlvJScrollGanttSheet sgs) {
        sgs.updateVerticalBlockIncrement();
    }

    /**
     * Presents the sheet's vertical state as an IlvVerticalScrollable. The extent is the sheet's
     * height, the maximum is the bottom of the last visible row but at least the extent, and the
     * position is the negated y translation of the sheet's transformer.
     */
    private static class GanttSheetVerticalScrollAdapter implements IlvVerticalScrollable {

        private IlvGanttSheet ganttSheet;

        private IlvEventListenerCollection vertScrollListeners = new IlvEventListenerList();

        public GanttSheetVerticalScrollAdapter(IlvGanttSheet ganttSheet) {
            this.ganttSheet = ganttSheet;

            // Changes that leave the y translation unchanged fire no event.
            ganttSheet.addTransformerListener(new TransformerListener() {
                public void transformerChanged(TransformerChangedEvent e) {
                    if (e.getNewValue().gety0() != e.getOldValue().gety0())
                        fireVerticalPositionChanged();
                }
            });

            // Only resizes of the sheet are watched. Each value is reported only when it differs
            // from its cached copy, the maximum first and then the extent.
            ganttSheet.addComponentListener(new ComponentAdapter() {
                // Initial values are taken when the adapter is built, which can be before the
                // sheet has a size.
                private int cachedMaxPosition = getMaxVerticalPosition();
                private int cachedExtent = getVerticalExtent();

                public void componentResized(ComponentEvent e) {
                    final int maxPosition = getMaxVerticalPosition();
                    if (maxPosition != cachedMaxPosition) {
                        cachedMaxPosition = maxPosition;
                        fireMaxVerticalPositionChanged();
                    }

                    final int extent = getVerticalExtent();
                    if (extent != cachedExtent) {
                        cachedExtent = extent;
                        fireVerticalExtentChanged();
                    }
                }
            });
        }

        private int getGanttSheetHeight() {
            // A negative height is reported as 0.
            return Math.max(0, ganttSheet.getSize().height);
        }

        private int getContentHeight() {
            // With no visible rows the content height is 0. Otherwise it is the bottom of the last
            // visible row, truncated, so 412.7 gives 412.
            int rc = ganttSheet.getVisibleGanttRowCount();
            if (rc <= 0)
                return 0;

            return (int) ganttSheet.getVisibleGanttRowAt(rc - 1).getBottom();
        }

        public int getMaxVerticalPosition() {
            // Never below the extent: with extent 300 and content 120 this returns 300, which
            // leaves an empty scrollable range.
            return Math.max(getVerticalExtent(), getContentHeight());
        }

        public void setMaxVerticalPosition(int maxVerticalPosition) {
        }

        public int getVerticalPosition() {
            IlvTransformer t = ganttSheet.getTransformer();
            if (t == null)
                return 0;

            // The sheet scrolls by translating its transformer, so a y0 of -150.4 gives position
            // 150.
            return (int) Math.floor(-t.gety0());
        }

        public void setVerticalPosition(int verticalPosition) {
            if (verticalPosition < 0)
                throw new IllegalArgumentException("The position must be >= 0.");

            // The upper bound is maximum minus extent, so 1000 - 300 gives 700. It is never
            // negative because the maximum is at least the extent.
            verticalPosition = Math.min(verticalPosition, getMaxVerticalPosition() - getVerticalExtent());

            IlvTransformer t = ganttSheet.getTransformer();
            if (-verticalPosition == (int) Math.floor(t.gety0()))
                return;

            // The delta value is computed using the transformer's value rather
            // than the int value returned by getVerticalPosition().
            float deltaY = (float) (-verticalPosition - t.gety0());
            // With y0 at -150.4 and a target of 200, deltaY is -49.6 and y0 lands exactly on -200.
            // The int position 150 would give -50 and end at -200.4.
            ganttSheet.translate(0f, deltaY, true);
        }

        public int getVerticalExtent() {
            return getGanttSheetHeight();
        }

        public void setVerticalExtent(int verticalExtent) {
        }

        public void addVerticalScrollListener(VerticalScrollListener l) {
            vertScrollListeners.addListener(l);
        }

        public void removeVerticalScrollListener(VerticalScrollListener l) {
            vertScrollListeners.removeListener(l);
        }

        protected void fireMaxVerticalPositionChanged() {
            // Each fire method builds one event holding the current value and passes it to every
            // registered listener.
            VerticalScrollEvent e = new VerticalScrollEvent(this, getMaxVerticalPosition());

            Iterator iter = vertScrollListeners.getListeners();

            while (iter.hasNext()) {
                VerticalScrollListener l = (VerticalScrollListener) iter.next();
                l.maxVerticalPositionChanged(e);
            }
        }

        protected void fireVerticalPositionChanged() {
            VerticalScrollEvent e = new VerticalScrollEvent(this, getVerticalPosition());

            Iterator iter = vertScrollListeners.getListeners();

            while (iter.hasNext()) {
                VerticalScrollListener l = (VerticalScrollListener) iter.next();
                l.verticalPositionChanged(e);
            }
        }

        protected void fireVerticalExtentChanged() {
            VerticalScrollEvent e = new VerticalScrollEvent(this, getVerticalExtent());

            Iterator iter = vertScrollListeners.getListeners();

            while (iter.hasNext()) {
                VerticalScrollListener l = (VerticalScrollListener) iter.next();
                l.verticalExtentChanged(e);
            }
        }
    }

    static void refreshScrollBarVisibility(IlvJScrollGanttSheet sgs) {
        sgs.updateVerticalScrollBarVisibility();
    }
}
