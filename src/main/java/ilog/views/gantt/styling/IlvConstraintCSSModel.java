/*
 * Styles the constraint graphics of a hierarchy chart's Gantt sheet with CSS. It exposes the
 * model's constraints as children of a private root object, so style sheets can match them by the
 * type "constraint", an "id" property, the "tags" property as CSS classes and a "selected"
 * pseudo-class. Before customizing, it installs its own graphic factory on the chart and remembers
 * the previous one, so graphics made later also go through the style sheets. Restoring reinstates
 * the saved factory and rebuilds the sheet's graphics with it. Each styled graphic is swapped into
 * the sheet under a replacing flag, which the selection handler checks. The model and selection
 * listeners are attached only while the interpreter has style sheets, switched by a listener on
 * the "styleSheets" property.
 */
package ilog.views.gantt.styling;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintPropertyEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.BeansInterpretation;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvBeansInterpretation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is responsible for customizing constraint graphical objects for a
 * Gantt hierarchy chart using the Cascading Style Sheets mechanism.
 */
public class IlvConstraintCSSModel extends IlvAbstractCSSModel {
    private IlvHierarchyChart chart;
    private IlvGanttSheet ganttSheet;
    /**
     * Name of the constraint property whose value is handed to the CSS engine as the class list;
     * if it is null, getCSSclasses returns null for every node.
     */
    private String cssClassesPropertyName = "tags";
    /**
     * Sentinel that stands for the root of the constraint tree; every query method compares
     * against it by identity, and it is never a constraint itself.
     */
    private Object root;
    private IlvUnaryPredicate nodePredicate;

    /**
     * True only while replaceGraphic is swapping a graphic into the sheet; the selection handler
     * checks it to skip notifications caused by that swap.
     */
    private boolean replacing;
    /**
     * Factory that was on the chart when beforeCustomizing installed graphicFactory;
     * GraphicFactory falls back to it, and restoreUnwatchedCustomizations puts it back.
     */
    private IlvConstraintGraphicFactory savedGraphicFactory;
    /**
     * Installed on the chart during styling so that constraint graphics the chart creates
     * afterwards are also built from the style sheets.
     */
    private IlvConstraintGraphicFactory graphicFactory = new GraphicFactory();
    private static final String selectedPseudoClass = "selected";

    private PropertyChangeListener styleSheetsListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            // When the style sheets change, we need to either attach model
            // handlers when a style sheet is defined or remove them when no
            // style sheet is defined
            if (!"styleSheets".equals(event.getPropertyName()))
                return;

            Object o = event.getOldValue();
            Object n = event.getNewValue();
            // Only the switch between having no style sheets and having some matters; replacing
            // one non-null array with another leaves the handlers as they are, so the listeners
            // are never registered twice.
            if (o == null && n != null) {
                attachHandlers();
            } else if (n == null && o != null) {
                detachHandlers();
            }

        }
    };

    /**
     * Both handlers do nothing until attachHandlers gives them the chart; giving them null removes
     * their listeners again.
     */
    private ConstraintEventHandler constraintEventHandler =
        new ConstraintEventHandler();

    private ConstraintSelectionHandler selectionHandler =
        new ConstraintSelectionHandler();

    /**
     * Creates a new empty model.
     * 
     * @param chart
     *            The hierarchy chart for which this model is customizing
     * @param monitor
     *            The customization monitor.
     */
    public IlvConstraintCSSModel(IlvHierarchyChart chart,
                                 IlvBeanStateCache monitor) {
        super(monitor);

        initChart(chart);
    }

    /**
     * The Gantt sheet is read once here and cached, so every later graphic lookup and replacement
     * goes to this sheet; a fresh root sentinel is created as well.
     */
    private void initChart(IlvHierarchyChart newChart) {
        this.chart = newChart;
        this.ganttSheet = newChart.getGanttSheet();
        root = new Object();
    }

    public IlvGanttModel getGanttModel() {
        return chart.getGanttModel();
    }

    /**
     * Returns true if the chart is currently styled.
     */
    public boolean isStylingEnabled() {
        // Styling counts as enabled only when an interpreter is set and its style sheet array is
        // non-null; an empty array still counts as enabled.
        IlvBeansInterpretation beansInterpretation = getBeansInterpreter();
        if (beansInterpretation == null) {
            return false;
        } else {
            return beansInterpretation.getStyleSheets() != null;
        }
    }

    public String getCSSClassesProperty() {
        return cssClassesPropertyName;
    }

    /**
     * Created lazily and then reused; it accepts the root sentinel and any IlvConstraint, and the
     * parent model passes it to addSubModel to claim these nodes.
     */
    public IlvUnaryPredicate getNodePredicate() {
        if (nodePredicate == null) {
            nodePredicate = new IlvUnaryPredicate() {

                public boolean evaluate(Object node) {
                    return node == getRoot() || node instanceof IlvConstraint;
                }
            };
        }
        return nodePredicate;
    }

    public Object getRoot() {
        return root;
    }

    /**
     * Only IlvGeneralConstraint carries an "id" property here; other constraint types and a
     * missing property give null, and a non-string value is turned into text with toString, so an
     * Integer 7 gives "7".
     */
    public String getID(Object object) {
        if (object == getRoot()) {
            return null;
        }

        Object property = null;

        if (object instanceof IlvGeneralConstraint) {
            IlvGeneralConstraint c = (IlvGeneralConstraint) object;
            property = c.getProperty("id");
        }

        if (property == null) {
            return null;
        } else {
            return property.toString();
        }

    }

    /**
     * Every node except the root reports the type "constraint", so a selector on that type matches
     * all constraints.
     */
    public String getType(Object object) {
        if (object == getRoot()) {
            return null;
        }
        return "constraint";
    }

    /**
     * Reads the configured property from an IlvGeneralConstraint and passes its toString value on
     * unchanged; other constraint types have no classes.
     */
    public String getCSSclasses(Object object) {
        if (object == getRoot()) {
            return null;
        }

        String propertyName = getCSSClassesProperty();
        if (propertyName == null) {
            // No property is associated with this model
            return null;
        }

        Object property = null;

        if (object instanceof IlvGeneralConstraint) {
            property = ((IlvGeneralConstraint) object).getProperty(propertyName);
        }

        if (property == null) {
            return null;
        } else {
            return property.toString();
        }
    }

    /**
     * A constraint with no graphic on the sheet gets no pseudo-classes at all, because selection
     * is checked on the graphic, not on the constraint.
     */
    private String[] getConstraintPseudoClasses(IlvConstraint c) {
        IlvConstraintGraphic cg = ganttSheet.getConstraintGraphic(c);
        if (cg == null) {
            return null;
        }

        return getSelectedPseudoClasses(cg);
    }

    /**
     * Gives either the one-element array {"selected"} or null, never an empty array.
     */
    private String[] getSelectedPseudoClasses(IlvConstraintGraphic cg) {
        if (chart.isGraphicSelected(cg)) {
            return new String[] { selectedPseudoClass };
        }
        return null;
    }

    /**
     * The unchecked cast requires callers to pass only the root or an IlvConstraint, which are the
     * nodes getNodePredicate accepts.
     */
    public String[] getCSSPseudoClasses(Object object) {
        if (object == getRoot()) {
            return null;
        }
        IlvConstraint c = (IlvConstraint) object;
        return getConstraintPseudoClasses(c);
    }

    /**
     * Style sheet value lookups read straight from IlvGeneralConstraint properties; other
     * constraint types expose no values.
     */
    public Object getValueAsObject(Object object, String propertyName) {
        if (object == getRoot()) {
            return null;
        }

        if (object instanceof IlvGeneralConstraint) {
            return ((IlvGeneralConstraint) object).getProperty(propertyName);
        } else {
            return null;
        }
    }

    /**
     * Only the root has children: a snapshot of the model's constraints in iterator order. A
     * missing model gives null, while a model with no constraints gives an empty array.
     */
    public Object[] getChildrenAsArray(Object object) {
        if (object != getRoot()) {
            return null;
        }

        IlvGanttModel model = getGanttModel();

        if (model == null) {
            return null;
        }

        ArrayList list = new ArrayList();
        Iterator it = model.constraintIterator();
        while (it.hasNext()) {
            list.add(it.next());
        }

        Object[] result = new Object[list.size()];
        list.toArray(result);
        return result;
    }

    public Object getBean(Object object) {
        return null;
    }

    /**
     * Handing the chart to both handlers registers the selection, Gantt model and constraint
     * listeners; detachHandlers hands them null to unregister.
     */
    private void attachHandlers() {
        constraintEventHandler.setChart(chart);
        selectionHandler.setChart(chart);
    }

    private void detachHandlers() {
        constraintEventHandler.setChart(null);
        selectionHandler.setChart(null);
    }

    /**
     * <p>
     * Sets the gantt beans interpretation used to customize this model.
     * </p>
     * 
     * <p>
     * When the beans interpretation has a style sheet defined, this model
     * listens to the gantt chart events and automatically customizes the
     * constraint graphics.
     * </p>
     */
    public void setBeansInterpreter(IlvBeansInterpretation interpreter) {
        // Handlers and the style sheet listener are removed from the old interpreter before the
        // base class swaps interpreters, so its events stop reaching this model. If the new
        // interpreter already has style sheets, the handlers are attached at once, since no style
        // sheet change event will announce them.
        BeansInterpretation oldInterpreter = getBeansInterpreter();
        if (oldInterpreter != null) {
            if (isStylingEnabled()) {
                detachHandlers();
            }
            oldInterpreter.removePropertyChangeListener(styleSheetsListener);
        }
        super.setBeansInterpreter(interpreter);
        if (interpreter != null) {
            interpreter.addPropertyChangeListener(styleSheetsListener);

            if (isStylingEnabled()) {
                attachHandlers();
            }
        }
    }

    protected void beforeCustomizing() {
        super.beforeCustomizing();
        // Set special graphic factory that uses customizations to produce new
        // graphics.
        IlvConstraintGraphicFactory factory = chart.getConstraintGraphicFactory();
        // The identity check keeps savedGraphicFactory from being overwritten with this model's
        // own factory when customizing runs again while it is installed; otherwise restoring would
        // put graphicFactory itself back.
        if (factory != graphicFactory) {
            savedGraphicFactory = factory;
            chart.setConstraintGraphicFactory(graphicFactory);
        }
    }

    protected void afterCustomizing() {
        super.afterCustomizing();
    }

    /**
     * Per-node customization from the base class rebuilds the constraint's current graphic and
     * swaps it in. customizeGraphic works out the selected state from the graphic itself. Null
     * means the sheet has no graphic for the constraint, or no style produced one.
     */
    protected Object customizeImpl(Object object, String[] pseudoClasses) {
        IlvConstraint constraint = (IlvConstraint) object;
        IlvConstraintGraphic graphic = ganttSheet.getConstraintGraphic(constraint);
        if (graphic == null) {
            return null;
        }
        return customizeGraphic(graphic);
    }

    /**
     * Walks the graphics already on the sheet rather than the model's constraints, so constraints
     * without a graphic are skipped; beforeCustomizing runs first so graphics the chart creates
     * later also use the styling factory.
     */
    public void customize() {
        beforeCustomizing();
        for (Iterator it = ganttSheet.constraintGraphicsIterator(); it.hasNext();) {
            IlvConstraintGraphic graphic = (IlvConstraintGraphic) it.next();
            customizeGraphic(graphic);
        }
        afterCustomizing();
    }

    /**
     * Customizing from the root sentinel styles every constraint graphic in one pass; any other
     * node goes to the base class.
     */
    public void customizeTree(Object root) {
        if (root == getRoot()) {
            customize();
        } else {
            super.customizeTree(root);
        }
    }

    protected void restoreUnwatchedCustomizations() {

        super.restoreUnwatchedCustomizations();

        // If the graphic factory installed by beforeCustomizing is still in
        // place, we reinstate the factory that was in place before it.

        if (chart.getConstraintGraphicFactory() != graphicFactory) {
            // This graphic factory is not ours
            return;
        }

        // We have to reinstate the saved factory
        chart.setConstraintGraphicFactory(savedGraphicFactory);

        // Recreate all the constraint graphics with the saved factory.
        for (Iterator it = ganttSheet.constraintGraphicsIterator(); it.hasNext();) {
            // Each graphic is rebuilt by the saved factory from its current endpoints and
            // constraint and then swapped in, which replaces any styled graphic with a plain one.
            IlvConstraintGraphic cg = (IlvConstraintGraphic) it.next();

            IlvConstraint c = cg.getConstraint();
            IlvActivityGraphic from = (IlvActivityGraphic) cg.getFrom();
            IlvActivityGraphic to = (IlvActivityGraphic) cg.getTo();

            IlvConstraintGraphic ig = savedGraphicFactory.createConstraintGraphic(from,
                                                                                  to,
                                                                                  c);

            replaceGraphic(cg, ig);
        }
    }

    /**
     * When the two graphics are identical, nothing is done. Otherwise the replacing flag is set
     * only for the sheet call and cleared in finally, so an exception cannot leave selection
     * handling switched off.
     */
    private void replaceGraphic(IlvConstraintGraphic oldGraphic,
                                IlvConstraintGraphic newGraphic) {

        if (oldGraphic == newGraphic) {
            return;
        }

        replacing = true;

        try {
            ganttSheet.replaceConstraintGraphic(oldGraphic, newGraphic, false);
        } finally {
            replacing = false;
        }
    }

    /**
     * The cast requires the interpreter to be an IlvGanttBeansInterpretation. It gets the
     * endpoints and the constraint so that any constraint graphic bean it creates is wired to
     * them. The parameters are cleared in finally so later bean creations are not affected. A
     * style may be a ready graphic or a factory that builds one; any other result, including null,
     * gives null.
     */
    private IlvConstraintGraphic createConstraintGraphic3(IlvActivityGraphic from,
                                                          IlvActivityGraphic to,
                                                          IlvConstraint val,
                                                          String[] pseudoClasses) {
        IlvConstraintGraphic cg = null;
        Object style = null;
        IlvGanttBeansInterpretation interpreter = (IlvGanttBeansInterpretation) getBeansInterpreter();
        try {
            interpreter.setParametersForNewConstraintGraphic(from, to, val);
            style = super.customizeImpl(val, pseudoClasses);
        } finally {
            interpreter.setParametersForNewConstraintGraphic(null, null, null);
        }

        if (style instanceof IlvConstraintGraphic) {
            cg = (IlvConstraintGraphic) style;
        } else if (style instanceof IlvConstraintGraphicFactory) {
            IlvConstraintGraphicFactory factory = (IlvConstraintGraphicFactory) style;
            cg = factory.createConstraintGraphic(from, to, val);

        }

        // Setting the constraint and endpoints again overrides whatever the style sheet assigned
        // to these properties.
        if (cg != null) {
            // We force the value of the constraint, the from and to, to
            // be sure they haven't been modified in the customization
            // policy.
            cg.setConstraint(val);
            cg.setFrom(from);
            cg.setTo(to);
        }

        return cg;
    }

    /**
     * The pseudo-classes come from the graphic's own selection state, so a selected graphic is
     * styled with {"selected"}. When styling gives no graphic, the old one stays on the sheet and
     * null is returned.
     */
    private IlvConstraintGraphic customizeGraphic(IlvConstraintGraphic graphic) {
        IlvConstraint constraint = graphic.getConstraint();
        String[] pseudoClasses = getSelectedPseudoClasses(graphic);
        IlvConstraintGraphic newGraphic = createConstraintGraphic3((IlvActivityGraphic) graphic.getFrom(),
                                                                   (IlvActivityGraphic) graphic.getTo(),
                                                                   constraint,
                                                                   pseudoClasses);

        if (newGraphic != null) {
            replaceGraphic(graphic, newGraphic);
        }
        return newGraphic;
    }

    /**
     * Re-styles a constraint when its selection changes, so that "selected" rules apply. setChart
     * moves the listener from the previous chart to the new one.
     */
    private class ConstraintSelectionHandler implements SelectionListener {

        private IlvHierarchyChart chart;

        public void setChart(IlvHierarchyChart newChart) {
            if (chart != null) {
                chart.removeSelectionListener(this);
            }
            chart = newChart;
            if (chart != null) {
                chart.addSelectionListener(this);
            }
        }

        public void selectionChanged(SelectionEvent e) {
            Object object = e.getSource();
            if (!(object instanceof IlvConstraint)) {
                return;
            }

            if (replacing) {
                // This notification is due to the replacement of a graphic
                // during the customization
                return;
            }

            IlvConstraint constraint = (IlvConstraint) object;

            // Constraints that are not in the chart's current model are ignored.
            IlvGanttModel model = getGanttModel();
            if (model != null && model.contains(constraint)) {
                customize(constraint);
            }
        }

    }

    /**
     * Listens to the chart for model swaps and to the current model for constraint changes; on a
     * swap the constraint listener moves from the old model to the new one, so it follows the
     * chart's model.
     */
    private class ConstraintEventHandler
        implements GanttModelListener, ConstraintListener {

        private IlvHierarchyChart chart;

        public void setChart(IlvHierarchyChart newChart) {
            if (chart != null) {
                // Remove us from the chart
                chart.removeGanttModelListener(this);
                // Removes us from the model
                IlvGanttModel model = chart.getGanttModel();
                if (model != null) {
                    removeModelListeners(model);
                }
            }

            chart = newChart;

            if (chart != null) {
                // Add us to the chart
                chart.addGanttModelListener(this);

                // Add us to the model
                IlvGanttModel model = chart.getGanttModel();
                if (model != null) {
                    addModelListeners(model);
                }
            }
        }

        private void addModelListeners(IlvGanttModel model) {
            model.addConstraintListener(this);
        }

        private void removeModelListeners(IlvGanttModel model) {
            model.removeConstraintListener(this);
        }

        public void ganttModelChanged(GanttModelChangedEvent e) {
            IlvGanttModel oldModel = e.getOldGanttModel();
            if (oldModel != null) {
                removeModelListeners(oldModel);
            }
            IlvGanttModel newModel = e.getNewGanttModel();
            if (newModel != null) {
                addModelListeners(newModel);
            }
        }

        public void constraintChanged(ConstraintEvent e) {

            // Insertions and removals are not handled here, and property
            // events only when they are change events.
            if (e instanceof ConstraintInsertedEvent
                || e instanceof ConstraintRemovedEvent) {
                return;
            }

            // A property event leads to re-styling only when isChangedEvent is true; any other
            // event type that is neither an insertion nor a removal always does.
            if (e instanceof ConstraintPropertyEvent) {
                ConstraintPropertyEvent pe = (ConstraintPropertyEvent) e;
                if (!pe.isChangedEvent()) {
                    return;
                }
            }

            // Get the constraint that was changed
            IlvConstraint constraint = e.getConstraint();

            // Clear what the beans interpreter has stored for this constraint.
            getBeansInterpreter().clear(constraint);

            // Reevaluate the graphic for this constraint now.
            customize(constraint);
        }
    }

    /**
     * While installed on the chart, builds each new constraint graphic from the style sheets. When
     * styling gives no graphic, it falls back to the factory that was in place before, so
     * constraints without matching rules still get a graphic.
     */
    private class GraphicFactory implements IlvConstraintGraphicFactory {

        public IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from,
                                                            IlvActivityGraphic to,
                                                            IlvConstraint val) {

            IlvConstraintGraphic cg = null;

            // If the sheet has no graphic for this constraint yet, there are no pseudo-classes, so
            // the new graphic is styled as unselected.
            String[] pseudoClasses = getCSSPseudoClasses(val);
            cg = createConstraintGraphic3(from,
                                          to,
                                          val,
                                          pseudoClasses);

            if (cg == null) {
                cg = savedGraphicFactory.createConstraintGraphic(from,
                                                                 to,
                                                                 val);
            }

            return cg;
        }

    }
}
