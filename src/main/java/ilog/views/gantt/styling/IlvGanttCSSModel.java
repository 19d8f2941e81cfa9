/*
 * Builds the CSS node tree for a whole hierarchy chart. The tree has a "chart" root with a node
 * for the Gantt sheet, plus its vertical and horizontal grid renderers when they exist, and nodes
 * for a time scale wrapper and a table wrapper. Activity and constraint sub-models are attached
 * under the same root, each with its own node predicate. getSubModel sends activities and
 * constraints to these sub-models by instance type, and initCustomizationWatches turns watches on
 * for the chart, the sheet, its grids and the two wrappers.
 */
package ilog.views.gantt.styling;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvAbstractCSSNode;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvDefaultCSSNode;
import ilog.views.util.css.model.IlvParentCSSModel;

/**
 * This class is responsible for customizing all the Gantt components of a gantt
 * hierarchy chart using the Cascading Style Sheets mechanism.
 * 
 * @see ilog.views.util.css.model.IlvAbstractCSSModel
 */
public class IlvGanttCSSModel extends IlvParentCSSModel {
    private IlvHierarchyChart chart;

    /**
     * The wrappers are created once in the constructor and kept, so the watches set later apply to
     * the same instances that sit in the node tree.
     */
    private IlvCSSTimeScale timeScale;
    private IlvCSSTable table;
    private IlvActivityCSSModel activityModel;
    private IlvConstraintCSSModel constraintModel;

    /**
     * Creates a new IlvGanttCSSModel for chart.
     * 
     * @param chart
     *            The chart for which the model relates to.
     */
    public IlvGanttCSSModel(IlvHierarchyChart chart) {
        this(chart, null);
    }

    /**
     * Creates a new IlvGanttCSSModel for chart.
     * 
     * @param chart
     *            The chart for which the model relates to.
     * @param monitor
     *            The state monitor used to memorize the state of the instances
     *            before any customization.
     */
    public IlvGanttCSSModel(IlvHierarchyChart chart,
                            IlvBeanStateCache monitor) {
        super(monitor);

        this.chart = chart;

        IlvAbstractCSSNode rootNode = new IlvDefaultCSSNode(chart,
                                                            "chart",
                                                            "chart");
        setRoot(rootNode);

        IlvGanttSheet sheet = getGanttSheet();
        IlvAbstractCSSNode sheetNode = new IlvDefaultCSSNode(sheet,
                                                             "sheet",
                                                             "sheet");
        // The sheet node is added even when the chart has no sheet, in which case its bean is
        // null; only the grid children depend on a sheet being present.
        rootNode.addChild(sheetNode);

        if (sheet != null) {
            IlvGanttGridRenderer renderer = sheet.getVerticalGrid();
            if (renderer != null) {
                IlvDefaultCSSNode gridNode = new IlvDefaultCSSNode(renderer,
                                                                   "verticalGrid",
                                                                   "verticalGrid");
                sheetNode.addChild(gridNode);
            }
            renderer = sheet.getHorizontalGrid();
            if (renderer != null) {
                IlvDefaultCSSNode gridNode = new IlvDefaultCSSNode(renderer,
                                                                   "horizontalGrid",
                                                                   "horizontalGrid");
                sheetNode.addChild(gridNode);
            }
        }

        timeScale = new IlvCSSTimeScale(chart);
        rootNode.addChild(new IlvDefaultCSSNode(timeScale,
                                                "timeScale",
                                                "timeScale"));

        table = new IlvCSSTable(chart);
        rootNode.addChild(new IlvDefaultCSSNode(table, "table", "table"));

        // Both sub-models get the chart and a null monitor; the predicate passed with each decides
        // which nodes under the root it handles.
        activityModel = new IlvActivityCSSModel(chart, null);
        addSubModel(rootNode,
                    activityModel,
                    activityModel.getNodePredicate());

        constraintModel = new IlvConstraintCSSModel(chart, null);
        addSubModel(rootNode,
                    constraintModel,
                    constraintModel.getNodePredicate());
    }

    /**
     * The sheet and its grid renderers are fetched again at this call rather than taken from the
     * tree built in the constructor.
     */
    protected void initCustomizationWatches() {
        super.initCustomizationWatches();

        setCustomizationWatch(chart, true);

        // Turn on the watches on all the Gantt beans.
        setCustomizationWatch(timeScale, true);

        IlvGanttSheet sheet = getGanttSheet();
        if (sheet != null) {
            setCustomizationWatch(sheet, true);
            IlvGanttGridRenderer renderer = sheet.getVerticalGrid();
            if (renderer != null) {
                setCustomizationWatch(renderer, true);
            }
            renderer = sheet.getHorizontalGrid();
            if (renderer != null) {
                setCustomizationWatch(renderer, true);
            }
        }

        setCustomizationWatch(table, true);
    }

    /**
     * Beans are sent on by instance type: activities to the activity sub-model, constraints to the
     * constraint sub-model, and anything else to the base class.
     */
    protected IlvAbstractCSSModel getSubModel(Object bean) {

        if (bean instanceof IlvActivity) {
            return activityModel;
        } else if (bean instanceof IlvConstraint) {
            return constraintModel;
        }

        return super.getSubModel(bean);
    }

    private final IlvHierarchyChart getChart() {
        return chart;
    }

    /**
     * Gives null when there is no chart, which the constructor and the watch setup both check
     * before using the sheet.
     */
    private final IlvGanttSheet getGanttSheet() {
        return getChart() != null ? getChart().getGanttSheet() : null;
    }

    private final IlvJTable getTable() {
        return getChart() != null ? getChart().getTable() : null;
    }

}
