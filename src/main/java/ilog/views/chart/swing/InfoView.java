/*
 * Keeps one JToolTip that is moved between components and shown inside a Popup. setComponent must
 * come before showTip, because showTip converts its position using that component. Switching to
 * another component hides a visible tip, and each showTip replaces the previous popup.
 */
package ilog.views.chart.swing;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * The tooltip shown while a slider is dragged. There is one for the application.
 */
class InfoView {
    private static InfoView instance;

    private JToolTip tip = new JToolTip();
    private JComponent component;
    private Popup popup;

    /**
     * Creates the single instance on first use; the method is synchronized so two threads cannot
     * each create one.
     */
    static synchronized InfoView GetInstance() {
        if (instance == null) {
            instance = new InfoView();
        }
        return instance;
    }

    JComponent getComponent() {
        return component;
    }

    /**
     * Sets the component the tip is shown for.
     */
    void setComponent(JComponent component) {
        // Passing the same component again does nothing, and a tip already shown stays up.
        if (this.component != component) {
            hideTip();
            this.component = component;
            tip.setComponent(component);
        }
    }

    void setText(String text) {
        tip.setTipText(text);
    }

    Dimension getSize() {
        return tip.getPreferredSize();
    }

    /**
     * Shows the tip at (x, y) in the coordinates of the component.
     */
    void showTip(int x, int y) {
        // The old popup is hidden first, because a Popup's position is fixed when it is obtained.
        hideTip();
        Point p = new Point(x, y);
        // PopupFactory takes screen coordinates, so (x, y) is converted from the component's space
        // to the screen.
        SwingUtilities.convertPointToScreen(p, component);
        popup = PopupFactory.getSharedInstance().getPopup(component, tip, p.x, p.y);
        popup.show();
    }

    void hideTip() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }
}
