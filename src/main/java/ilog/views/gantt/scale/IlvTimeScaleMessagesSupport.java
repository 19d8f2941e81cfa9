/*
 * Loads the timescale resource bundle once, for the default locale, when the class initializes.
 * getString returns the text for a key, or null whenever the lookup throws, for example on a
 * missing key.
 */
package ilog.views.gantt.scale;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * @see IlvTimeScale
 * @hidden
 */
class IlvTimeScaleMessagesSupport {
    private static ResourceBundle bundle;
    static {
        bundle = ResourceBundle.getBundle("ilog.views.gantt.scale.resources.timescale",
                                          Locale.getDefault());
    }
    
    public static String getString(String key) {
        String retval = null;
        try {
            retval = bundle.getString(key);
        } catch (Exception e) {
        }
        return retval;
    }
}
