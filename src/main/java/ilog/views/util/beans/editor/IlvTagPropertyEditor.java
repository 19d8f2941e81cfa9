/*
 * Holds parallel arrays of names and int values and converts between them. getAsText looks the
 * current value up by position, and setAsText matches a name ignoring case, then falls back to a
 * decimal integer. Subclasses only supply the arrays and a word for error messages.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * The base of the property editors of int values that have names: they
 * show the values by name and also read them as numbers.
 */
public abstract class IlvTagPropertyEditor extends PropertyEditorSupport
{
    private final String[] tags;
    private final int[] values;
    private final String kind;

    /**
     * @param tags the names of the values, in the order of <code>values</code>.
     * @param kind what the values are, for the message of an unknown name.
     */
    protected IlvTagPropertyEditor(String[] tags, int[] values, String kind)
    {
        this.tags = tags;
        this.values = values;
        this.kind = kind;
    }

    public String[] getTags()
    {
        // A copy is returned, so a caller cannot change the names used for matching.
        return tags.clone();
    }

    public String getAsText()
    {
        Object value = getValue();
        for (int i = 0; i < values.length; i++) {
            // Boxing each entry compares by value with the held Integer; a value outside the table
            // is shown as its plain number, and a null value as "null".
            if (Integer.valueOf(values[i]).equals(value)) {
                return tags[i];
            }
        }
        return String.valueOf(value);
    }

    public void setAsText(String text) throws IllegalArgumentException
    {
        String s = text.trim();
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equalsIgnoreCase(s)) {
                setValue(Integer.valueOf(values[i]));
                return;
            }
        }
        try {
            // Any integer is accepted, even one missing from values, so a number outside the table
            // is kept as it is.
            setValue(Integer.valueOf(s));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown " + kind + " " + text);
        }
    }
}
