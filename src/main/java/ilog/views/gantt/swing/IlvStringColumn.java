package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.gantt.util.event.GenericEventListener;

import java.text.ParseException;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.table.TableCellEditor;

/**
 * <code>IlvStringColumn</code> is a generic persistent rendering and editing behavior for string data
 * provided by a <code>IlvStringProperty</code>.
 * <p>
 * Any table column within a <code>IlvJTable</code> is actually made of:
 * <ul>
 * <li>{@link TableColumn} that contains X and Y behavior
 * <li>{@link TableCellRenderer}
 * <li>{@link TableCellEditor}
 * </ul>
 * A <code>IlvJTableColumn</code> is used to syncronize an <code>TableColumn</code> and a <code>TableCellRenderer</code>
 * or <code>TableCellEditor</code>.
 * As the standard persistence mechanism cannot serialize JDK objects such as <code>TableCellRenderer</code>, if any changes
 * are brought to the table by subclassing or configuring these objects differently, you will have to store and/or restore
 * their states by your own means. Specially for the editor that you may have defined, the editable property being an
 * exception, to keep the hierarchy side and the diagram side consistent.
 * <p>
 * As the concrete columns are specialized for the column data type, you may want to extend the default renderer
 * and editor to be customized differently (eg <code>IlvNumericColumn</code> for numerical data, with different alignment,
 * etc.)
 *
 */
public class IlvStringColumn extends IlvAbstractJTableColumn  implements GenericEventListener {

    private static final boolean   debug = false;

    // the data provided for this column
    private IlvStringProperty property;

    // the attached gantt configuration
    private IlvGanttConfiguration ganttConfiguration;

    // editable?
    private boolean               parentsEditable = true;

    // editable?
    private boolean               childrenEditable = true;

    /**
     * Constructs an <code>IlvStringColumn</code> object with the given <code>headerValue</code>
     * and data <code>property</code>.
     * 
     * @param headerValue the column header
     * @param property the custom data more appropriate to fetch data in the column
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object)
     * @see #setProperty(IlvStringProperty)
     */
    public IlvStringColumn(Object headerValue, IlvStringProperty property) {
        // The property is set only after super has run createRenderer and createEditor, so those
        // methods see a null property.
        super(headerValue);
        setProperty(property);
    }

    /**
     * Constructs an <code>IlvStringColumn</code> object with the given <code>headerValue</code>,
     * data <code>property</code> and <code>identifier</code>.
     * 
     * @param headerValue the column header
     * @param property the custom data more appropriate to fetch data in the column
     * @param identifier the column identifier
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object, Object)
     * @see #setProperty(IlvStringProperty)
     */
    public IlvStringColumn(Object headerValue, IlvStringProperty property,
                           Object identifier) {
        super(headerValue, identifier);
        setProperty(property);
    }

    /**
     * Constructs an <code>IlvStringColumn</code> object with the given <code>headerValue</code>,
     * data <code>property</code> and <code>width</code>.
     * 
     * @param headerValue the column header
     * @param property the custom data more appropriate to fetch data in the column
     * @param width the column width
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object, int)
     * @see #setProperty(IlvStringProperty)
     */
    public IlvStringColumn(Object headerValue, IlvStringProperty property, int width) {
        super(headerValue, width);
        setProperty(property);
    }

    /**
     * Constructs an <code>IlvStringColumn</code> object with the given <code>headerValue</code>,
     * data <code>property</code>, <code>width</code> and <code>identifier</code>.
     * 
     * @param headerValue the column header
     * @param property the custom data more appropriate to fetch data in the column
     * @param width the column width
     * @param identifier the column identifier
     * @see IlvAbstractJTableColumn#IlvAbstractJTableColumn(Object, int, Object)
     * @see #setProperty(IlvStringProperty)
     */
    public IlvStringColumn(Object headerValue, IlvStringProperty property, int width,
                           Object identifier) {
        super(headerValue, width, identifier);
        setProperty(property);
    }

    /**
     * Private and called only from the constructors, so the property is fixed after construction.
     */
    private void setProperty(IlvStringProperty property) {
        this.property = property;
    }

    /**
     * Creates an <code>IlvTextFieldTableEditor</code> as this column cell editor.
     * 
     * @return A new <code>IlvTextFieldTableEditor</code>
     * @see IlvTextFieldTableEditor
     */
    protected TableCellEditor createEditor() {
        // Runs from the superclass constructor, before property is assigned, so it must not use
        // property.
        return new IlvTextFieldTableEditor();
    }

    // GanttConfiguration
    protected final IlvGanttConfiguration getGanttConfiguration() {
        return this.ganttConfiguration;
    }

    // from IlvJTableColumn

    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration) {
        // Unregisters from the previous configuration before switching, so its events no longer
        // refresh this column.
        if (this.ganttConfiguration != null) {
            this.ganttConfiguration.removeListener(this);
        }
        this.ganttConfiguration = ganttConfiguration;
        if (this.ganttConfiguration != null) {
            // The property must be non-null here, or NullPointerException is raised.
            this.ganttConfiguration.addListener(this, property.getEventClass());
        }
    }

    // GanttModel
    protected final IlvGanttModel getGanttModel() {
        final IlvGanttConfiguration cfg = getGanttConfiguration();
        return cfg == null ? null : cfg.getGanttModel();
    }

    /**
     * Returns the data property provided by this column
     * 
     * @return The data property
     * @see IlvStringProperty
     */
    public IlvStringProperty getProperty() {
        return property;
    }

    /**
     * Returns the column data value for the given hierarchy node
     * <p>
     * The default implementation use the string property provided at creation
     * time to get the value.  
     *  
     * @param node a hierarchy node
     * 
     * @return The column data value for the given hierarchy node
     * @see IlvHierarchyNode
     * @see IlvStringProperty
     */
    public Object getValue(IlvHierarchyNode node) {
        // The property must be non-null, or NullPointerException is raised.
        return property.getValue(node);
    }

    /**
     * Sets the cell value <code>aValue</code> at the row corresponding to the 
     * given hierarchy node <code>node</code>.
     * <p>
     * The default implementation use the string property provided at creation
     * time to set the value.  
     *  
     * @param aValue the new cell value
     * @param node a hierarchy node
     * 
     * @see IlvHierarchyNode
     * @see IlvStringProperty
     */
    public void setValue(IlvHierarchyNode node, Object aValue) {
        try {
            // aValue must be a String, or ClassCastException is raised. A ParseException from the
            // property is caught and ignored here.
            property.setValue(node, (String)aValue);
        } catch(ParseException e) {
            // swallow for now, should handle parse exceptions
        }
    }

    /**
     * Returns <code>true</code> if the cell for the given hierarchy node is editable.
     * 
     * @param node a hierarchy node
     * 
     * @return <code>true</code> if the cell for the given hierarchy node is editable
     * @see IlvHierarchyNode
     */
    public boolean isEditable(IlvHierarchyNode node) {
        // Nodes with children use the parents flag; leaves use the children flag.
        return IlvGanttModelUtil.hasChildren(getGanttModel(), node) ? isParentsEditable() : isChildrenEditable();
    }

    /**
     * Returns whether or not parents node are editable.
     * 
     * @return <code>true</code> if parents node are editable
     */
    public boolean isParentsEditable() {
        return parentsEditable;
    }

    /**
     * Sets the parents nodes editability.
     * 
     * @param value if <code>true</code> parents node will be editable
     */
    public void setParentsEditable(boolean value) {
        // Only stores the flag; no table update is triggered, and the value applies the next time
        // isEditable is asked.
        parentsEditable = value;
    }

    /**
     * Returns whether or not children node are editable.
     * 
     * @return <code>true</code> if children node are editable
     */
    public boolean isChildrenEditable() {
        return childrenEditable;
    }

    /**
     * Sets the children nodes editability.
     * 
     * @param value if <code>true</code> children node will be editable
     */
    public void setChildrenEditable(boolean value) {
        // Only stores the flag, like setParentsEditable.
        childrenEditable = value;
    }

    // from GenericEventListener

    public void inform(EventObject event) {
        // No attachment check is needed here: cellUpdated already does nothing while the column
        // has no table.
        for (Iterator it = property.changedRowsIterator(event); it.hasNext();) {
            cellUpdated((IlvHierarchyNode) it.next());
        }
    }
}
