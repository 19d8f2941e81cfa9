package ilog.views.maps.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * The property editor of the needle styles of the compass bean: it shows the
 * <code>NEEDLE_STYLE_*</code> values by name.
 */
public class CompassNeedleStyleEditor extends PropertyEditorSupport {
    // indexed by the style value
    private static final String[] TAGS = {"Simple", "Compass", "Cross", "Compass Rose"};
    private static final String[] NAMES = {"NEEDLE_STYLE_SIMPLE", "NEEDLE_STYLE_COMPASS",
                                           "NEEDLE_STYLE_CROSS", "NEEDLE_STYLE_COMPASS_ROSE"};

    public String[] getTags() {
        return (String[]) TAGS.clone();
    }

    public String getAsText() {
        Object value = getValue();
        if (value instanceof Integer) {
            int i = ((Integer) value).intValue();
            if (i >= 0 && i < TAGS.length)
                return TAGS[i];
        }
        return String.valueOf(value);
    }

    public void setAsText(String text) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(text)) {
                setValue(Integer.valueOf(i));
                return;
            }
        }
        throw new IllegalArgumentException("Unknown needle style " + text);
    }

    public String getJavaInitializationString() {
        Object value = getValue();
        if (value instanceof Integer) {
            int i = ((Integer) value).intValue();
            if (i >= 0 && i < NAMES.length)
                return "ilog.views.maps.beans.IlvCompass." + NAMES[i];
        }
        return String.valueOf(value);
    }
}
