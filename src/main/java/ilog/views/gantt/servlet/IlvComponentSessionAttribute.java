/*
 * Ties a Swing component's lifetime to HTTP session binding. Each bind raises a count and each
 * unbind lowers it; when the count reaches zero, the component is detached and its window disposed
 * on the event dispatch thread. A hidden window is created once, when the class loads, and every
 * instance shares it.
 */
package ilog.views.gantt.servlet;

import ilog.views.gantt.util.log.Log;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.swing.SwingUtilities;

/**
 * A session attribute for managing a Component in an HTTP session.
 */
public class IlvComponentSessionAttribute
    implements HttpSessionBindingListener
{
    private static final String logName = "ComponentSessionBinding";

    /**
     * Shared by all instances and repainted after each disposal.
     */
    private static Container hiddenWindow;

    static {
        hiddenWindow = IlvJHiddenPrintWindowFactory.createHiddenPrintWindow();
        hiddenWindow.setSize(10, 10);
    }

    private Component component;
    /**
     * Number of current session bindings; it never goes below zero.
     */
    private int bindCount;


    public IlvComponentSessionAttribute(Component component)
    {
        this.component = component;
        bindCount = 0;
    }


    /**
     * Returns the associated Component.
     */
    public Component getComponent()
    {
        return component;
    }

    
    protected void componentUnbound()
    {
        // Does nothing when the component has no window ancestor, so a component never placed in a
        // window is left untouched.
        Window window = SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            Container parent = component.getParent();
            parent.remove(component);
            window.dispose();
        }
    }


    public void valueBound(HttpSessionBindingEvent e)
    {
        ++bindCount;
        Log.apiPublic(logName, component, " bound to ", e.getSession().getId());
    }


    public void valueUnbound(HttpSessionBindingEvent e)
    {
        Log.apiPublic(logName, component, " unbound from ", e.getSession().getId());
        Log.apiPrivate(logName, "  session: " + bindCount);
        // Decrements, then clamps at zero, so an unbind with no matching bind leaves 0. With two
        // binds, one unbind gives 1 and returns early, which keeps the component alive.
        bindCount = Math.max(0, --bindCount);
        if (bindCount > 0)
            return;

        // Dispose the component later, in the event dispatch thread.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run()
                {
                    Log.apiPrivate(logName, "  disposing: ", component);
                    componentUnbound();
                    // After disposal, getComponent returns null.
                    component = null;
                    
                    hiddenWindow.repaint();
                }
            }
        );
    }
}
