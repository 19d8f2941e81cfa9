package ilog.views.gantt.styling;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.util.css.Function;
import ilog.views.util.css.beans.IlvPropertyEditorManager;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * This class is the base manager class for the Cascading Style Sheets (CSS)
 * Support in Gantt Charts.
 * 
 * <p>
 * The styling process relies on an {@link IlvGanttCSSModel}. It customizes the
 * components of a gantt chart according to style sheets.
 */
public class IlvGanttCSSManager implements IlvStylable, Serializable {
    private IlvGanttBeansInterpretation beansInterpretation;
    private IlvHierarchyChart chart;
    IlvGanttCSSModel cssModel;

    /**
     * The class of a float array.
     */
    static Class floatArrayClass;
    /**
     * The class of a float array editor.
     */
    static Class floatArrayEditorClass;

    /**
     * Creates a new IlvGanttCSSManager for chart.
     */
    public IlvGanttCSSManager(IlvHierarchyChart chart) {
        // Must be created before setChartAndModel, which hands it to the new model.
        this.beansInterpretation = createBeansInterpretation();

        setChartAndModel(chart);

        // Functions made available to the style sheets through the shared beans interpretation.
        addFunction(new IlvGanttFunction.FormatDate());
        addFunction(new IlvGanttFunction.FormatDuration());
        addFunction(new IlvGanttFunction.ActivityProperty());
    }

    /**
     * Creates the IlvGanttBeansInterpretation object.
     */
    private IlvGanttBeansInterpretation createBeansInterpretation() {
        return new IlvGanttBeansInterpretation();
    }

    private void addFunction(Function function) {
        getBeansInterpretation().registerFunction(function);
    }

    /**
     * Registers the property editor for float arrays.
     */
    private static void registerEditors() {
        // "[F" is the JVM name of float[]. Registering the editor lets style sheets assign float
        // array properties.
        IlvPropertyEditorManager.registerEditor(
                                                floatArrayClass == null ? (floatArrayClass
                                                                           = loadClass("[F"))
                                                        : floatArrayClass,
                                                floatArrayEditorClass == null ? (floatArrayEditorClass
                                                                                 = loadClass("ilog.views.util.beans.editor.IlvFloatArrayPropertyEditor"))
                                                        : floatArrayEditorClass);
    }

    static {
        // Runs once at class load. If either class cannot be found, loadClass throws
        // NoClassDefFoundError and the class fails to initialize.
        registerEditors();
    }

    private void setChartAndModel(IlvHierarchyChart chart) {
        this.chart = chart;

        cssModel = new IlvGanttCSSModel(chart);
        cssModel.setBeansInterpreter(getBeansInterpretation());
    }

    /**
     * Returns the IlvHierarchyChart for this manager.
     */
    public final IlvHierarchyChart getChart() {
        return chart;
    }

    /**
     * Returns the IlvGanttBeansInterpretation of the manager.
     * 
     * @see #createBeansInterpretation()
     */
    private final IlvGanttBeansInterpretation getBeansInterpretation() {
        return beansInterpretation;
    }

    /**
     * Sets an array of style sheets, which are used to customize the gantt
     * sheet, the table, the activity graphic and constraint graphic, of the
     * chart.
     * 
     * @param value
     *            The custom style sheets.
     */
    public void setStyleSheets(String[] value) throws IlvStylingException {
        // Every change of the style sheets is followed by a full restore and reapply.
        getBeansInterpretation().setStyleSheets(value);
        refreshStyles();
    }

    /**
     * Sets a specific style sheet in the array of style sheets.
     * 
     * @param idx
     *            is the index of the style sheet.
     * @param value
     *            is the style sheet to set at this index.
     */
    public void setStyleSheets(int idx, String value)
        throws IlvStylingException {
        getBeansInterpretation().setStyleSheets(idx, value);
        refreshStyles();
    }

    /**
     * Returns a specific style sheet.
     * 
     * @param idx
     *            is the index of the style sheet.
     */
    public String getStyleSheets(int idx) {
        return getBeansInterpretation().getStyleSheets(idx);
    }

    /**
     * Returns the style sheets.
     */
    public String[] getStyleSheets() {
        return getBeansInterpretation().getStyleSheets();
    }

    /**
     * Sets the flag used to trace the gantt style sheets mechanism.
     * 
     * @param mask
     *            the mask for debugging the style sheets.
     */
    public void setStyleSheetDebugMask(int mask) {
        getBeansInterpretation().setStyleSheetDebugMask(mask);
    }

    /**
     * Returns the flag used to trace the style sheets.
     */
    public int getStyleSheetDebugMask() {
        return getBeansInterpretation().getStyleSheetDebugMask();
    }

    /**
     * Adds a property change listener to the beans interpretation.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        getBeansInterpretation().addPropertyChangeListener(l);
    }

    /**
     * Removes a property change listener from the beans interpretation.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        getBeansInterpretation().removePropertyChangeListener(l);
    }

    /**
     * Previous customizations are restored before the new ones are applied, so values from removed
     * rules do not linger. Without a chart nothing is done.
     */
    private void refreshStyles() {
        final IlvHierarchyChart chart = getChart();

        if (chart == null) {
            return;
        }

        resetStyles();
        applyStyles();

        chart.revalidate();
        chart.repaint();
    }

    protected void resetStyles() {
        cssModel.restore();
    }

    protected void applyStyles() {
        cssModel.customize();
    }

    /**
     * Returns a class object for the specified class name.
     */
    static Class loadClass(String className) {
        // Turns the checked exception into an error, since a missing class here cannot be
        // recovered from.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
