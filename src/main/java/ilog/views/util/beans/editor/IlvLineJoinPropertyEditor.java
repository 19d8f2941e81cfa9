package ilog.views.util.beans.editor;

import java.awt.BasicStroke;
import java.beans.PropertyEditorSupport;

/**
 * A property editor for the line joins of <code>BasicStroke</code>, written
 * as "miter", "round" or "bevel".
 */
public class IlvLineJoinPropertyEditor extends PropertyEditorSupport
{
    private static final String[] TAGS = {"miter", "round", "bevel"};
    private static final int[] VALUES = {BasicStroke.JOIN_MITER, BasicStroke.JOIN_ROUND,
                                         BasicStroke.JOIN_BEVEL};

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
        throw new IllegalArgumentException("Unknown line join " + text);
    }
}
