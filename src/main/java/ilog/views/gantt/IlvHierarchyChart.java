package ilog.views.gantt;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.gantt.action.IlvTimeScrollAction;
import ilog.views.gantt.action.IlvVerticalScrollAction;
import ilog.views.gantt.action.IlvZoomInAction;
import ilog.views.gantt.action.IlvZoomOutAction;
import ilog.views.gantt.event.ChartDividerEvent;
import ilog.views.gantt.event.ChartDividerListener;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VerticalExpansionListener;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.graphic.IlvActivityRendererFactory;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.styling.IlvGanttCSSManager;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvJTableHeader;
import ilog.views.gantt.swing.IlvTimeScrollBar;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Chart showing a row hierarchy table beside a gantt sheet. The two parts share one configuration
 * for model, rows, selection, and vertical and time scrolling. They are placed in a splitter when
 * both are visible, or added alone otherwise.
 */
public class IlvHierarchyChart
    extends JPanel
    implements IlvTimeScrollable, IlvVerticalScrollable, IlvStylable
{
    public static final int VERTICAL_SCROLLBAR_AS_NEEDED = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    public static final int VERTICAL_SCROLLBAR_NEVER = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
    public static final int VERTICAL_SCROLLBAR_ALWAYS = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;

    private IlvGanttConfiguration configuration;
    private IlvChartComponentManager componentManager;
    private IlvGanttCSSManager cssManager;
    private PropertyChangeListener orientationListener;
    private boolean initialized = false;
    private boolean tableVisible = true;
    private boolean ganttSheetVisible = true;
    private IlvJScrollGanttSheet ganttSheetPane;
    private IlvJScrollPane tablePane;
    private Splitter splitter;
    private IlvJTable table;
    private IlvEventListenerCollection chartDividerListeners =
        new IlvEventListenerList();

    public static final KeyStroke ZOOM_IN_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
    public static final KeyStroke ZOOM_OUT_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK);

    public static final KeyStroke SCROLL_VERTICAL_UP_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    public static final KeyStroke SCROLL_VERTICAL_DOWN_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    public static final KeyStroke SCROLL_TIME_LEFT_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
    public static final KeyStroke SCROLL_TIME_RIGHT_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);

    private IlvZoomInAction zoomInAction;
    private IlvZoomOutAction zoomOutAction;
    private IlvVerticalScrollAction scrollVerticalUpAction;
    private IlvVerticalScrollAction scrollVerticalDownAction;
    private IlvTimeScrollAction scrollTimeLeftAction;
    private IlvTimeScrollAction scrollTimeRightAction;

    /**
     * The creation order matters: the configuration first, then the table pane and gantt sheet
     * pane that register with it, then the splitter, layout, borders and actions.
     */
    public IlvHierarchyChart(int rowType) {
        super(new BorderLayout());
        // Set before the actions are created, because their texts are looked up with this locale.
        setLocale(IlvSwingUtil.getDefaultLocale());
        this.configuration = createConfiguration(rowType);
        this.tablePane = createTablePane();
        this.ganttSheetPane = createGanttSheetPane();
        this.splitter = createSplitter();
        layoutComponents();
        // The flag must be set before updateBorders, which returns early while it is false. It
        // also stays false during super(), when JPanel calls updateUI before the panes and the
        // table exist.
        initialized = true;
        updateBorders();
        // Default size used until a layout manager or the user imposes another.
        setPreferredSize(new Dimension(640, 320));
        createActions();
        // Only in a design tool. The sample model is built through the sheet's factories, so the
        // gantt sheet pane must already exist.
        if (Beans.isDesignTime()) {
            // Set a sample model so that there is something to see in
            // a design tool
            setGanttModel(createSampleModel());
        }
        orientationListener = new ComponentOrientationHandler();
        // Registered last, after the panes and splitter exist, because the handler lays them out
        // again.
        addPropertyChangeListener("componentOrientation", orientationListener);
    }

    /**
     * Package-level factory, called once from the constructor before any pane is created.
     */
    IlvGanttConfiguration createConfiguration(int rowType) {
        IlvGanttConfiguration cfg = new IlvGanttConfiguration(rowType);
        // Row expansion is driven by the row expansion master set here for every chart.
        cfg.setVerticalExpansionMaster(new IlvRowExpansionMaster());
        return cfg;
    }

    IlvGanttConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the {@link IlvGanttComponentManager} attached to this
     * chart.
     * By default a {@link IlvChartComponentManager} is used.
     * Custom {@link IlvGanttComponentManager} can be used to modify the
     * default behavior. When overriding this method you should define a
     * custom {@link IlvGanttComponentManager} that encapsulates this
     * chart and delegates its calls to the super class as needed.
     * You should return the same instance of custom
     * {@link IlvGanttComponentManager}.
     */
    public IlvGanttComponentManager getComponentManager() {
        // Created lazily on first use, so subclasses overriding this method are not bound to the
        // default manager. The same instance is returned on every later call.
        if (this.componentManager == null) {
            synchronized(this) {
                if (this.componentManager == null) {
                    this.componentManager =
                        new IlvChartComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }


    // Model management

    /**
     * Returns the IlvGanttModel that is used as a model for the content of
     * the gantt chart.
     */
    public IlvGanttModel getGanttModel() {
        return getConfiguration().getGanttModel();
    }

    /**
     * Sets the IlvGanttModel that is used as a model for the content of the
     * gantt chart.
     * @param ganttModel      the new model
     */
    public void setGanttModel(IlvGanttModel ganttModel) {
        getConfiguration().setGanttModel(ganttModel);
    }

    /**
     * Adds a listener called when the gantt model changes.
     * @param listener the listener to add
     */
    public void addGanttModelListener(GanttModelListener listener) {
        getConfiguration().addGanttModelListener(listener);
    }

    /**
     * Removes a listener called when the gantt model changes.
     * @param listener the listener to remove
     */
    public void removeGanttModelListener(GanttModelListener listener) {
        getConfiguration().removeGanttModelListener(listener);
    }


    // Components management

    private void layoutComponents() {
        // The branches mirror removeComponents and must stay in step with it. With both parts
        // hidden, nothing is added and the chart is empty.
        if (tableVisible && ganttSheetVisible) {
            if (getComponentOrientation().isLeftToRight()) {
                splitter.setLeftComponent(tablePane);
                splitter.setRightComponent(ganttSheetPane);
                // Only the left-to-right branch resets the divider, to the table's preferred width
                // but never more than 200. In right-to-left order the orientation handler sets the
                // location instead.
                splitter.setDividerLocation(Math.min(getTable().getPreferredSize().width, 200));
            } else {
                splitter.setLeftComponent(ganttSheetPane);
                splitter.setRightComponent(tablePane);
            }
            add(splitter, BorderLayout.CENTER);
        } else if (tableVisible) {
            add(tablePane, BorderLayout.CENTER);
        } else if (ganttSheetVisible) {
            add(ganttSheetPane, BorderLayout.CENTER);
        }
    }

    private void removeComponents() {
        if (tableVisible && ganttSheetVisible) {
            splitter.remove(tablePane);
            splitter.remove(ganttSheetPane);
            remove(splitter);
        } else if (tableVisible) {
            remove(tablePane);
        } else if (ganttSheetVisible) {
            remove(ganttSheetPane);
        }
    }

    public void updateUI() {
        super.updateUI();
        // Reached from the JPanel constructor before any field of this class is set. Without this
        // guard the splitter, panes and table below would be null.
        if (!initialized)
            return;
        // Panes that are hidden are not children of this panel, so a look-and-feel change walking
        // the component tree never reaches them. They are updated here so they are current when
        // shown again. The table header is updated on its own so it is covered even when it is not
        // attached inside the pane.
        if (!tableVisible || !ganttSheetVisible) {
            SwingUtilities.updateComponentTreeUI(splitter);
            if (!tableVisible) {
                SwingUtilities.updateComponentTreeUI(tablePane);
                SwingUtilities.updateComponentTreeUI(table.getTableHeader());
            }
            if (!ganttSheetVisible) {
                SwingUtilities.updateComponentTreeUI(ganttSheetPane);
            }
        }
        // Deferred because a tree-wide UI update reaches this panel before its children. The table
        // pane's new borders and insets are only in place after the current update finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateBorders();
            }
        });
    }


    // Borders management

    private void updateBorders() {
        // Also guards the call made from updateUI during super(), before the panes exist.
        if (!initialized)
            return;
        // The viewport takes the table background, so the area below the last row matches the
        // rows.
        tablePane.setViewportBackground(table.getBackground());

        Border tablePaneBorder = tablePane.getBorder();
        // Etched and bevel borders are reused as they are, so both panes look alike. Any other
        // border gets a painted edge whose bottom thickness equals the table pane's bottom inset,
        // keeping the bottoms of both panes level.
        if (tablePaneBorder instanceof EtchedBorder
            || tablePaneBorder instanceof BevelBorder) {
            ganttSheetPane.setBorder(tablePaneBorder);
        } else {
            // Use a metal-like border sized after the table pane insets
            Insets insets = tablePane.getInsets();
            GanttSheetMetalBorder gsBorder = new GanttSheetMetalBorder(insets.bottom);
            ganttSheetPane.setBorder(gsBorder);
        }
        // Give the gantt sheet scroll bars the borders of the table
        // scroll bars
        Border hBorder = tablePane.getHorizontalScrollBar().getBorder();
        ganttSheetPane.getTimeScrollBar().setBorder(hBorder);
        Border vBorder = tablePane.getVerticalScrollBar().getBorder();
        ganttSheetPane.getVerticalScrollBar().setBorder(vBorder);
        updateHeaderHeight();
    }

    private void updateHeaderHeight() {
        int top = tablePane.getInsets().top;
        int viewportTop = 0;
        Border viewportBorder = tablePane.getViewportBorder();
        // With no viewport border, the viewport offset stays 0.
        if (viewportBorder != null)
            viewportTop = viewportBorder.getBorderInsets(tablePane).top;
        int bottom = ganttSheetPane.getInsets().top;
        int timeScaleTop = getTimeScale().getPreferredSize().height;
        IlvJTableHeader header = getTable().getHeader();
        // The header is sized so that the table header's bottom edge meets the time scale's bottom
        // edge and the rows of both sides line up. The table pane's insets are subtracted and the
        // gantt pane's insets added. For example, a 40 pixel time scale with a gantt pane top
        // inset of 2, a viewport border top of 1 and a table pane top inset of 2 gives 40 + 2 - 1
        // - 2 = 39.
        header.setPreferredHeight(timeScaleTop + bottom - viewportTop - top);
        header.invalidate();
    }

    /**
     * Border for the gantt sheet pane. It has a 1 pixel shadow on the left, a 2 pixel
     * shadow-and-highlight edge on the right, and a bottom edge `bottom` pixels thick. The insets
     * (0, 1, bottom, 2) match exactly the columns and rows painted.
     */
    private class GanttSheetMetalBorder extends EmptyBorder {

        GanttSheetMetalBorder(int bottom) {
            super(0, 1, bottom, 2);
        }

        public boolean isBorderOpaque() {
            return true;
        }

        public void paintBorder(Component c, Graphics g, int x, int y,
                                int width, int height) {
            // A bottom inset of 0 paints nothing, including the side lines.
            if (bottom < 1) {
                return;
            }
            Color oldColor = g.getColor();
            Color shadow = UIManager.getColor("controlDkShadow");
            Color highlight = UIManager.getColor("controlLtHighlight");
            // Row where the bottom edge starts. With a height of 300 and a bottom of 2, the shadow
            // line is at row 298 and the highlight at row 299.
            int yLine = height - bottom;
            // Drawing is done relative to the border's origin. The translation is undone before
            // returning, so the caller's Graphics is left as it was.
            g.translate(x, y);

            g.setColor(shadow);
            g.fillRect(0, 0, 1, yLine);
            g.fillRect(0, yLine, width - 1, 1);
            g.fillRect(width - 2, 0, 1, height);
            g.setColor(highlight);
            // With a bottom of exactly 1, only the shadow line fits, and no highlight rows are
            // drawn.
            if (bottom > 1)
                g.fillRect(0, yLine + 1, width - 1, bottom - 1);
            g.fillRect(width - 1, 0, 1, height);
            g.translate(-x, -y);

            g.setColor(oldColor);
        }
    };


    // Table Management

    IlvJScrollPane createTablePane() {
        // The table field is set here rather than by the caller, so the pane below and later code
        // see it during construction.
        table = createTable();
        tablePane = new IlvJScrollPane(table);
        // The horizontal bar is always shown at first, matching the gantt sheet pane's time scroll
        // bar so both panes reserve the same bottom strip. setHorizontalScrollBarVisible switches
        // both together.
        tablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        tablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        tablePane.setPreferredSize(new Dimension(300, 300));
        // Registered as vertically scrollable, so the table pane follows the chart's vertical
        // position instead of its own scroll bar. This is why its vertical bar is never shown.
        getConfiguration().addVerticalScrollable(tablePane);
        return tablePane;
    }

    /**
     * Returns the default table columns.
     * The list of default table columns is asked only once to this method
     * when the table is created.
     * You should return an empty array if you don't want default columns.
     * You can override this method to return your own default columns.
     * The default implementation returns an empty array.
     */
    protected IlvJTableColumn[] createDefaultTableColumns() {
        return new IlvJTableColumn[0];
    }

    /**
     * Called to add the default table columns to the table.
     */
    void addTableColumns(IlvJTable table) {
        // Asked once per table. Columns added to the table later are not affected.
        IlvJTableColumn[] defColumns = createDefaultTableColumns();
        // A null array is treated like an empty one: no columns are added.
        if (defColumns == null)
            return;
        for (int i = 0; i < defColumns.length; i++)
            table.addColumn(defColumns[i]);
    }

    IlvJTable createTable() {
        IlvJTable table = new IlvJTable();
        table.setAutoResizeMode(IlvJTable.AUTO_RESIZE_OFF);
        addTableColumns(table);
        // The table is registered for row expansion and selection so that both stay shared with
        // the gantt sheet through the configuration.
        getConfiguration().addVerticalExpandable(table);
        getConfiguration().addSelectable(table);
        return table;
    }

    /**
     * Returns the table displaying the hierarchy in the chart.
     */
    public IlvJTable getTable() {
        return table;
    }

    /**
     * Returns the font used for the hierarchy table content.
     */
    public Font getTableFont() {
        return getTable().getFont();
    }

    /**
     * Sets the font used for the hierarchy table content.
     */
    public void setTableFont(Font font) {
        getTable().setFont(font);
    }


    /**
     * Returns the color used for the text displayed in the hierarchy view.
     */
    public Color getTableForeground() {
        return table.getForeground();
    }

    /**
     * Sets the color used for the text displayed in the hierarchy view.
     */
    public void setTableForeground(Color color) {
        table.setForeground(color);
    }

    /**
     * Returns the background color used for the hierarchy view.
     */
    public Color getTableBackground() {
        return table.getBackground();
    }

    /**
     * Sets the background color used for the hierarchy view.
     */
    public void setTableBackground(Color color) {
        // The viewport is updated too, so the empty area below the rows follows the new
        // background.
        tablePane.setViewportBackground(color);
        table.setBackground(color);
    }

    /**
     * Returns the color the grid in the hierarchy view.
     */
    public Color getTableGridColor() {
        return getTable().getGridColor();
    }

    /**
     * Sets the grid color in the hierarchy view.
     */
    public void setTableGridColor(Color color) {
        getTable().setGridColor(color);
    }

    /**
     * Returns the background color used for the hierarchy view header.
     */
    public Color getTableHeaderBackground() {
        return getTable().getTableHeader().getBackground();
    }

    /**
     * Sets the background color used for the hierarchy view header.
     */
    public void setTableHeaderBackground(Color color) {
        getTable().getTableHeader().setBackground(color);
    }

    /**
     * Returns the color used for the text display in the hierarchy view
     * header.
     */
    public Color getTableHeaderForeground() {
        return getTable().getTableHeader().getForeground();
    }

    /**
     * Sets the color used for the text display in the hierarchy view
     * header.
     */
    public void setTableHeaderForeground(Color color) {
        getTable().getTableHeader().setForeground(color);
    }

    /**
     * Returns the font used in the hierarchy view header.
     */
    public Font getTableHeaderFont() {
        return getTable().getTableHeader().getFont();
    }

    /**
     * Sets the font used in the hierarchy view header.
     */
    public void setTableHeaderFont(Font font) {
        getTable().getTableHeader().setFont(font);
    }


    /**
     * Returns true if the row hierarchy table is visible. The default value
     * is true.
     */
    public boolean isTableVisible() {
        return tableVisible;
    }

    /**
     * Changes the visibility of the hierarchy table within the gantt
     * chart view.
     * @param visible true if the row hierarchy view is visible, false
     *                otherwise.
     */
    public void setTableVisible(boolean visible) {
        if (tableVisible == visible)
            return;
        // Must run while the flags still describe what is currently added. removeComponents
        // chooses what to remove from the old visibility.
        removeComponents();
        tableVisible = visible;
        layoutComponents();
        validate();
    }

    // GanttSheet Management

    IlvJScrollGanttSheet createGanttSheetPane() {
        // The field is assigned before the tool tip call, because that call reaches the sheet
        // through getGanttSheet, which returns null while the field is unset.
        ganttSheetPane = new IlvJScrollGanttSheet(getConfiguration());
        setGanttSheetToolTipsEnabled(true);
        return ganttSheetPane;
    }

    /**
     * Returns the graphical sheet where the time dimension and the rows of
     * the graphics are displayed.
     */
    public IlvGanttSheet getGanttSheet() {
        // Returns null until the gantt sheet pane is created during construction.
        return ganttSheetPane == null ? null : ganttSheetPane.getGanttSheet();
    }


    /**
     * Returns the background color of the ganttsheet.
     */
    public Color getGanttSheetBackground() {
        return getGanttSheet().getBackground();
    }

    /**
     * Sets the background color of the ganttsheet.
     */
    public void setGanttSheetBackground(Color color) {
        getGanttSheet().setBackground(color);
    }

    /**
     * Returns true if the gantt sheet is visible within the gantt chart
     * view.
     */
    public boolean isGanttSheetVisible() {
        return ganttSheetVisible;
    }

    /**
     * Sets true if the gantt sheet should be visible within the gantt
     * chart view.
     * @param visible true if the gantt sheet is visible, false otherwise.
     */
    public void setGanttSheetVisible(boolean visible) {
        if (ganttSheetVisible == visible)
            return;
        removeComponents();
        ganttSheetVisible = visible;
        layoutComponents();
        validate();
    }

    /**
     * Returns true if constraints are actually displayed between the various
     * items of the gantt sheet.
     */
    public boolean isDisplayingConstraints() {
        return getGanttSheet().isDisplayingConstraints();
    }

    /**
     * Sets the property stating if constraints are actually displayed
     * between the various items of the gantt sheet.
     */
    public void setDisplayingConstraints(boolean displayingConstraints) {
        getGanttSheet().setDisplayingConstraints(displayingConstraints);
    }

    /**
     * Returns true if the constraints between the activities are visible.
     * @return true if visible, false otherwise.
     */
    public boolean isConstraintLayerVisible() {
        return getGanttSheet().isConstraintLayerVisible();
    }

    /**
     * Sets the visibility of the constraints between the activities.
     * @param visible true to show activity constraints, false otherwise.
     */
    public void setConstraintLayerVisible(boolean visible) {
        getGanttSheet().setConstraintLayerVisible(visible);
    }

    /**
     * Returns true if tool tips for the gantt chart view are enabled.
     */
    public boolean isGanttSheetToolTipsEnabled() {
        return getGanttSheet().isToolTipsEnabled();
    }

    /**
     * Enables or disables tool tips for the gantt chart view.
     */
    public void setGanttSheetToolTipsEnabled(boolean enable) {
        getGanttSheet().setToolTipsEnabled(enable);
    }

    /**
     * Returns the policy used for the vertical scrollbar.
     */
    public int getVerticalScrollBarPolicy() {
        return ganttSheetPane.getVerticalScrollBarPolicy();
    }

    /**
     * Sets the policy used for the vertical scrollbar.
     */
    public void setVerticalScrollBarPolicy(int policy) {
        ganttSheetPane.setVerticalScrollBarPolicy(policy);
    }

    /**
     * Gets the time scroll bar component
     */
    public IlvTimeScrollBar getTimeScrollBar() {
        return ganttSheetPane.getTimeScrollBar();
    }

    /**
     * Returns true if the horizontal scrollbar is visible.
     */
    public boolean isHorizontalScrollBarVisible() {
        return ganttSheetPane.isTimeScrollBarVisible();
    }

    /**
     * Sets whether the horizontal scrollbar is visible or not.
     */
    public void setHorizontalScrollBarVisible(boolean visible) {
        // Both bars are switched in one call so the two panes keep the same height for their rows.
        if (visible)
            tablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        else
            tablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ganttSheetPane.setTimeScrollBarVisible(visible);
    }

    // Divider between the table and the ganttsheet

    /**
     * Split pane that is its own validate root and skips layout while
     * it has no size.
     */
    static class Splitter extends JSplitPane {

        public Splitter(int orientation) {
            super(orientation);
        }

        /**
         * Being a validate root, a revalidate from inside the table or gantt sheet stops at the
         * splitter. It does not walk up and re-lay out the whole chart and its ancestors.
         */
        public boolean isValidateRoot() {
            return true;
        }

        public void doLayout() {
            Dimension size = getSize();
            // Layout is skipped while the splitter has no area. Otherwise the divider and both
            // child bounds would be computed against a zero width or height before the splitter is
            // shown.
            if (size.width <= 0 || size.height <= 0)
                return;
            super.doLayout();
        }

        public void setComponentOrientation(ComponentOrientation o) {
            double resizeWeight = getResizeWeight();
            // The old direction is read before super changes it. After the call it would always
            // equal the new one.
            boolean oldValue     = getComponentOrientation().isLeftToRight();
            super.setComponentOrientation(o);
            if (o.isLeftToRight() != oldValue) {
                // The resize weight is mirrored together with the side swap, so the same pane
                // keeps taking the extra space. A weight of 0.25 becomes 0.75. It is applied only
                // when the direction really flips, so setting the same orientation twice does not
                // undo it.
                setResizeWeight(1.0 - resizeWeight);
            }
        }
    }

    Splitter createSplitter() {
        Splitter splitter =
            new Splitter(JSplitPane.HORIZONTAL_SPLIT);
        splitter.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Only reacts to the split pane's last-divider-location property, which
                    // changes when the divider is moved. The location reported is read from the
                    // split pane at that moment.
                    if (e.getPropertyName() ==
                        JSplitPane.LAST_DIVIDER_LOCATION_PROPERTY) {
                        int pos = ((JSplitPane)e.getSource()).getDividerLocation();
                        fireChartDividerEvent(pos);
                    }
                }
            });
        // Narrow divider of 3 pixels between table and sheet. The orientation handler subtracts it
        // when mirroring the location.
        splitter.setDividerSize(3);
        return splitter;
    }

    /**
     * Returns the current horizontal location of the divider between
     * the hierarchy table view and the gantt sheet.
     */
    public int getDividerLocation() {
        return splitter.getDividerLocation();
    }

    /**
     * Sets the location of the divider between
     * the hierarchy table view and the gantt sheet.
     */
    public void setDividerLocation(int location) {
        splitter.setDividerLocation(location);
    }

    /**
     * Returns whether the dual components are continuously redisplayed and
     * layed out during dragging.
     */
    public boolean isDividerOpaqueMove() {
        return splitter.isContinuousLayout();
    }

    /**
     * Sets whether the dual components are continuously redisplayed and layed
     * out during dragging.
     */
    public void setDividerOpaqueMove(boolean opaqueMove) {
        splitter.setContinuousLayout(opaqueMove);
    }

    /**
     * Returns the size of the divider between the hierarchy
     * table view and the gantt sheet.
     */
    public int getDividerSize() {
        return splitter.getDividerSize();
    }

    /**
     * Sets the size of the divider between
     * the hierarchy table view and the gantt sheet.
     * @param size    the size of the divider
     */
    public void setDividerSize(int size) {
        splitter.setDividerSize(size);
    }

    /**
     * Returns the border of the divider between the hierarchy
     * table view and the gantt sheet.
     */
    public Border getDividerBorder() {
        return splitter.getBorder();
    }

    /**
     * Sets the border of the divider between
     * the hierarchy table view and the gantt sheet.
     */
    public void setDividerBorder(Border border) {
        splitter.setBorder(border);
    }

    // Listener methods

    /**
     * Adds an event listener called when the location of the divider between
     * the hierarchy table view and the gantt sheet is modified.
     * @param listener the listener to be added.
     */
    public void addChartDividerListener(ChartDividerListener listener) {
        chartDividerListeners.addListener(listener);
    }

    /**
     * Removes an event listener called when the location of the divider between
     * the hierarchy table view and the gantt sheet is modified.
     * @param listener the listener to be removed.
     */
    public void removeChartDividerListener(ChartDividerListener listener) {
        chartDividerListeners.removeListener(listener);
    }

   /**
     * Fires a chart divider event with the specified new location
     * of the divider.
     */
    private void fireChartDividerEvent(int newLocation) {
        Iterator listeners = chartDividerListeners.getListeners();
        // The event object is built only when at least one listener is registered.
        if (listeners.hasNext()) {
            ChartDividerEvent e = new ChartDividerEvent(this, newLocation);
            while (listeners.hasNext()) {
                ((ChartDividerListener)listeners.next()).chartDividerLocationChanged(e);
            }
        }
    }

    // Time scale management

    /**
     * Returns the time scale for the gantt chart.
     * The time scale displays the time dimension of the gantt
     * chart.
     */
    public IlvTimeScale getTimeScale() {
        return ganttSheetPane.getTimeScale();
    }

    /**
     * Changes the time scale for the gantt chart.
     * @param scale the new time scale.
     */
    public void setTimeScale(IlvTimeScale scale) {
        ganttSheetPane.setTimeScale(scale);
        // A new time scale may have a different height, so the table header is resized to stay
        // aligned.
        updateHeaderHeight();
    }


    /**
     * Returns the color used for the text in the time scale of the gantt
     * chart.
     */
    public Color getTimeScaleForeground() {
        return getTimeScale().getForeground();
    }

    /**
     * Sets the color used for the text in the time scale of the gantt
     * chart.
     */
    public void setTimeScaleForeground(Color color) {
        getTimeScale().setForeground(color);
    }

    /**
     * Returns the background color used for the time scale of the gantt
     * chart.
     */
    public Color getTimeScaleBackground() {
        return getTimeScale().getBackground();
    }

    /**
     * Sets the background color used for the time scale of the gantt
     * chart.
     */
    public void setTimeScaleBackground(Color color) {
        getTimeScale().setBackground(color);
    }


    /**
     * Returns the font used for the time scale of the gantt chart.
     */
    public Font getTimeScaleFont() {
        return getTimeScale().getFont();
    }

    /**
     * Sets the font used for the time scale of the gantt chart.
     */
    public void setTimeScaleFont(Font font) {
        getTimeScale().setFont(font);
        // A font change can change the time scale's height, so the header height is recomputed.
        updateHeaderHeight();
    }

    // Row Hierarchy Management.

    /**
     * Returns the type of rows that can be handled in the hierarchy of
     * the gantt chart.
     * @return the type of rows.
     * @see #IlvHierarchyChart(int)
     */
    public int getRowType() {
        return getConfiguration().getRowType();
    }


    /**
     * Returns the root row of the hierarchy visible in the chart.
     */
    public IlvHierarchyNode getRootRow() {
        return getConfiguration().getRootVisibleRow();
    }

    /**
     * Returns the index of the visible row passed as argument.
     * @param row the row to retrieve.
     */
    public int getVisibleRowIndex(IlvHierarchyNode row) {
        return getConfiguration().getRowIndex(row);
    }

    /**
     * Returns the <b>visible</b> row at the specified index.
     */
    public IlvHierarchyNode getVisibleRow(int index) {
        return getConfiguration().getRow(index);
    }

    /**
     * Returns the number of visible rows.
     */
    public int getVisibleRowCount() {
        return getConfiguration().getVisibleRowCount();
    }

    /**
     * Returns true if the row passed as argument is visible.
     */
    public boolean isRowVisible(IlvHierarchyNode row) {
        return getConfiguration().isRowVisible(row);
    }

    /**
     * Returns an iterator on the rows visible under the given row.
     * @param ancestorRow the row under which the visible rows are listed.
     */
    public Iterator visibleRowsIterator(IlvHierarchyNode ancestorRow) {
        return getConfiguration().visibleRowsIterator(ancestorRow);
    }

    /**
     * Makes sure a row is visible.
     * @param row        the row to make visible.
     */
    public void makeRowVisible(IlvHierarchyNode row) {
        getConfiguration().makeRowVisible(row);
    }

    /**
     * Returns the rectangle really occupied by a visible row.
     * @param verticalIndex the index of the row which index is queried.
     */
    public Rectangle getVisibleRowBounds(int verticalIndex) {
        return getConfiguration().getVisibleRowBounds(verticalIndex);
    }

    /**
     * Returns the rectangle really occupied by a visible row.
     */
    public Rectangle getVisibleRowBounds(IlvHierarchyNode row) {
        return getConfiguration().getVisibleRowBounds(row);
    }

    /**
     * Returns the index of the visible row at the given vertical position.
     * @see #getDisplayedRowIndexAtPosition(int)
     */
    public int getVisibleRowIndexAtPosition(int y) {
        return getConfiguration().getVisibleRowIndexAtPosition(y);
    }

    /**
     * Returns the visible row at the given vertical position.
     * @see #getDisplayedRowAtPosition(int)
     */
    public IlvHierarchyNode getVisibleRowAtPosition(int y) {
        return getConfiguration().getVisibleRowAtPosition(y);
    }

    /**
     * Returns the index of the displayed row at the given vertical position.
     * @see #getVisibleRowIndexAtPosition(int)
     */
    public int getDisplayedRowIndexAtPosition(int y) {
        return getConfiguration().getDisplayedRowIndexAtPosition(y);
    }

    /**
     * Returns the displayed row at the given vertical position.
     * @see #getVisibleRowAtPosition(int)
     */
    public IlvHierarchyNode getDisplayedRowAtPosition(int y) {
        return getConfiguration().getDisplayedRowAtPosition(y);
    }

    /**
     * Makes sure the given row is displayed by scrolling the
     * displayed hierarchy.
     * @param row the row to display.
     */
    public void makeRowDisplayed(IlvHierarchyNode row) {
        getConfiguration().makeRowDisplayed(row);
    }

    /**
     * Tests if a hierarchy row is expanded.
     */
    public boolean isRowExpanded(IlvHierarchyNode row) {
        return getConfiguration().isRowExpanded(row);
    }

    /**
     * Expands a row in order to display the children of the row.
     */
    public void expandRow(IlvHierarchyNode row) {
        getConfiguration().expandRow(row);
    }

    /**
     * Expands all rows under the given row.
     */
    public void expandAllRows(IlvHierarchyNode row) {
        getConfiguration().expandAllRows(row);
    }


    /**
     * Expands all rows.
     */
    public void expandAllRows() {
        getConfiguration().expandAllRows();
    }


    /**
    * Collapses a row in order to hide the children of the row.
     */
    public void collapseRow(IlvHierarchyNode row) {
        getConfiguration().collapseRow(row);
    }


    /**
     * Returns the row height which determines the height of the rows of
     * both the Hierarchy and Gantt sheet parts of the Gantt chart.
     */
    public int getRowHeight() {
        return getConfiguration().getRowHeight();
    }

    /**
     * Sets the row height which determines the height of the rows of
     * both the Hierarchy and Gantt sheet parts of the Gantt chart.
     */
    public void setRowHeight(int rowHeight) {
        getConfiguration().setRowHeight(rowHeight);
    }

    /**
     * Adds an event listener for vertical expansion events.
     * @param listener the listener to add.
     */
    public void addVerticalExpansionListener(VerticalExpansionListener listener) {
        getConfiguration().addVerticalExpansionListener(listener);
    }

    /**
     * Removes an event listener for vertical expansion events.
     * @param listener the listener to remove.
     */
    public void removeVerticalExpansionListener(VerticalExpansionListener listener) {
        getConfiguration().removeVerticalExpansionListener(listener);
    }

    /**
     * Adds an event listener on the row and activity selection.
     * @param listener the listener to add.
     */
    public void addSelectionListener(SelectionListener listener) {
        getConfiguration().addSelectionListener(listener);
    }

    /**
     * Removes an event listener on row and activity selection.
     * @param listener the listener to remove.
     */
    public void removeSelectionListener(SelectionListener listener) {
        getConfiguration().removeSelectionListener(listener);
    }

    /**
     * Returns true if the row is selected in the hierarchy table.
     */
    public boolean isRowSelected(IlvHierarchyNode row) {
        return getConfiguration().isRowSelected(row);
    }


    /**
     * Selects or deselects a row in the hierarchy table.
     * @param index      the index of the row to select (index of a visible row).
     * @param  selected  true if the row must be selected, false otherwise.
     */
    public void selectRow(int index, boolean selected) {
        getConfiguration().selectRow(index, selected);
    }


    /**
     * Selects or deselects a row in the hierarchy table.
     * @param  row  the row to select
     * @param  selected  true if the row must be selected, false otherwise.
     */
    public void selectRow(IlvHierarchyNode row, boolean selected) {
        getConfiguration().selectRow(row, selected);
    }

    /**
     * Deselects all the currently selected row.
     */
    public void deSelectAllRows() {
        getConfiguration().deSelectAllRows();
    }

    /**
     * Returns all selected rows in the hierarchy table.
     */
    public IlvHierarchyNode[] getSelectedRows() {
        return getConfiguration().getSelectedRows();
    }

    /**
     *
     * Returns an iterator on all current selected rows of the hierarchy.
     * @return an iterator of IlvHierarchyNode objects.
     */
    public Iterator selectedRowsIterator() {
        return getConfiguration().selectedRowsIterator();
    }

    /**
     * Returns an iterator on all selected graphics that are currently
     * belonging to the Gantt Sheet.
     * @return an iterator of IlvGraphic objects.
     */
    public Iterator selectedGraphicsIterator() {
        return getConfiguration().selectedGraphicsIterator();
    }

    /**
     * Returns all selected graphics that are currently
     * belonging to the Gantt Sheet.
     */
    public IlvGraphic[] getSelectedGraphics() {
        return getConfiguration().getSelectedGraphics();
    }

    /**
     * Returns <code>true</code> if the specified graphic is currently
     * selected.
     * @param graphic the graphic of the activity that we want to know if it
     * is selected.
     */
    public boolean isGraphicSelected(IlvGraphic graphic) {
        return getConfiguration().isGraphicSelected(graphic);
    }

    /**
     * Returns all selected constraints that are currently
     * displayed in the Gantt Sheet.
     */
    public IlvConstraint[] getSelectedConstraints() {
        return getConfiguration().getSelectedConstraints();
    }

    /**
     * Changes the selection status of the specified constraint.
     * @param constraint the constraint to select or deSelect.
     * @param select <code>true</code> to select the specified constraint,
     * <code>false</code> to deselect it.
     */
    public void select(IlvConstraint constraint, boolean select) {
        IlvConstraintGraphic cg =
            getGanttSheet().getConstraintGraphic(constraint);
        // Constraints without a graphic in the sheet, for example ones not displayed, are ignored
        // silently.
        if (cg == null)
            return;
        IlvManager m = getGanttSheet().getManager();
        // Only change the selection when it differs from the requested one
        if (m.isSelected(cg) != select)
            m.setSelected(cg, select, true);
    }

    // Style sheet Management

    private IlvGanttCSSManager getStyleManager() {
        // Created lazily on first styling use. It is the only place that creates the manager.
        if (cssManager == null) {
            cssManager = new IlvGanttCSSManager(this);
            cssManager.addPropertyChangeListener(
                new PropertyChangeListener() {
                    // The manager's property changes are re-fired as changes of the chart, so
                    // listeners on the chart see styling updates.
                    public void propertyChange(PropertyChangeEvent e) {
                        firePropertyChange(e.getPropertyName(),
                                           e.getOldValue(),
                                           e.getNewValue());
                    }
                });
        }
        return cssManager;
    }

    /**
     * Parses the style sheet at the specified URI and applies it
     * on the gantt chart.
     * @param uri the URI of the style sheet to apply.
     * @throws IlvStylingException if the style is invalid.
     * @see #getStyleSheet()
     * @see #setStyleSheets(int, String)
     */
    public final void setStyleSheet(String uri) throws IlvStylingException {
        // Priority 0 is the highest, so this replaces the main style sheet.
        setStyleSheets(0, uri);
    }

    /**
     * Parses a style sheet from a given URI and applies it on this object.
     * @param priority the priority of the style sheet with respect to the
     * others. The higher priority has the value 0.
     * @param uri the URI of the style sheet to apply.
     * @throws IlvStylingException if the style is invalid.
     * @see #getStyleSheets(int)
     */
    public void setStyleSheets(int priority, String uri)
        throws IlvStylingException {
        getStyleManager().setStyleSheets(priority, uri);
    }

    /**
     * Parses all style sheets with their priorities.
     * @param styleSheets An array of URIs.
     * The element at index 0 contains the style sheet with the highest
     * priority.
     * @throws IlvStylingException if the style is invalid.
     *
     */
    public void setStyleSheets(String[] styleSheets)
        throws IlvStylingException {
        // No style manager is created just to clear style sheets when none was ever set.
        if (cssManager != null || styleSheets != null) {
            getStyleManager().setStyleSheets(styleSheets);
        }
    }

    /**
     * Returns the style sheet of priority 0.
     * @see #setStyleSheet(String)
     */
    public final String getStyleSheet() {
        return getStyleSheets(0);
    }

    /**
     * Returns the style sheet of the given priority, or <code>null</code>
     * if no style sheet has been set.
     * @param priority the specific priority of style sheets. The
     * highest priority has the value 0.
     * @see #setStyleSheets(int, String)
     */
    public String getStyleSheets(int priority) {
        // Reading does not create the style manager. With no style sheet ever set, the result is
        // null.
        if (cssManager == null)
            return null;
        return getStyleManager().getStyleSheets(priority);
    }

    /**
     * Returns all style sheets associated with the content of this
     * object. Calls to this method can be matched against those
     * to <code>setStyleSheets(String[])</code>. The element at index
     * 0 contains the style sheet with the highest priority.
     */
    public String[] getStyleSheets() {
        // Same as above: null when no style sheet was ever set.
        if (cssManager == null)
            return null;
        return getStyleManager().getStyleSheets();
    }

    /**
     * Sets the debug masks for the style sheet processing.
     */
    public void setStyleSheetDebugMask(int mask) {
        getStyleManager().setStyleSheetDebugMask(mask);
    }

    /**
     * Returns the current debug mask values.
     */
    public int getStyleSheetDebugMask() {
        return getStyleManager().getStyleSheetDebugMask();
    }

    private void createActions() {
        // Labels come from the bundle for the chart's locale. The locale is set in the constructor
        // before this runs, and a missing key makes getString throw.
        ResourceBundle b = ResourceBundle.getBundle("ilog.views.gantt.resources.actions",
                                                    getLocale());
        zoomInAction =
            new IlvZoomInAction(this,
                                "Zoom In",
                                ZOOM_IN_KEYSTROKE,
                                b.getString("ZoomInAction.Short"),
                                b.getString("ZoomInAction.Long"));
        registerKeyboardAction(zoomInAction, zoomInAction.getAccelerator(), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        zoomOutAction =
            new IlvZoomOutAction(this,
                                 "Zoom Out",
                                 ZOOM_OUT_KEYSTROKE,
                                 b.getString("ZoomOutAction.Short"),
                                 b.getString("ZoomOutAction.Long"));
        registerKeyboardAction(zoomOutAction, zoomOutAction.getAccelerator(), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        scrollVerticalUpAction =
            new IlvVerticalScrollAction(this,
                                        1,
                                        "Scroll Up",
                                        SCROLL_VERTICAL_UP_KEYSTROKE,
                                        b.getString("ScrollUpAction.Short"),
                                        b.getString("ScrollUpAction.Long"));
        // Scroll keys are registered on the gantt sheet pane, so they act only while focus is
        // inside it. Zoom keys are registered on the whole chart and work from either part.
        registerGanttPanelKeyboardAction(scrollVerticalUpAction,
                                         scrollVerticalUpAction.getAccelerator(),
                                         WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        scrollVerticalDownAction =
            new IlvVerticalScrollAction(this,
                                        3,
                                        "Scroll Down",
                                        SCROLL_VERTICAL_DOWN_KEYSTROKE,
                                        b.getString("ScrollDownAction.Short"),
                                        b.getString("ScrollDownAction.Long"));
        registerGanttPanelKeyboardAction(scrollVerticalDownAction,
                                         scrollVerticalDownAction.getAccelerator(),
                                         WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        scrollTimeLeftAction =
            new IlvTimeScrollAction(this,
                                    2,
                                    "Scroll Left",
                                    SCROLL_TIME_LEFT_KEYSTROKE,
                                    b.getString("ScrollLeftAction.Short"),
                                    b.getString("ScrollLeftAction.Long"));
        registerGanttPanelKeyboardAction(scrollTimeLeftAction,
                                         scrollTimeLeftAction.getAccelerator(),
                                         WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        scrollTimeRightAction =
            new IlvTimeScrollAction(this,
                                    4,
                                    "Scroll Right",
                                    SCROLL_TIME_RIGHT_KEYSTROKE,
                                    b.getString("ScrollRightAction.Short"),
                                    b.getString("ScrollRightAction.Long"));
        registerGanttPanelKeyboardAction(scrollTimeRightAction,
                                         scrollTimeRightAction.getAccelerator(),
                                         WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Returns the zoom in action.
     */
    public IlvZoomInAction getZoomInAction() {
        return zoomInAction;
    }

    /**
     * Returns the zoom out action.
     */
    public IlvZoomOutAction getZoomOutAction() {
        return zoomOutAction;
    }

    /**
     * Returns the scroll vertically up one row action.
     */
    public IlvVerticalScrollAction getScrollVerticalUpAction() {
        return scrollVerticalUpAction;
    }

    /**
     * Returns the scroll vertically down one row action.
     */
    public IlvVerticalScrollAction getScrollVerticalDownAction() {
        return scrollVerticalDownAction;
    }

    /**
     * Returns the scroll time left action.
     */
    public IlvTimeScrollAction getScrollTimeLeftAction() {
        return scrollTimeLeftAction;
    }

    /**
     * Returns the scroll time right action.
     */
    public IlvTimeScrollAction getScrollTimeRightAction() {
        return scrollTimeRightAction;
    }

    /**
     * Registers a new keyboard action for the table part of the gantt chart.
     */
    public void registerTablePanelKeyboardAction(ActionListener action,
                                                 KeyStroke accelerator,
                                                 int condition) {
        tablePane.registerKeyboardAction(action, accelerator, condition);
    }

    /**
     * Unregisters a keyboard action for the table part of the gantt chart.
     */
    public void unregisterTablePanelKeyboardAction(KeyStroke accelerator) {
        tablePane.unregisterKeyboardAction(accelerator);
    }

    /**
     * Returns the key strokes registered for the table part of the gantt chart.
     */
    public KeyStroke[] getRegisteredTablePanelKeyStrokes() {
        return tablePane.getRegisteredKeyStrokes();
    }

    public int getConditionForTablePanelKeyStroke(KeyStroke accelerator) {
        return tablePane.getConditionForKeyStroke(accelerator);
    }

    public ActionListener getActionForTablePanelKeyStroke(KeyStroke accelerator) {
        return tablePane.getActionForKeyStroke(accelerator);
    }

    /**
     * Registers a new keyboard action for the gantt sheet part of the gantt chart.
     */
    public void registerGanttPanelKeyboardAction(ActionListener action,
                                                 KeyStroke accelerator,
                                                 int condition) {
        ganttSheetPane.registerKeyboardAction(action, accelerator, condition);
    }

    /**
     * Unregisters a keyboard action for the gantt sheet part of the gantt chart.
     */
    public void unregisterGanttPanelKeyboardAction(KeyStroke accelerator) {
        ganttSheetPane.unregisterKeyboardAction(accelerator);
    }

    /**
     * Returns the key strokes registered for the gantt sheet part of the gantt chart.
     */
    public KeyStroke[] getRegisteredGanttPanelKeyStrokes() {
        return ganttSheetPane.getRegisteredKeyStrokes();
    }

    public int getConditionForGanttPanelKeyStroke(KeyStroke accelerator) {
        return ganttSheetPane.getConditionForKeyStroke(accelerator);
    }

    public ActionListener getActionForGanttPanelKeyStroke(KeyStroke accelerator) {
        return ganttSheetPane.getActionForKeyStroke(accelerator);
    }

    // Factory accessors

    /**
     * Returns the factory used to construct activity renderers.
     */
    public IlvActivityRendererFactory getActivityRendererFactory() {
        return getGanttSheet().getActivityRendererFactory();

    }

    /**
     * Sets the factory used to construct activity renderers.
     */
    public void setActivityRendererFactory(IlvActivityRendererFactory factory) {
        getGanttSheet().setActivityRendererFactory(factory);
    }

    /**
     * Returns the factory used to construct activities.
     */
    public IlvActivityFactory getActivityFactory() {
        return getGanttSheet().getActivityFactory();
    }


    /**
     * Returns the factory used to construct the constraint graphics.
     */
    public IlvConstraintGraphicFactory getConstraintGraphicFactory() {
        return getGanttSheet().getConstraintGraphicFactory();
    }

    /**
     * Sets the factory used to construct the constraint graphics.
     */
    public void setConstraintGraphicFactory(IlvConstraintGraphicFactory factory) {
        getGanttSheet().setConstraintGraphicFactory(factory);
    }


    /**
     * Sets the factory used to construct activities.
     */
    public void setActivityFactory(IlvActivityFactory factory) {
        getGanttSheet().setActivityFactory(factory);
    }

    /**
     * Returns the factory used to construct resources.
     */
    public IlvResourceFactory getResourceFactory() {
        return getGanttSheet().getResourceFactory();
    }

    /**
     * Sets the factory used to construct resources.
     */
    public void setResourceFactory(IlvResourceFactory factory) {
        getGanttSheet().setResourceFactory(factory);
    }

    /**
     * Returns the factory used to construct constraints.
     */
    public IlvConstraintFactory getConstraintFactory() {
        return getGanttSheet().getConstraintFactory();
    }

    /**
     * Sets the factory used to construct constraints.
     */
    public void setConstraintFactory(IlvConstraintFactory factory) {
        getGanttSheet().setConstraintFactory(factory);
    }

    /**
     * Returns the factory used to construct reservations.
     */
    public IlvReservationFactory getReservationFactory() {
        return getGanttSheet().getReservationFactory();
    }

    /**
     * Sets the factory used to construct reservations.
     */
    public void setReservationFactory(IlvReservationFactory factory) {
        getGanttSheet().setReservationFactory(factory);
    }


    /**
     * Returns the time converter associated to the ganttsheet.
     * The time converter converts instances of <code>java.util.Date</code>
     * to graphics's coordinates and vice versa.
     */
    public IlvTimeConverter getTimeConverter() {
        return getGanttSheet().getTimeConverter();
    }

    /**
     * Returns the maximum value of the vertical position
     * in the viewable area.
     */
    public int getMaxVerticalPosition() {
        return getConfiguration().getMaxVerticalPosition();
    }

    /**
     * Sets the maximum value of the vertical position
     * in the viewable area.
     * <p>
     * <b>Note:</b>The implementation of this method is empty.
     * The modification is ignored.
     */
    public void setMaxVerticalPosition(int first) {}

    /**
     * Returns the vertical position of this scrollable component
     * in the viewable area.
     */
    public int getVerticalPosition() {
        return getConfiguration().getVerticalPosition();
    }

    /**
     * Sets the vertical position of this scrollable item in the
     * viewable area.
     */
    public void setVerticalPosition(int row) {
        getConfiguration().setVerticalPosition(row);
    }

    /**
     * Returns the vertical extent
     * of this scrollable item in the viewable area.
     */
    public int getVerticalExtent() {
        return getConfiguration().getVerticalExtent();
    }

    /**
     * Sets the vertical extent
     * of this scrollable item in the viewable area.
     *
     * <p> <b>Note:</b> This implementation of this method is
     * empty. The modification is ignored.
     */
    public void setVerticalExtent(int extent) {}

    /**
     * Adds an event listener for vertical scroll events.
     */
    public void addVerticalScrollListener(VerticalScrollListener listener) {
        getConfiguration().addVerticalScrollListener(listener);
    }

    /**
     * Removes an event listener for vertical scroll events.
     * @param listener the listener to remove.
     */
    public void removeVerticalScrollListener(VerticalScrollListener listener) {
        getConfiguration().removeVerticalScrollListener(listener);
    }

    /**
     * Gets the lower bound of the time window.
     */
    public Date getMinVisibleTime() {
        return getConfiguration().getMinVisibleTime();
    }

    /**
     * Sets the lower bound of the time window.
     */
    public void setMinVisibleTime(Date minTime) {
        getConfiguration().setMinVisibleTime(minTime);
    }

    /**
     * Gets the upper bound of the time window.
     */
    public Date getMaxVisibleTime() {
        return getConfiguration().getMaxVisibleTime();
    }

    /**
     * Sets the upper bound of the time window.
     */
    public void setMaxVisibleTime(Date maxTime) {
        getConfiguration().setMaxVisibleTime(maxTime);
    }

    /**
     * Gets the visible time of this scrollable time component
     * in the viewable area.
     */
    public Date getVisibleTime() {
        return getConfiguration().getVisibleTime();
    }

    /**
     * Sets the visible time of this scrollable time component
     * in the viewable area.
     */
    public void setVisibleTime(Date startTime) {
        getConfiguration().setVisibleTime(startTime);
    }

    /**
     * Gets the visible duration of this scrollable time component
     * in the viewable area.
     *
     */
    public IlvDuration getVisibleDuration() {
        return getConfiguration().getVisibleDuration();
    }

    /**
     * Sets the visible duration of this scrollable time component
     * in the viewable area.
     */
    public void setVisibleDuration(IlvDuration duration) {
        getConfiguration().setVisibleDuration(duration);
    }

    /**
     * Gets the visible time interval.
     * @return the visible time interval
     */
    public IlvTimeInterval getVisibleInterval() {
        return getConfiguration().getVisibleInterval();
    }

    /**
     * Sets the visible time interval.
     * @param start the visible start time.
     * @param duration the visible duration.
     */
    public void setVisibleInterval(Date start, IlvDuration duration) {
        getConfiguration().setVisibleInterval(start, duration);
    }

    /**
     * Return the animation steps when the visible interval of the chart
     * is changed.
     */
    public final int getVisibleIntervalAnimationSteps() {
        return getConfiguration().getVisibleIntervalAnimationSteps();
    }


    /**
     * Sets the animation steps when the visible interval of the chart
     * is changed.
     */
    public final void setVisibleIntervalAnimationSteps(int steps) {
        getConfiguration().setVisibleIntervalAnimationSteps(steps);
    }

    /**
     * Adds an event listener for time scroll events.
     */
    public void addTimeScrollListener(TimeScrollListener listener) {
        getConfiguration().addTimeScrollListener(listener);
    }

    /**
     * Removes an event listener for time scroll events.
     * @param listener the listener to remove.
     */
    public void removeTimeScrollListener(TimeScrollListener listener) {
        getConfiguration().removeTimeScrollListener(listener);
    }

    /**
     * Called from the constructor to create a sample model for the gantt
     * chart view and easily show it in a design tool.
     * This method calls createSampleActivity to create activities.
     */
    private IlvGanttModel createSampleModel() {
        IlvGanttModel ganttModel = new IlvDefaultGanttModel();

        IlvDuration day = IlvDuration.ONE_DAY;
        IlvDuration dayx2 = IlvDuration.ONE_DAY.multiply(2);
        IlvDuration dayx3 = IlvDuration.ONE_DAY.multiply(3);
        IlvDuration weekx2 = IlvDuration.ONE_WEEK.multiply(2);
        // The root activity spans 20 weeks and covers every sample task.
        IlvDuration weekx20 = IlvDuration.ONE_WEEK.multiply(20);
        IlvDuration week = IlvDuration.ONE_WEEK;

        // Sample dates are relative to the current time, so the sample is always visible near
        // today.
        Date now = new Date();
        // Activities starting at now1 begin one day after the first ones.
        Date now1 = IlvTimeUtil.add(now, day);

        IlvActivity program1 =
            createSampleActivity("Root",
                                 "Project Summary",
                                 now,
                                 weekx20);
        ganttModel.setRootActivity(program1);
        IlvActivity task11 =
            createSampleActivity("0",
                                 "Gather Requirements",
                                 now,
                                 weekx2);
        ganttModel.addActivity(task11, program1);
        IlvActivity task12 =
            createSampleActivity("1",
                                 "Talk to customers",
                                 now,
                                 dayx3);
        ganttModel.addActivity(task12, program1);

        IlvActivity task13 =
            createSampleActivity("2",
                                 "Compile customer list",
                                 now,
                                 day);
        ganttModel.addActivity(task13, program1);
        IlvActivity task14 =
            createSampleActivity("3",
                                 "Contact customers",
                                 now1,
                                 dayx2);
        ganttModel.addActivity(task14, program1);

        IlvActivity task15 =
            createSampleActivity("4",
                                 "Write up requirements",
                                 now1,
                                 weekx2);
        ganttModel.addActivity(task15, program1);

        IlvActivity task16 =
            createSampleActivity("5",
                                 "Marketing Specification",
                                 now1,
                                 week);
        ganttModel.addActivity(task16, program1);

        // Add 3 constraints between activities
        IlvConstraint constraint1 =
            createSampleConstraint(task11,
                                   task16,
                                   IlvConstraintType.END_START);
        ganttModel.addConstraint(constraint1);
        IlvConstraint constraint2 =
            createSampleConstraint(task13,
                                   task14,
                                   IlvConstraintType.END_START);
        ganttModel.addConstraint(constraint2);
        IlvConstraint constraint4 =
            createSampleConstraint(task12,
                                   task15,
                                   IlvConstraintType.END_START);
        ganttModel.addConstraint(constraint4);

        //////////////
        // Resources
        ///////////////
        IlvResource rootResource = createSampleResource("JCOM", "A JCompany Employees");

        ganttModel.setRootResource(rootResource);

        IlvResource resource1 = createSampleResource("MKT", "Marketing");
        ganttModel.addResource(resource1, rootResource);

        IlvResource resource2 = createSampleResource("JS", "Jane Sample");
        ganttModel.addResource(resource2, rootResource);

        //////////////////
        // Reservations
        /////////////////
        IlvReservation reservation1 = createSampleReservation(resource1, task11);
        ganttModel.addReservation(reservation1);
        IlvReservation reservation2 = createSampleReservation(resource2, task12);
        ganttModel.addReservation(reservation2);
        return ganttModel;
    }

    /**
     * Creates a sample activity when using the default method
     * createSampleModel.
     */
    private IlvActivity createSampleActivity(String id,
                                             String label,
                                             Date time1,
                                             IlvDuration dur) {
        // The end is the start plus the duration. For example, a start plus ONE_DAY times 3 ends
        // three days later.
        Date time2 = IlvTimeUtil.add(time1, dur);
        IlvActivity act = getActivityFactory().
            createActivity(new IlvTimeInterval(time1, time2));
        act.setID(id);
        act.setName(label);
        return act;
    }

    /**
     * Creates a sample resource when using the default method
     * createSampleModel.
     */
    private IlvResource createSampleResource(String id,
                                             String label) {
        // Sample objects come from the configured factories, so a design tool shows the same kinds
        // of objects as a running chart.
        IlvResource res = getResourceFactory().createResource();
        res.setID(id);
        res.setName(label);
        return res;
    }


    /**
     * Creates a sample constraint when using the default method
     * createSampleModel.
     */
    private IlvConstraint createSampleConstraint(IlvActivity source,
                                                 IlvActivity destination,
                                                 IlvConstraintType type) {
        return getConstraintFactory().createConstraint(source,
                                                       destination,
                                                       type);
    }

    /**
     * Creates a sample reservation when using the default method
     * createSampleModel.
     */
    private IlvReservation createSampleReservation(IlvResource resource,
                                                   IlvActivity activity) {
        return getReservationFactory().createReservation(resource,
                                                         activity);
    }

    /**
     * Swaps the two panes when the component orientation changes and mirrors the divider so each
     * pane keeps its width. Nothing happens when only one part is shown, since no splitter is in
     * use.
     */
    class ComponentOrientationHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            if (tableVisible && ganttSheetVisible) {
                // The location is read before relaying out. In left-to-right order,
                // layoutComponents resets it to at most 200, which would lose the width the user
                // chose.
                int location = getDividerLocation();
                removeComponents();
                layoutComponents();
                int width = splitter.getWidth();
                // A width of 0 or 1 means the splitter has not been sized yet. Mirroring against
                // that width would give a meaningless or negative location, so the current one is
                // kept.
                if (width > 1) {
                    // Mirrors the old divider location across the splitter so the table keeps its
                    // width on its new side. With a width of 640, a location of 200 and a divider
                    // size of 3, the new location is 640 - 200 - 3 = 437. This leaves 640 - 437 -
                    // 3 = 200 pixels for the table, now on the right.
                    setDividerLocation(width - location - getDividerSize());
                }
            }
        }
    };

}
