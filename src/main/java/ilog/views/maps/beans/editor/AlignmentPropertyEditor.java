package ilog.views.maps.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * The property editor of the line alignment of map labels: it shows the values by name and
 * also reads them as numbers.
 */
public class AlignmentPropertyEditor extends PropertyEditorSupport {
    private static final String[] TAGS = {"Center", "Left", "Right"};
    private static final int[] VALUES = {0, 2, 4};

    public String[] getTags() {
        return (String[]) TAGS.clone();
    }

    public String getAsText() {
        Object value = getValue();
        for (int i = 0; i < VALUES.length; i++) {
            if (Integer.valueOf(VALUES[i]).equals(value))
                return TAGS[i];
        }
        return String.valueOf(value);
    }

    public void setAsText(String text) {
        String s = text.trim();
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equalsIgnoreCase(s)) {
                setValue(Integer.valueOf(VALUES[i]));
                return;
            }
        }
        try {
            setValue(Integer.valueOf(s));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown alignment " + text);
        }
    }
}
