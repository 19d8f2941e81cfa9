/*
 * Shows the rows of a Gantt configuration as a tree inside one table column, using a single tree
 * component both as the cell renderer and as the source of the cell editor. TreeTableCellRenderer
 * is that tree: it is stretched to the table's full height and, for each cell, shifted so that
 * only the requested row is painted. TreeTableCellEditor wraps whatever tree cell editor the tree
 * currently holds and translates table mouse events into tree coordinates. ExpandableAdapter is
 * registered with the Gantt configuration and forwards row events to the tree, then repaints the
 * cells whose expand handles may have changed. The tree's row height is kept equal to the
 * configuration's row height minus the table's row margin.
 */
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

// --------------------------------------------------------------------------
/**
 * <code>IlvTreeColumn</code> is a table column that displays the rows of
 * a Gantt model as a tree.
 */
public class IlvTreeColumn
    extends IlvAbstractJTableColumn
{
    /**
     * Source of row events and row height; the adapter is attached to it by setGanttConfiguration.
     */
    private IlvGanttConfiguration ganttConfiguration;
    /**
     * One adapter instance per column, so the same object can later be removed from the
     * configuration it was added to.
     */
    private ExpandableAdapter expandableAdapter = new ExpandableAdapter();
    
    /**
     * Assigned by createRenderer, which must run during the superclass construction, because the
     * constructors dereference it right after super returns.
     */
    private TreeTableCellRenderer treeCellRenderer;
    /**
     * Assigned by createEditor, under the same ordering requirement as treeCellRenderer.
     */
    private TreeTableCellEditor treeCellEditor;

    public IlvTreeColumn(Object header)
    {
        this(header, null);
    }
    
    public IlvTreeColumn(Object header,
                         Object identifier)
    {
        // Delegates with a null render policy, then sets the table column identifier on top of it.
        this(header, null);
        getColumn().setIdentifier(identifier);
    }

    public IlvTreeColumn(Object header, IlvJTreeRenderPolicy renderPolicy) {
        // A width of 75 pixels is the default for constructors that take no width.
        this(header, renderPolicy, 75);
    }

    public IlvTreeColumn(Object header, IlvJTreeRenderPolicy renderPolicy,
                         Object identifier)
    {
        this(header, renderPolicy, 75);
        getColumn().setIdentifier(identifier);
    }
    
    public IlvTreeColumn(Object header, IlvJTreeRenderPolicy renderPolicy, 
                         int width)
    {
        super(header, width);
        // Both fields were filled by the create methods during super(header, width), so they can
        // be configured here.
        treeCellRenderer.setRenderPolicy(renderPolicy);
        // Points the table editor at the tree's current cell editor; the listener below keeps it
        // in step later.
        treeCellEditor.setEditor(treeCellRenderer.getCellEditor());
        treeCellRenderer.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent ev) {
                    // Compares the property name by identity against the literal "cellEditor" and
                    // rewires the table editor whenever the tree swaps its cell editor.
                    if (ev.getPropertyName() == "cellEditor") {
                        treeCellEditor.setEditor(
                            (TreeCellEditor)ev.getNewValue());
                    }
                }});
    }
    
    public IlvTreeColumn(Object header, IlvJTreeRenderPolicy renderPolicy, 
                         int width, Object identifier)
    {
        this(header, renderPolicy, width);
        getColumn().setIdentifier(identifier);
    }
    
    protected final TableCellRenderer createRenderer() {
        // Keeps the created tree in a field, so the same instance serves as the renderer, the
        // value returned by getTree and the target of the layout code.
        return treeCellRenderer = new TreeTableCellRenderer();
    }
    
    protected final TableCellEditor createEditor() {
        return treeCellEditor = new TreeTableCellEditor();
    }
    
    /**
     * The tree is the renderer itself, so settings made on it affect how every cell of this column
     * is painted.
     */
    public IlvJTree getTree() {
        return treeCellRenderer;
    }
    
    public void setTable(IlvJTable table) {
        // The row margin comes from the table, so the tree's row height is recomputed once a table
        // is known.
        super.setTable(table);
        updateRowHeight();
    }
    
    protected final IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }

    public void setGanttConfiguration(IlvGanttConfiguration configuration) {
        // Detaches the adapter from the previous configuration first, so that events from the old
        // configuration no longer reach this column.
        if (ganttConfiguration != null) {
            ganttConfiguration.removeVerticalExpandable(expandableAdapter);
        }
        ganttConfiguration = configuration;
        if (ganttConfiguration != null) {
            ganttConfiguration.addVerticalExpandable(expandableAdapter);
        }
    }

    protected final IlvGanttModel getGanttModel() {
        IlvGanttConfiguration configuration = getGanttConfiguration();
        return configuration == null ? null : configuration.getGanttModel();
    }

    public IlvJTreeRenderPolicy getRenderPolicy()
    {
        return getTree().getRenderPolicy();
    }

    public void setRenderPolicy(IlvJTreeRenderPolicy renderPolicy)
    {
        getTree().setRenderPolicy(renderPolicy);
    }

    public TreeCellRenderer getRenderer()
    {
        return getRenderPolicy().getRenderer();
    }
    
    public TreeCellEditor getEditor()
    {
        return getRenderPolicy().getEditor();
    }
    
    public Object getValue(IlvHierarchyNode node) {
        // The node itself is the cell value; the tree's renderer decides how a node is shown.
        return node;
    }
    
    public void setValue(IlvHierarchyNode node, Object value) {
        IlvJTreeRenderPolicy renderPolicy = getRenderPolicy();
        // Without a render policy the value is silently dropped.
        if (renderPolicy != null) {
            renderPolicy.setValue(node, value);
        }
    }
    
    public boolean isEditable(IlvHierarchyNode node) {
        IlvJTree tree = getTree();
        // Editability is decided by the tree for the path of the node's row, not by this column.
        return tree.isPathEditable(tree.getPathForRow(node));
    }

    /**
     * Tree row height is the configuration's row height, or the table's row spacing when there is
     * no configuration, minus the table's row margin. For example, a row height of 20 with a
     * margin of 1 gives tree rows of 19 pixels. Returns early without a table because the margin
     * is unknown.
     */
    void updateRowHeight() {
        IlvJTable table = getTable();
        if (table == null) {
            return;
        }
        int gap = table.getRowMargin();
        int rowHeight =
            (ganttConfiguration == null ? 
             table.getRowSpacing() : 
             ganttConfiguration.getRowHeight()) - gap;
        // Only calls setRowHeight when the value differs, avoiding a relayout of the tree on every
        // notification.
        if (treeCellRenderer.getRowHeight() != rowHeight) {
            treeCellRenderer.setRowHeight(rowHeight);
        }
    }
    
    /**
     * Get the row height of the children of this tree.
     */
    public int getRowHeight() {
        return treeCellRenderer.getRowHeight();
    }
    
    /**
     * Set the row height of the children of this tree.
     * Sets the height of the each cell, in pixels.
     */
    public void setRowHeight(int rowHeight) {
        if (treeCellRenderer.getRowHeight() != rowHeight) {
            treeCellRenderer.setRowHeight(rowHeight);
        }
    }

    /**
     * Returns whether the expand handles are shown for root nodes.
     */
    public boolean isRootExpandIconVisible() {
        return treeCellRenderer.getShowsRootHandles();
    }
    
    /**
     * Set the expand handles visible on root.
     */
    public void setRootExpandIconVisible(boolean visible) {
        treeCellRenderer.setShowsRootHandles(visible);
    }
    
    public void updateUI() {
        treeCellRenderer.updateUI();
    }
    
    /**
     * A null-layout, transparent holder that shows one editor component, leaving a strip of offset
     * pixels on the left.
     */
    static class EditorContainer extends JComponent {
        private Component editorComponent;
        /**
         * Width in pixels of the left strip that paintLeftBackground fills and doLayout keeps free
         * of the editor.
         */
        private int offset = 40;

        public EditorContainer()
        {
            setLayout(null);
            setOpaque(false);
        }

        protected void addImpl(Component comp,
                               Object constraints,
                               int index)
        {
            // Every add goes through setEditorComponent, so the container never holds more than
            // one editor component.
            setEditorComponent(comp, index);
        }

        /**
         * Replaces the current editor: the old one is removed, and the container takes over the
         * new component's border. A text field gets the look-and-feel text field border, while any
         * other JComponent loses its own border. All of this runs under the AWT tree lock so that
         * it cannot interleave with layout.
         */
        private void setEditorComponent(Component c, int index)
        {
            synchronized (getTreeLock()) {
                if (editorComponent != null) {
                    remove(editorComponent);
                }
                editorComponent = c;
                if (editorComponent instanceof JComponent) {
                    JComponent jc = (JComponent)editorComponent;
                    setBorder(jc.getBorder());
                    if (!(jc instanceof JTextField)) {
                        jc.setBorder(null);
                    } else {
                        jc.setBorder
                            (UIManager.getBorder
                             ("TextField.border"));
                    }
                }
                super.addImpl(editorComponent, null, index);
            }
        }

        public void remove(Component comp)
        {
            synchronized (getTreeLock()) {
                // Removing the current editor goes through clearEditorComponent so that its border
                // is handed back.
                if (editorComponent == comp) {
                    clearEditorComponent();
                } else {
                    super.remove(comp);
                }
            }
        }

        private void clearEditorComponent()
        {
            synchronized (getTreeLock()) {
                // Restores the border that setEditorComponent moved onto the container, then
                // clears it from the container.
                if (editorComponent != null) {
                    if (editorComponent instanceof JComponent) {
                        ((JComponent)editorComponent).setBorder
                            (getBorder());
                        setBorder(null);
                    }
                    super.remove(editorComponent);
                }
                editorComponent = null;
            }
        }
    
        protected void paintComponent(Graphics g)
        {
            // The left strip is filled before the normal painting, so the component painting draws
            // over it.
            paintLeftBackground(g);
            super.paintComponent(g);
        }

        private void paintLeftBackground(Graphics g)
        {
            g.setColor(Color.green);
            g.fillRect(0, 0, offset, getHeight());
        }

        /**
         * Places the editor right of the left strip, one pixel inside the top inset and trimmed by
         * the insets. For example, a 200x20 container with zero insets puts the editor at (40, 1)
         * with size 159x18.
         */
        public void doLayout()
        {
            Dimension sz = getSize();
            if (editorComponent != null)
            {
                Insets in = getInsets();
                editorComponent.getPreferredSize();
                editorComponent.setLocation(offset, 0);
                editorComponent.setBounds
                    (offset, in.top+1, sz.width-(offset+in.right+1),
                     sz.height-(in.top+in.bottom+2));
            }
        }
    }

    /**
     * Table cell editor that forwards to the innermost tree cell editor and keeps its own list of
     * listeners, so that they survive a change of editor.
     */
    class TreeTableCellEditor
        implements TableCellEditor, IlvWrappedEditor
    {
        /**
         * The editor as handed in by the tree, possibly itself a wrapper.
         */
        private TreeCellEditor editor;
        /**
         * The innermost editor found by unwrapEditor; every CellEditor call is forwarded to it.
         */
        private TreeCellEditor delegate;
        /**
         * With this flag at its initial true, the constructor creates no container and
         * getTableCellEditorComponent returns the delegate's component directly.
         */
        private boolean useWrapper = true;
        private Component editorComponent;
        private Container wrapperContainer;
        /**
         * Every listener registered through this editor, kept so the listeners can be moved from
         * one delegate to the next.
         */
        private ArrayList listeners =
            new ArrayList();

        public TreeTableCellEditor()
        {
            if (!useWrapper) {
                wrapperContainer = createContainer();
            }
        }

        private Container createContainer()
        {
            return new EditorContainer();
        }

        /**
         * Moves all registered listeners from the old delegate to the new one, so that listeners
         * added before an editor change still receive stop and cancel notifications.
         */
        private void setEditor(TreeCellEditor wrappedEditor)
        {
            if (delegate != null) {
                for (Iterator i = listeners.iterator();
                     i.hasNext();) {
                    CellEditorListener el = (CellEditorListener)i.next();
                    delegate.removeCellEditorListener(el);
                }
            }

            editor = wrappedEditor;
            delegate = (TreeCellEditor)unwrapEditor();

            if (delegate != null) {
                for (Iterator i = listeners.iterator();
                     i.hasNext();) {
                    CellEditorListener el = (CellEditorListener)i.next();
                    delegate.addCellEditorListener(el);
                }
            }
        }

        /**
         * Follows getRealEditor through nested IlvWrappedEditor instances until it reaches a
         * non-wrapper or null. It also stops when a wrapper returns itself, which would otherwise
         * loop forever.
         */
        private CellEditor unwrapEditor()
        {
            CellEditor ed = editor;
            for (;;) {
                if (ed == null) {
                    break;
                } else if (ed instanceof IlvWrappedEditor) {
                    CellEditor cur = ed;
                    ed = ((IlvWrappedEditor)ed).getRealEditor();
                    if (ed == cur) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return ed;
        }

        /**
         * Exposes the unwrapped delegate, so this editor can itself take part in another
         * unwrapEditor chain.
         */
        public CellEditor getRealEditor()
        {
            return delegate;
        }

        // CellEditor Implementation

        public Object getCellEditorValue()
        {
            return delegate == null ? null : delegate.getCellEditorValue();
        }

        /**
         * Decides editability only from the delegate. Mouse events on rows without a tree path or
         * bounds, or left of the node's bounds, such as the expand handle area, are refused. The
         * remaining mouse events are re-targeted to the tree before the delegate sees them.
         */
        public boolean isCellEditable(EventObject anEvent)
        {
            if (delegate == null) {
                return false;
            }
            JTree tree            = getTree();
            JTable table          = getTable();
            if (table == null) {
                return false;
            }
            if (anEvent instanceof MouseEvent) {
                MouseEvent e = (MouseEvent)anEvent;
                int col = getColumnIndex();
                int row = table.rowAtPoint(e.getPoint());
                if (row < 0) {
                    return false;
                }
                TreePath path = tree.getPathForRow(row);
                if (path == null) {
                    return false;
                }
                Rectangle rb = tree.getPathBounds(path);
                if (rb == null) {
                    return false;
                }
                int x = e.getX();
                int y = e.getY();
                Dimension spacing = table.getIntercellSpacing();
                // Converts the table x coordinate to an x relative to the column's cell, which
                // matches the tree's x because the tree fills the cell horizontally.
                int xo = x - table.getCellRect(row, col, false).x;
                if (xo < rb.x) {
                    return false;
                }
                // Removes the accumulated intercell spacing of the rows above. For example, with a
                // spacing height of 2, row 4 and y = 100, y becomes 100 - 8 - 1 = 91.
                y = y - row * spacing.height - spacing.height / 2;
                // A new event with the tree as its source, so the delegate can look up paths and
                // locations in tree coordinates.
                MouseEvent event =
                    new MouseEvent(tree,
                                   e.getID(),
                                   e.getWhen(),
                                   e.getModifiers(),
                                   xo, y,
                                   e.getClickCount(),
                                   e.isPopupTrigger());
                return delegate.isCellEditable(event);
            } else {
                return delegate.isCellEditable(anEvent);
            }
        }

        public boolean shouldSelectCell(EventObject anEvent)
        {
            if (delegate != null) {
                return delegate.shouldSelectCell(anEvent);
            } else {
                return false;
            }
        }

        public boolean stopCellEditing()
        {
            boolean res;
            if (delegate != null) {
                res = delegate.stopCellEditing();
            } else {
                res = true;
            }
            // The editor component is dropped only if the delegate accepted the stop; a refused
            // stop keeps editing in progress.
            if (res && editorComponent != null) {
                if (wrapperContainer != null) {
                    wrapperContainer.remove(editorComponent);
                }
                editorComponent = null;
            }
            return res;
        }

        public void cancelCellEditing()
        {
            if (delegate != null) {
                delegate.cancelCellEditing();
            }
            if (editorComponent != null) {
                editorComponent=null;
                if (wrapperContainer!=null) {
                    wrapperContainer.remove(editorComponent);
                }
            }
        }

        public void addCellEditorListener(CellEditorListener l)
        {
            // Recorded even without a delegate, so that setEditor can attach the listener once a
            // delegate exists.
            listeners.add(l);
            if (delegate != null) {
                delegate.addCellEditorListener(l);
            }
        }

        public void removeCellEditorListener(CellEditorListener l)
        {
            listeners.remove(l);
            if (delegate != null) {
                delegate.removeCellEditorListener(l);
            }
        }

        // TableCellEditor implementation

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column)
        {
            // Without a delegate the table gets no editor component.
            if (delegate == null) {
                return null;
            }
            JTree tree            = getTree();
            TreeModel treeModel   = tree.getModel();
            TreePath path         = tree.getPathForRow(row);
            boolean expand;
            boolean leaf;

            // The expanded and leaf states of the row are computed from the tree, so the delegate
            // can draw the node as it appears in the tree.
            expand = tree.isExpanded(path);
            leaf = treeModel != null && path != null &&
                treeModel.isLeaf(path.getLastPathComponent());
            editorComponent =
                delegate.getTreeCellEditorComponent(tree,
                                                    value,
                                                    isSelected,
                                                    expand, leaf, row);
            // Uses the table's font, so the editor matches the rendered cells.
            editorComponent.setFont(table.getFont());

            if (wrapperContainer == null) {
                return editorComponent;
            } else {
                wrapperContainer.add(editorComponent);
                return wrapperContainer;
            }
        }
    }

    // --------------------------------------------------------------------------
    /**
     * <code>TreeTableCellRenderer</code> is a tree that acts as the
     * <code>TableCellRenderer</code> of this column.
     */
    class TreeTableCellRenderer
        extends IlvJTree
        implements TableCellRenderer
    {
        /**
         * Table row last requested by getTableCellRendererComponent; paint uses it to shift that
         * row to the top of the cell.
         */
        private int          rowOffset;
        /**
         * Whether the last rendered cell had focus; paint draws the focus border only then.
         */
        private boolean      hasFocusCell;
        private Border       focusBorder;
        private Color        focusForeground;
        private Color        focusBackground;
        /**
         * Bounds of the focused cell, updated only when a focused cell is rendered and used for
         * the size of the focus border.
         */
        private Rectangle    cellRect;
        /**
         * updateUI returns early while this is false, so that calls arriving before the
         * constructor body runs skip the look-and-feel lookups; the constructor then calls
         * updateUI once itself.
         */
        private boolean      initialized = false;

        TreeTableCellRenderer() {
            // Client properties read by the tree UI: no row separators and angled connecting
            // lines.
            putClientProperty("IlvJTree.rowSeparators", Boolean.FALSE);
            putClientProperty("JTree.lineStyle", "Angled");
            initialized = true;
            updateUI();
        }
    
        /**
         * Notification from the <code>UIManager</code> that the L&F has changed.
         * Replaces the current UI object with the latest version from the
         * <code>UIManager</code>.
         * @see JComponent#updateUI
         */
        public void updateUI()
        {
            if (!initialized) {
                return;
            }
            super.updateUI();
            // Focus colors and border are read again after each look-and-feel change, so the
            // focused cell follows the current theme.
            focusBorder =
                UIManager.getBorder("Table.focusCellHighlightBorder");
            focusForeground =
                UIManager.getColor("Table.focusCellForeground");
            focusBackground =
                UIManager.getColor("Table.focusCellBackground");
        }
    
        /**
         * Stretches the tree to the full height of the table.
         */
        public void setBounds(int x, int y, int width, int height)
        {
            // The tree is given the table's full height, so every row is laid out; paint then
            // shows only the row of the cell being drawn.
            JComponent table = IlvTreeColumn.this.getTable();
            if (table == null || width <= 0) {
                super.setBounds(x, y, width, height);
            } else {
                super.setBounds(x, 0, width, table.getHeight());
            }
        }

        public void rowUpdated(IlvHierarchyNode row) {
            super.rowUpdated(row);
            // Besides updating the tree, repaints this column's cell for the row.
            IlvTreeColumn.this.cellUpdated(row);
        }

        public void paint(Graphics g)
        {
            // Vertical shift that brings the current row to y = 0. For example, row 3 with a row
            // height of 19 gives yd = -57.
            int yd = -rowOffset * getRowHeight();
            Shape clip = g.getClip();
            Graphics2D g2 = (Graphics2D)g;
            AffineTransform old = g2.getTransform();
            AffineTransform nt = g2.getTransform();
            nt.concatenate(new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, yd));
            // Rounds the translation down to whole pixels, so the tree's lines do not fall between
            // pixels.
            nt.setTransform(nt.getScaleX(),
                            nt.getShearY(),
                            nt.getShearX(),
                            nt.getScaleY(),
                            Math.floor(nt.getTranslateX()),
                            Math.floor(nt.getTranslateY()));
            g2.setTransform(nt);
            // Clips to one row in the shifted space, starting at -yd, so that only the current row
            // is painted; with yd = -57 the clip starts at y = 57.
            g2.clipRect(0, -yd, getWidth()-1, getRowHeight()-1);
            // When the clip still covers a full row, it is narrowed by one more pixel on each side
            // so the cell's grid lines are not painted over.
            if (g2.getClipBounds().height >= getRowHeight()) {
                g2.clipRect(0, -yd, getWidth()-2, getRowHeight()-2);
            }
            super.paint(g);
            // Restores the transform and the clip, so the focus border is drawn in the cell's own
            // coordinates.
            g2.setTransform(old);
            g.setClip(clip);
            if (hasFocusCell) {
                focusBorder.paintBorder
                    (IlvTreeColumn.this.getTable(), g, 0, 0, cellRect.width, cellRect.height);
            }
        }
    
        /**
         * Our renderer overwrites <code>getTableCellRendererComponent</code> to
         * return itself.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column)
        {
            Color fg;
            Color bg;

            // Focus colors apply only to focused cells that are editable; otherwise selection
            // colors or plain table colors are used.
            if (hasFocus && table.isCellEditable(row, column))
            {
                fg = focusForeground;
                bg = focusBackground;
            }
            else if (isSelected)
            {
                fg = table.getSelectionForeground();
                bg = table.getSelectionBackground();
            }
            else
            {
                fg = table.getForeground();
                bg = table.getBackground();
            }

            setBackground(bg);
            setFont(table.getFont());

            TreeCellRenderer renderer = getCellRenderer();
            // A DefaultTreeCellRenderer takes the colors as its non-selection colors, while any
            // other JComponent renderer gets them as its foreground and background.
            if (renderer instanceof DefaultTreeCellRenderer)
            {
                DefaultTreeCellRenderer tcr = (DefaultTreeCellRenderer) renderer;
                tcr.setTextNonSelectionColor(fg);
                tcr.setBackgroundNonSelectionColor(bg);
                tcr.setFont(table.getFont());
            } else if (renderer instanceof JComponent) {
                JComponent jc = (JComponent)renderer;
                jc.setForeground(fg);
                jc.setBackground(bg);
                jc.setFont(table.getFont());
            }

            if (hasFocus)
            {
                cellRect = table.getCellRect(row, column, false);
            }
            hasFocusCell = hasFocus;

            // The same tree is returned for every row; the recorded row tells paint which slice to
            // show.
            rowOffset = row;
            return this;
        }
    }

    /**
     * Receives the configuration's vertical events, forwards each one to the tree, and then
     * repaints the column cells whose expand handle may have changed.
     */
    private class ExpandableAdapter
        implements IlvVerticalExpandable
    {
        public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration configuration)
        {
            getTree().setExpandableGanttConfigurationImpl(configuration);
            // A new configuration may bring a different row height.
            updateRowHeight();
        }

        public void ganttModelChanged(GanttModelChangedEvent e)
        {
            getTree().ganttModelChanged(e);
        }

        public void rowsInserted(RowsInsertedEvent event)
        {
            getTree().rowsInserted(event);
            final IlvHierarchyNode parent = event.getParent();
            if (parent == null) {
                return;
            }
            IlvGanttModel gm = event.getGanttModel();
            // The inserted children make up all of the parent's children, meaning the parent had
            // none before this insertion.
            if (event.getChildren().length == gm.getChildCount(parent)) {
                if (ganttConfiguration.isRowVisible(parent)) {
                    // A visible row count of zero means none of the new rows are shown, so only
                    // the parent's cell has to change to show a handle. The refresh is posted to
                    // run after the current event has been processed.
                    if (event.getVisibleRowCount() == 0) {
                        // the parent just got its first children: refresh
                        // its cell so that the expand handle shows up
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    IlvTreeColumn.this.cellUpdated(parent);
                                }
                            });
                    }
                }
            }
        }

        public void rowsRemoved(RowsRemovedEvent event)
        {
            getTree().rowsRemoved(event);
            final IlvHierarchyNode parent = event.getParent();
            if (parent == null) {
                return;
            }
            IlvGanttModel gm = event.getGanttModel();
            // The removal took the parent's last children, so its expand handle must go away.
            if (!IlvGanttModelUtil.hasChildren(gm, parent)) {
                IlvGanttConfiguration cfg = ganttConfiguration;
                if (cfg.isRowVisible(parent)) {
                    int[] rows = event.getChildRows();
                    // repaint only if none of the removed children was shown
                    boolean doRepaint = true;
                    // Any row index of zero or more means a removed child was on screen, which
                    // already causes a repaint; only when all indices are negative is the parent's
                    // cell refreshed.
                    for (int i = 0; i < rows.length && doRepaint; i++) {
                        if (rows[i] >= 0) {
                            doRepaint = false;
                        }
                    }
                    if (doRepaint) {
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    IlvTreeColumn.this.cellUpdated(parent);
                                }
                            });
                    }
                }
            }
        }
                
        public void rowMoved(RowMovedEvent event)
        {
            getTree().rowMoved(event);
            IlvGanttModel gm = event.getGanttModel();
            IlvHierarchyNode oldParent = event.getOldParent();
            IlvHierarchyNode newParent = event.getNewParent();
            // A set, so that a node is refreshed once even when, for example, the old and new
            // parents are the same node.
            HashSet parents = new HashSet();
            parents.add(oldParent);
            parents.add(newParent);
                    
            int oldIndex = event.getOldIndex();
            // Adds the sibling just before the old and new positions, whose tree connecting lines
            // depend on what follows them.
            if (oldIndex > 0) {
                parents.add(gm.getChild(oldParent, oldIndex-1));
            }
            int newIndex = event.getNewIndex();
            if (newIndex > 0) {
                parents.add(gm.getChild(newParent, newIndex-1));
            }
                    
            Iterator it = parents.iterator();
            while (it.hasNext()) {
                IlvHierarchyNode parent = (IlvHierarchyNode)it.next();
                cellUpdated(parent);
            }
        }

        public void rowExpanded(RowExpandedEvent e)
        {
            getTree().rowExpanded(e);
        }

        public void rowCollapsed(RowCollapsedEvent e)
        {
            getTree().rowCollapsed(e);
        }

        public void rowHeightChanged(RowHeightChangedEvent event)
        {
            // The tree's row height follows the configuration's row height.
            updateRowHeight();
        }
    }
}
