/*
 * Edits table cells in a plain text field through Swing's default cell editor.
 */
package ilog.views.gantt.swing;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A table cell editor on a text field; its value is the text.
 */
public class IlvTextFieldTableEditor extends DefaultCellEditor {

    public IlvTextFieldTableEditor() {
        super(new JTextField());
    }
}
