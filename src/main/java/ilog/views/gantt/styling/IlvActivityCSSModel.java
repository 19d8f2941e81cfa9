/*
 * Styles the activities of a hierarchy chart by turning the beans that CSS rules produce into
 * activity renderers. The base class walks the tree from the model's root activity through
 * getChildrenAsArray and reads each node's ID, the type "activity", CSS classes taken from an
 * activity property, and pseudo-classes. Change and selection listeners are attached only while
 * the beans interpreter holds style sheets, and styleSheetListener switches them when that state
 * flips. beforeCustomizing installs an internal renderer factory that asks CSS first and falls
 * back to the factory it replaced, and restoreUnwatchedCustomizations reinstalls that factory and
 * rebuilds every graphic's renderer.
 */
package ilog.views.gantt.styling;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityPropertyEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvActivityRendererFactory;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.renderer.IlvActivityGraphicRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.BeansInterpretation;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvBeansInterpretation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>IlvActivityCSSModel</code> is a CSS model for activities in a
 * <code>IlvHierarchyChart</code>.
 *
 * <code>IlvActivityCSSModel</code> updates the styling of a chart
 * every time a style sheet is attached to the <code>IlvHierarchyChart</code>
 * to which it is associated.
 *
 */
public class IlvActivityCSSModel extends IlvAbstractCSSModel {

    /**
     * Pseudo-class names: exactly one of parent or leaf is always set, milestone is added for
     * zero-length activities, and selected is added only when styling a specific graphic.
     */
    private static final String parentClass = "parent";
    private static final String leafClass = "leaf";
    private static final String milestoneClass = "milestone";
    private static final String selectedClass = "selected";

    private IlvHierarchyChart chart;
    private IlvGanttSheet ganttSheet;
    private IlvManager manager;
    /**
     * Name of the activity property whose value supplies the CSS classes; no shown code changes
     * it, so getCSSclasses always reads "tags".
     */
    private String classesPropertyName = "tags";
    private IlvUnaryPredicate nodePredicate;

    /**
     * Factory that was on the chart before beforeCustomizing replaced it; it is the fallback for
     * activities no rule styles and the factory restored later. It stays null until
     * beforeCustomizing first runs.
     */
    private IlvActivityRendererFactory originalRendererFactory;
    /**
     * One instance for the model's whole life, because beforeCustomizing and
     * restoreUnwatchedCustomizations detect whether it is installed by identity.
     */
    private IlvActivityRendererFactory rendererFactory =
        new RendererFactory();

    /**
     * Constructs an <code>IlvActivityCSSModel</code> for the given chart that
     * uses the given bean state cache.
     */
    public IlvActivityCSSModel(IlvHierarchyChart chart,
                               IlvBeanStateCache beanCache) {
        super(beanCache);
        // The chart and its gantt sheet are dereferenced at once, so neither may be null.
        bindChart(chart);
    }


    private void bindChart(IlvHierarchyChart chart) {
        this.chart = chart;
        ganttSheet = chart.getGanttSheet();
        manager = ganttSheet.getManager();
    }

    /**
     * Returns the <code>IlvGanttModel</code> associated with this model.
     */
    public IlvGanttModel getGanttModel() {
        return chart.getGanttModel();
    }

    @Override
    public boolean isStylingEnabled() {
        IlvBeansInterpretation beansInterpreter = getBeansInterpreter();
        // Styling counts as enabled only with an interpreter that has style sheets;
        // setBeansInterpreter uses this to decide whether handlers are attached.
        if (beansInterpreter == null)
            return false;
        return beansInterpreter.getStyleSheets() != null;
    }

    /**
     * Returns the name of the activity property that contains the custom CSS
     * classes.
     */
    public String getCSSClassesProperty() {
        return classesPropertyName;
    }

    @Override
    public IlvUnaryPredicate getNodePredicate() {
        // Created lazily once and reused; it accepts any IlvActivity and rejects reservations or
        // other objects.
        if (nodePredicate==null) {
            nodePredicate = new IlvUnaryPredicate() {
                    /**
                     * @inheritDoc
                     */
                    @Override
                    public boolean evaluate(Object object) {
                        return object instanceof IlvActivity;
                    }
                };
        }

        return nodePredicate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object getRoot() {
        IlvGanttModel ganttModel = getGanttModel();
        // With no model the root is null, so the tree walk has nothing to visit.
        if (ganttModel == null)
            return null;
        return ganttModel.getRootActivity();
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getID(Object activity) {
        return ((IlvActivity) activity).getID();
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getType(Object activity) {
        // Every node reports the same type, so selectors can only name "activity" as the type.
        return "activity"; // NOI18N
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getCSSclasses(Object object) {
        String cssClassesProperty = getCSSClassesProperty();
        if (cssClassesProperty == null)
            return null;

        Object classesObject = null;
        // Only general activities carry named properties; other activities have no CSS classes. A
        // non-null value is turned into the class string with toString.
        if (object instanceof IlvGeneralActivity)
            classesObject =
                ((IlvGeneralActivity) object).getProperty(cssClassesProperty);

        if (classesObject == null)
            return null;

        return classesObject.toString();
    }

    private List collectPseudoClasses(IlvActivity activity) {
        IlvGanttModel ganttModel = getGanttModel();
        // With no model there is no way to count children, so no pseudo-classes apply.
        if (ganttModel == null)
            return new ArrayList(0);
        ArrayList classes = new ArrayList();
        // Example: an activity with 3 children gets "parent"; a childless one gets "leaf", and if
        // its duration is 0 ms it also gets "milestone", giving {"leaf", "milestone"}.
        if (ganttModel.getChildActivityCount(activity) > 0)
            classes.add(parentClass);
        else
            classes.add(leafClass);

        if (activity.getTimeInterval().getDuration().getMillis() == 0)
            classes.add(milestoneClass);

        return classes;
    }

    private String[] collectGraphicPseudoClasses(IlvActivityGraphic graphic) {
        List classes = collectPseudoClasses(graphic.getActivity());
        // Selection is checked on the graphic in the manager, so two graphics of one activity can
        // get different pseudo-classes.
        if (manager.isSelected(graphic))
            classes.add(selectedClass);
        String[] pseudoClasses = new String[classes.size()];
        classes.toArray(pseudoClasses);
        return pseudoClasses;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String[] getCSSPseudoClasses(Object object) {
        // Works from the activity alone, so "selected" is never included here, unlike the
        // per-graphic variant.
        List classes = collectPseudoClasses((IlvActivity) object);
        String[] pseudoClasses = new String[classes.size()];
        classes.toArray(pseudoClasses);
        return pseudoClasses;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object getValueAsObject(Object object, String property) {
        if (object instanceof IlvGeneralActivity) {
            IlvGeneralActivity activity = (IlvGeneralActivity) object;
            return activity.getProperty(property);
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object getBean(Object object) {
        // An IlvActivityCSSModel has no bean interface so this method has
        // no meaning.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object[] getChildrenAsArray(Object object) {
        IlvGanttModel ganttModel = getGanttModel();
        if (ganttModel == null)
            return null;

        IlvActivity activity = (IlvActivity) object;
        // Array sized by the model's child count and filled by index; a leaf yields an empty array
        // rather than null.
        IlvActivity[] children =
            new IlvActivity[ganttModel.getChildActivityCount(activity)];
        for (int i = 0; i < children.length; i++)
            children[i] = ganttModel.getChildActivity(activity, i);
        return children;
    }

    /**
     * Keeps one activity listener on whichever gantt model the chart currently holds and restyles
     * activities when they change.
     */
    private class ActivityEventHandler implements GanttModelListener,
                                                  ActivityListener {

        private IlvHierarchyChart chart;

        public void setChart(IlvHierarchyChart chart) {
            // Unhooks from the previous chart and its model first, so rebinding or passing null
            // never leaves a second listener behind.
            if (this.chart != null) {
                this.chart.removeGanttModelListener(this);
                IlvGanttModel ganttModel = this.chart.getGanttModel();
                if (ganttModel != null)
                    detachFrom(ganttModel);
            }
            this.chart = chart;
            if (chart != null) {
                chart.addGanttModelListener(this);
                IlvGanttModel ganttModel = chart.getGanttModel();
                if (ganttModel != null)
                    attachTo(ganttModel);
            }
        }

        private void attachTo(IlvGanttModel ganttModel) {
            ganttModel.addActivityListener(this);
        }

        private void detachFrom(IlvGanttModel ganttModel) {
            ganttModel.removeActivityListener(this);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void ganttModelChanged(GanttModelChangedEvent event) {
            // Follows a model swap on the chart by moving the activity listener from the old model
            // to the new one.
            IlvGanttModel oldModel = event.getOldGanttModel();
            if (oldModel != null)
                detachFrom(oldModel);
            IlvGanttModel newModel = event.getNewGanttModel();
            if (newModel != null)
                attachTo(newModel);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void activityChanged(ActivityEvent event) {
            // Property events that are not change events are ignored; every other activity event
            // clears the interpreter's state for the activity and then restyles it.
            if (event instanceof ActivityPropertyEvent) {
                boolean changedEvent =
                    ((ActivityPropertyEvent) event).isChangedEvent();
                if (!changedEvent)
                    return;
            }
            IlvActivity activity = event.getActivity();
            IlvBeansInterpretation interp = getBeansInterpreter();
            interp.clear(activity);
            customize(activity);
        }
    }

    private class ActivitySelectionHandler implements SelectionListener {

        private IlvHierarchyChart chart;

        public void setChart(IlvHierarchyChart chart) {
            if (this.chart != null)
                this.chart.removeSelectionListener(this);
            this.chart = chart;
            if (chart != null)
                chart.addSelectionListener(this);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void selectionChanged(SelectionEvent event) {
            // A selected reservation restyles its owning activity; either kind is restyled only if
            // the current model contains it.
            Object source = event.getSource();
            if (source instanceof IlvActivity) {
                IlvActivity activity = (IlvActivity) source;
                IlvGanttModel ganttModel = getGanttModel();
                if (ganttModel != null && ganttModel.contains(activity))
                    customize(activity);
            } else if (source instanceof IlvReservation) {
                IlvReservation reservation = (IlvReservation) source;
                IlvGanttModel ganttModel = getGanttModel();
                if (ganttModel != null && ganttModel.contains(reservation))
                    customize(reservation.getActivity());
            }
        }
    }

    private class RendererFactory implements IlvActivityRendererFactory {

        /**
         * @inheritDoc
         */
        @Override
        public IlvActivityRenderer createActivityRenderer(
            IlvActivity activity
        ) {
            // Used by the chart whenever it builds a renderer: CSS is tried with the activity's
            // pseudo-classes, and when no rule yields a renderer the factory this model replaced
            // builds one.
            String[] classes = getCSSPseudoClasses(activity);
            IlvActivityRenderer renderer;
            renderer = renderActivity(IlvActivityCSSModel.this, activity,
                                      classes);
            if (renderer == null) {
                IlvActivityRendererFactory factory =
                    getRendererFactory(IlvActivityCSSModel.this);
                renderer = factory.createActivityRenderer(activity);
            }
            return renderer;
        }
    }

    private PropertyChangeListener styleSheetListener =
        new PropertyChangeListener() {
            /**
             * Handles BeansInterpretation events.
             */
            public void propertyChange(PropertyChangeEvent e) {
                // Only "styleSheets" changes matter. Going from none to some attaches handlers,
                // going from some to none detaches them, and a swap between two non-null values
                // leaves them as they are.
                if (! "styleSheets".equals(e.getPropertyName()))
                    return;

                Object oldSheets = e.getOldValue();
                Object newSheets = e.getNewValue();
                if (oldSheets == null && newSheets != null)
                    attachListeners(IlvActivityCSSModel.this);
                else if (newSheets == null && oldSheets != null)
                    detachListeners(IlvActivityCSSModel.this);
            }
        };

    /**
     * Static entry points called from the anonymous listener.
     */
    static void attachListeners(IlvActivityCSSModel model) {
        model.attachHandlers();
    }

    static void detachListeners(IlvActivityCSSModel model) {
        model.detachHandlers();
    }

    private ActivityEventHandler activityEventHandler =
        new ActivityEventHandler();
    private ActivitySelectionHandler selectionHandler =
        new ActivitySelectionHandler();

    /**
     * Both handlers bind to the same chart; detachHandlers passes null to unhook them.
     */
    private void attachHandlers() {
        activityEventHandler.setChart(chart);
        selectionHandler.setChart(chart);
    }

    private void detachHandlers() {
        activityEventHandler.setChart(null);
        selectionHandler.setChart(null);
    }

    /**
     * Sets the beans interpreter used by this model.
     */
    public void setBeansInterpreter(IlvBeansInterpretation beansInterpreter) {
        // Handlers and the listener are removed from the old interpreter before super replaces it;
        // here isStylingEnabled still reports the old interpreter's state. After the swap the same
        // check decides for the new one.
        BeansInterpretation oldInterpretation = getBeansInterpreter();
        if (oldInterpretation != null) {
            if (isStylingEnabled())
                detachHandlers();
            oldInterpretation.removePropertyChangeListener(styleSheetListener);
        }
        super.setBeansInterpreter(beansInterpreter);
        if (beansInterpreter != null) {
            beansInterpreter.addPropertyChangeListener(styleSheetListener);
            if (isStylingEnabled())
                attachHandlers();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void beforeCustomizing() {
        super.beforeCustomizing();
        // The swap happens only if the internal factory is not already installed, so repeated
        // passes never overwrite originalRendererFactory with the model's own factory.
        IlvActivityRendererFactory currentRendererFactory =
            chart.getActivityRendererFactory();
        if (currentRendererFactory != rendererFactory) {
            originalRendererFactory = currentRendererFactory;
            chart.setActivityRendererFactory(rendererFactory);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected Object customizeImpl(Object object,
                                   String[] selectedPseudoClasses) {
        IlvActivity activity = (IlvActivity) object;
        // Restyles every graphic showing the activity and returns the renderer from the last one,
        // or null when the activity has no graphics.
        IlvActivityGraphic[] graphics =
            ganttSheet.getActivityGraphics(activity);

        if (graphics == null)
            return null;

        IlvActivityRenderer lastCustomizedRenderer = null;
        for (int i = 0; i < graphics.length; i++)
            lastCustomizedRenderer = customizeGraphic(graphics[i]);
        return lastCustomizedRenderer;
    }

    /**
     * Full pass over all activity graphics, bracketed by beforeCustomizing and afterCustomizing so
     * the factory swap is in place first.
     */
    public void customize() {
        beforeCustomizing();
        Iterator iterator = ganttSheet.activityGraphicsIterator();
        while (iterator.hasNext())
            customizeGraphic((IlvActivityGraphic) iterator.next());
        afterCustomizing();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void customizeTree(Object object) {
        // A request for the root restyles every graphic in one pass; any other node goes through
        // the base class walk.
        if (object == getRoot())
            customize();
        else
            super.customizeTree(object);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void restoreUnwatchedCustomizations() {
        super.restoreUnwatchedCustomizations();
        // The original renderer factory only needs to be restored while the
        // chart still uses the factory managed by this CSS model.
        if (chart.getActivityRendererFactory() != rendererFactory)
            return;

        chart.setActivityRendererFactory(originalRendererFactory);
        // Each graphic gets a fresh renderer from the restored factory so no CSS-built renderer
        // remains on screen.
        Iterator iterator = ganttSheet.activityGraphicsIterator();
        while (iterator.hasNext()) {
            IlvActivityGraphic graphic = (IlvActivityGraphic) iterator.next();
            graphic.setActivityRenderer(
                originalRendererFactory.createActivityRenderer(
                    graphic.getActivity()));
        }
    }

    private IlvActivityRenderer createRenderer(IlvActivity activity,
                                               String[] selectedPseudoClasses) {
        // The base class returns the bean the CSS rules build for the activity. A renderer is used
        // as-is; a graphic is resized to a 10 by 10 box at the origin and wrapped; a factory is
        // asked for a renderer; anything else gives null.
        Object bean = super.customizeImpl(activity, selectedPseudoClasses);
        IlvActivityRenderer renderer = null;
        if (bean instanceof IlvActivityRenderer) {
            renderer = (IlvActivityRenderer) bean;
        } else if (bean instanceof IlvGraphic) {
            IlvGraphic graphic = (IlvGraphic) bean;
            graphic.moveResize(new IlvRect(0, 0, 10, 10));
            renderer = new IlvActivityGraphicRenderer(graphic);
        } else if (bean instanceof IlvActivityRendererFactory) {
            renderer = ((IlvActivityRendererFactory) bean).
                createActivityRenderer(activity);
        }
        return renderer;
    }

    private IlvActivityRenderer customizeGraphic(IlvActivityGraphic graphic) {
        IlvActivityRenderer renderer =
            createRenderer(graphic.getActivity(),
                           collectGraphicPseudoClasses(graphic));
        // A null result keeps the graphic's current renderer instead of clearing it.
        if (renderer != null)
            graphic.setActivityRenderer(renderer);
        return renderer;
    }

    /**
     * Static bridge that lets the inner factory reach the private createRenderer.
     */
    static IlvActivityRenderer
        renderActivity(IlvActivityCSSModel activityCSSModel,
                       IlvActivity activity,
                       String[] classes) {
        return activityCSSModel.createRenderer(activity, classes);
    }

    /**
     * Static bridge for the inner factory's fallback to the replaced factory.
     */
    static IlvActivityRendererFactory
        getRendererFactory(IlvActivityCSSModel activityCSSModel) {
        return activityCSSModel.originalRendererFactory;
    }
}
