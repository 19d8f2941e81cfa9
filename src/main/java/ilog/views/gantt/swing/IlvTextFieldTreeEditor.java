/*
 * Serves as a tree cell editor that is itself the text field. When the tree asks for the editor
 * component, a subclass first fills the field for the node, and then the field itself is returned.
 * Editing ends on Enter or when the tree calls stop or cancel. Each of these notifies the cell
 * editor listeners, which are kept in the component's own inherited listener list.
 */
package ilog.views.gantt.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

/**
 * A tree cell editor that is a text field; its value is the text. Subclasses fill the field in
 * {@link #initField}. Enter stops the editing.
 */
public abstract class IlvTextFieldTreeEditor extends JTextField implements TreeCellEditor {

    public IlvTextFieldTreeEditor() {
        // Pressing Enter in a text field fires an action event, and this listener turns that event
        // into a commit of the edit.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    /**
     * Fills the field for the node about to be edited.
     */
    protected abstract void initField(JTree tree, Object node, boolean selected, boolean expanded,
                                      boolean leaf, int row);

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
                                                boolean expanded, boolean leaf, int row) {
        initField(tree, value, isSelected, expanded, leaf, row);
        // The same component instance is returned for every node, so only one node is edited at a
        // time, and initField must set all the text, or the previous node's text remains.
        return this;
    }

    public Object getCellEditorValue() {
        return getText();
    }

    /**
     * Any event is accepted as a start of editing, including a single mouse click.
     */
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Stopping is never refused. Listeners are told in reverse order of registration, and true is
     * always returned, so the committed value is whatever text the field holds at that moment.
     */
    public boolean stopCellEditing() {
        ChangeEvent e = new ChangeEvent(this);
        CellEditorListener[] l = listenerList.getListeners(CellEditorListener.class);
        for (int i = l.length - 1; i >= 0; i--)
            l[i].editingStopped(e);
        return true;
    }

    public void cancelCellEditing() {
        ChangeEvent e = new ChangeEvent(this);
        CellEditorListener[] l = listenerList.getListeners(CellEditorListener.class);
        for (int i = l.length - 1; i >= 0; i--)
            l[i].editingCanceled(e);
    }

    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }
}
