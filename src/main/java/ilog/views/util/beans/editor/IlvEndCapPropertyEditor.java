package ilog.views.util.beans.editor;

import java.awt.BasicStroke;
import java.beans.PropertyEditorSupport;

/**
 * A property editor for the end caps of <code>BasicStroke</code>, written
 * as "butt", "round" or "square".
 */
public class IlvEndCapPropertyEditor extends PropertyEditorSupport
{
    private static final String[] TAGS = {"butt", "round", "square"};
    private static final int[] VALUES = {BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND,
                                         BasicStroke.CAP_SQUARE};

    public String[] getTags()
    {
        return (String[]) TAGS.clone();
    }

    public String getAsText()
    {
        Object value = getValue();
        for (int i = 0; i < VALUES.length; i++) {
            if (Integer.valueOf(VALUES[i]).equals(value)) {
                return TAGS[i];
            }
        }
        return String.valueOf(value);
    }

    public void setAsText(String text) throws IllegalArgumentException
    {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equalsIgnoreCase(text.trim())) {
                setValue(Integer.valueOf(VALUES[i]));
                return;
            }
        }
        throw new IllegalArgumentException("Unknown end cap " + text);
    }
}
