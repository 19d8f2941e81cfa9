package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.gantt.util.event.GenericEventListener;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * <code>IlvJTreeStringRenderPolicy</code> is a generic persistent rendering and editing behavior for string data
 * provided by a <code>IlvStringProperty</code>.
 * <p>
 * Any tree render policy is attached to a {@link JTree}, and is uses to provide the following data:
 * <ul>
 * <li>{@link TreeCellRenderer}
 * <li>{@link TreeCellEditor}
 * <li>editability
 * </ul>
 * As the standard persistence mechanism cannot serialize JDK objects such as <code>TableCellRenderer</code>, if any changes
 * are brought to the table by subclassing or configuring these objects differently, you will have to store and/or restore
 * their states by your own means. Specially for the editor that you may have defined, the editable property being an
 * exception, to keep the hierarchy side and the diagram side consistent.
 * <p>
 * As the concrete render policies are specialized for the column data type, you may want to extend the default renderer
 * and editor to be customized differently (eg <code>IlvNumericColumn</code> for numerical data, with different alignment,
 * etc.)
 * You can do so by calling the {@link #getRenderer()} or {@link #getEditor()} method to access the default objects and
 * customize them.
 *
 */
public class IlvJTreeStringRenderPolicy extends IlvAbstractJTreeRenderPolicy implements GenericEventListener {

    private static final boolean debug = false;

    // the data provided for this column
    private IlvStringProperty property;

    // the attached gantt configuration
    private IlvGanttConfiguration ganttConfiguration;

    // the renderer
    private TreeCellRenderer renderer;

    // the editor
    private TreeCellEditor editor;

    // editable?
    private boolean parentsEditable = true;

    // editable?
    private boolean childrenEditable = true;

    // listener to know when the JTree editability changes
    private PropertyChangeListener propertyChangeListener;

    // to change fonts depending on the nodes (HTML in not supported).
    private Font normalFont = new Font("SansSerif", Font.PLAIN, 12);
    private Font boldFont = new Font("SansSerif", Font.BOLD, 12);

    /**
     * Follows the component's font, or Tree.font when it has none. The bold font is rebuilt only
     * when the base font changes, so rendering a cell does not create a Font each time.
     */
    private void updateFonts(boolean leaf, Component comp) {
        Font theFont = comp.getFont();
        if (theFont == null)
            theFont = UIManager.getFont("Tree.font");
        // The equals check skips rebuilding when the font is unchanged, which is the usual case
        // from one cell to the next.
        if (theFont != null && !theFont.equals(normalFont)) {
            normalFont = theFont;
            boldFont = new Font(normalFont.getName(), Font.BOLD, normalFont.getSize());
        }
    }

    /**
     * Constructs a new <code>IlvJTreeStringRenderPolicy</code> with the given <code>property</code>.
     * 
     * @param property a custom <code>IlvStringProperty</code>
     */
    public IlvJTreeStringRenderPolicy(IlvStringProperty property) {
        this.property = property;
        propertyChangeListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName() == "editable") {
                    // Only a switch to non-editable is passed on, turning both flags off. Making
                    // the tree editable again does not restore the flags.
                    if (!((Boolean) e.getNewValue()).booleanValue()) {
                        setParentsEditable(false);
                        setChildrenEditable(false);
                    }
                }
            }
        };
    }

    /**
     * Returns the data property provided by this render policy
     * 
     * @return The data property
     * @see IlvStringProperty
     */
    public IlvStringProperty getProperty() {
        return property;
    }

    public void setTree(IlvJTree tree) {
        final JComponent oldTree = getTree();
        // Detaches from the previous tree first, so that tree's editable changes no longer reset
        // this policy's flags.
        if (oldTree != null && propertyChangeListener != null) {
            oldTree.removePropertyChangeListener(propertyChangeListener);
        }

        super.setTree(tree);

        if (tree != null) {
            tree.addPropertyChangeListener(propertyChangeListener);
            // The tree is editable when either node group is. The listener is already attached,
            // but it reacts only to false, and false only comes when both flags are already false.
            tree.setEditable(parentsEditable || childrenEditable);
        }
    }

    // GanttConfiguration
    private final IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }

    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration) {
        // Stops events from the previous configuration before switching. Only events of the
        // property's event class are requested.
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
    private final IlvGanttModel getGanttModel() {
        final IlvGanttConfiguration cfg = getGanttConfiguration();
        return cfg == null ? null : cfg.getGanttModel();
    }

    // Renderer and Editor
    /**
     * Returns the renderer for this policy.
     * <p>
     * By default this method returns a <code>PropertyRenderer</code>, which uses the data property provided at
     * construction time to get the data to display.
     *
     * @return The cell renderer
     * 
     * @see PropertyRenderer
     */
    public TreeCellRenderer getRenderer() {
        // Created once and cached, so an override of createDefaultRenderer takes effect only on
        // the first call.
        if (renderer == null)
            renderer = createDefaultRenderer();
        return renderer;
    }

    /**
     * Creates the default renderer.
     * <p>
     * Subclass may override this to provide a more specialized renderer.
     * 
     * @return The new renderer
     * @see PropertyRenderer
     */
    protected TreeCellRenderer createDefaultRenderer() {
        return new PropertyRenderer();
    }

    /**
     * Returns the editor for this column.
     * <p>
     * By default this method returns a <code>PropertyEditor</code>, which uses the property provided at
     * construction time to get/set the data to display/modify.
     *
     * @return The cell editor
     * @see PropertyEditor
     */
    public TreeCellEditor getEditor() {
        // While no tree is set, creation gives null, nothing is cached, and creation is retried on
        // the next call.
        if (editor == null)
            editor = createDefaultEditor();
        return editor;
    }

    /**
     * Creates the default editor.
     * <p>
     * Subclass may override this to provide a more specialized editor.
     * 
     * @return The new editor
     * @see PropertyEditor
     */
    protected TreeCellEditor createDefaultEditor() {
        // the editor can only be created once the tree is set
        final IlvJTree tree = getTree();
        // The default editor is built around the tree, so none can exist before setTree.
        if (tree == null) {
            return null;
        } else {
            final TreeCellRenderer renderer = getRenderer();
            final PropertyEditor editor = new PropertyEditor();
            // PropertyRenderer extends DefaultTreeCellRenderer through IlvDefaultTreeCellRenderer,
            // so the default renderer is handed to the editor; other renderers are not.
            return renderer != null && renderer instanceof DefaultTreeCellRenderer ?
                new IlvJTree.DefaultEditor(tree, (DefaultTreeCellRenderer) renderer, editor) :
                new IlvJTree.DefaultEditor(tree, null, editor);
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
        // Unchanged values return early, so the tree is not touched.
        if (parentsEditable == value)
            return;
        parentsEditable = value;
        final boolean treeEditable = parentsEditable || childrenEditable;
        final JTree tree = getTree();
        // setEditable is called only on a real change, which avoids an extra property change event
        // reaching the listener set on the tree. Example: parents false, children true keeps the
        // tree editable.
        if (tree != null && tree.isEditable() != treeEditable)
            tree.setEditable(treeEditable);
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
        if (childrenEditable == value)
            return;
        childrenEditable = value;
        final boolean treeEditable = parentsEditable || childrenEditable;
        final JTree tree = getTree();
        if (tree != null && tree.isEditable() != treeEditable)
            tree.setEditable(treeEditable);
    }

    /**
     * Sets the node row value.
     * 
     * @param node the hierarchy node
     * @param aValue the new row value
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

    // from GenericEventListener
    public void inform(EventObject event) {
        // Events that arrive before a tree is attached have nowhere to be shown and are ignored.
        if (_tree == null)
            return;
        // The property decides which rows an event affects.
        for (Iterator it = property.changedRowsIterator(event); it.hasNext();) {
            rowUpdated((IlvHierarchyNode) it.next());
        }
    }

    /**
     * The default tree renderer for a string property.
     * <p>
     * The renderer use the <code>IlvStringProperty</code> object provided by the owing policy
     * to get the values to display.
     * 
     * @see IlvJTreeStringRenderPolicy#getProperty
     */
    protected class PropertyRenderer extends IlvDefaultTreeCellRenderer {

        protected PropertyRenderer() {
            // Icons are cleared so each cell shows only the property text.
            setLeafIcon(null);
            setClosedIcon(null);
            setOpenIcon(null);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // An empty value is passed so super sets selection colors and focus without taking
            // text from value.toString(); the text comes from the property below.
            super.getTreeCellRendererComponent(tree, "", selected, expanded, leaf, row, hasFocus);

            final IlvHierarchyNode node = (IlvHierarchyNode) value;
            updateFonts(leaf, tree);
            // Leaves are drawn in the plain font, other nodes in bold.
            this.setFont(leaf ? normalFont : boldFont);

            final IlvStringProperty property = IlvJTreeStringRenderPolicy.this.property;
            setText(property.getValue(node));

            return this;
        }
    }

    /**
     * The default text tree editor for a string property.
     * <p>
     * The editor use the <code>IlvStringProperty</code> object provided by the owing policy
     * to get/set the values to edit.
     * 
     * @see IlvJTreeStringRenderPolicy#getProperty
     */
    protected class PropertyEditor extends IlvTextFieldTreeEditor {

        protected void initField(JTree tree, Object node, boolean selected,
                                 boolean expanded, boolean leaf, int row) {

            updateFonts(leaf, tree);
            this.setFont(leaf ? normalFont : boldFont);

            final IlvStringProperty property = getProperty();
            // Without a property, the tree's own text conversion is used; a null node gives an
            // empty field.
            this.setText(property == null ?
                         tree.convertValueToText(node, selected, expanded, leaf, row, false) :
                         (node != null ? property.getValue(node) : ""));
        }
    }
}
