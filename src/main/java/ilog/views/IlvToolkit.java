/*
 * Holds the default label font; the private constructor prevents instances.
 */
package ilog.views;

import java.awt.Font;

/**
 * Shared defaults.
 */
public final class IlvToolkit
{
    /**
     * The font of labels that set none.
     */
    public static Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

    private IlvToolkit()
    {
    }
}
