/*
 * Converts a String array to comma-separated text and back; parsing trims the text and the blanks
 * around each comma, and a null value gives null text.
 */
package ilog.views.maps.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for string arrays, written as their elements separated
 * by commas, such as "a.css,b.css".
 */
public class StringArrayEditor extends PropertyEditorSupport {
    public String getAsText() {
        String[] values = (String[]) getValue();
        return values == null ? null : String.join(",", values);
    }

    public void setAsText(String text) {
        String trimmed = text.trim();
        // Blank text gives an empty array, not one empty element; " a , b " gives {"a", "b"}.
        String[] values = trimmed.length() == 0 ? new String[0] : trimmed.split("\\s*,\\s*");
        setValue(values);
    }
}
