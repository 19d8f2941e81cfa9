/*
 * Gives off-screen Swing components a parent to be laid out and painted in. When a display exists
 * this is a real window that is never shown; when the environment is headless it is a panel.
 */
package ilog.views.util.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Creates the hidden top-level containers that components are laid out and painted in when they
 * are never shown, as on a server.
 */
public class IlvJHiddenPrintWindowFactory
{
    private IlvJHiddenPrintWindowFactory()
    {
    }

    /**
     * Returns a new window that is never displayed but has a native peer, so that the components
     * added to it are displayable. In a headless environment, where no window can be created, a
     * plain container with the same layout is returned.
     */
    public static Container createHiddenPrintWindow()
    {
        if (GraphicsEnvironment.isHeadless()) {
            return new JPanel(new BorderLayout());
        }
        JWindow window = new JWindow();
        // addNotify creates the native peer without showing the window, which makes the children
        // added to it displayable; setVisible is never called.
        window.addNotify();
        return window;
    }
}
