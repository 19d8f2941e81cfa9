/*
 * Converts float arrays to and from text: getAsText joins the values with commas, and setAsText
 * splits on any run of commas and whitespace and parses each piece with Float.parseFloat.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for float arrays, written as their values separated by commas or spaces,
 * such as "4,2.5,4".
 */
public class IlvFloatArrayPropertyEditor extends PropertyEditorSupport
{
    public String getAsText()
    {
        float[] values = (float[]) getValue();
        if (values == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(values[i]);
        }
        return text.toString();
    }

    /**
     * @throws NumberFormatException if a value is not a number.
     */
    public void setAsText(String text) throws IllegalArgumentException
    {
        String trimmed = text.trim();
        // Blank text gives an empty array rather than one empty piece that Float.parseFloat would
        // reject, and trimming first keeps a leading separator from producing an empty first
        // piece, so " 4, 2.5 " gives {4, 2.5}.
        String[] parts = trimmed.length() == 0 ? new String[0] : trimmed.split("[,\\s]+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        setValue(values);
    }
}
