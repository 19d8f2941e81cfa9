package ilog.views.gantt.swing;

import javax.swing.CellEditor;

/**
 * A cell editor that wraps another one.
 */
public interface IlvWrappedEditor {

    /**
     * Returns the wrapped editor.
     */
    public CellEditor getRealEditor();
}
