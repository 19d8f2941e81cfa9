/*
 * Static Swing helpers: one reports the default locale of new components, taken from JComponent,
 * and one gives a fixed answer on HTML tool tip support.
 */
package ilog.views.util.swing;

import java.util.Locale;

import javax.swing.JComponent;

/**
 * Swing helpers.
 */
public class IlvSwingUtil
{
    private IlvSwingUtil()
    {
    }

    /**
     * Returns the locale that new Swing components take.
     */
    public static Locale getDefaultLocale()
    {
        return JComponent.getDefaultLocale();
    }

    /**
     * Returns true: Swing tool tips render text that starts with &lt;html&gt; as HTML.
     */
    public static boolean isHTMLToolTipsSupported()
    {
        return true;
    }
}
