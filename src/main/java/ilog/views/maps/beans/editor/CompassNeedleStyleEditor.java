/*
 * Offers the four compass needle styles by display name with the values 0 to 3. It also turns the
 * current value into Java source text that names the matching constant.
 */
package ilog.views.maps.beans.editor;

import ilog.views.util.beans.editor.IlvTagPropertyEditor;

/**
 * The property editor of the needle styles of the compass bean: it shows the
 * <code>NEEDLE_STYLE_*</code> values by name.
 */
public class CompassNeedleStyleEditor extends IlvTagPropertyEditor {
    // indexed by the style value
    private static final String[] NAMES = {"NEEDLE_STYLE_SIMPLE", "NEEDLE_STYLE_COMPASS",
                                           "NEEDLE_STYLE_CROSS", "NEEDLE_STYLE_COMPASS_ROSE"};

    public CompassNeedleStyleEditor() {
        super(new String[] {"Simple", "Compass", "Cross", "Compass Rose"}, new int[] {0, 1, 2, 3},
              "needle style");
    }

    public String getJavaInitializationString() {
        Object value = getValue();
        if (value instanceof Integer) {
            int i = ((Integer) value).intValue();
            // The value indexes NAMES directly, so NAMES must stay in value order; for example, 2
            // gives "ilog.views.maps.beans.IlvCompass.NEEDLE_STYLE_CROSS".
            if (i >= 0 && i < NAMES.length)
                return "ilog.views.maps.beans.IlvCompass." + NAMES[i];
        }
        // Any other value falls back to its plain text, so 7 gives "7" and null gives "null".
        return String.valueOf(value);
    }
}
