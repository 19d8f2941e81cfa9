/*
 * Reads printing-dialog strings by key from one resource bundle loaded for the default locale; a
 * mnemonic is the first character of the key's ".mnemo" entry.
 */
package ilog.views.gantt.print;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gathers messages needed by the printing dialogs.
 */
class IlvGanttMessagesSupport {

    // Messages.
    private static ResourceBundle messages =
        ResourceBundle.getBundle("ilog.views.gantt.print.resources.messages",
                                 Locale.getDefault());

    public static String getMessage(String id) {
        return messages.getString(id);
    }

    public static char getMnemonic(String id) {
        return getMessage(id + ".mnemo").charAt(0);
    }

}
