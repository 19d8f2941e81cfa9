/*
 * Wraps a manager view in a Swing panel whose BorderLayout lets the view take all the panel's
 * space.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel that holds a manager view in its center.
 */
public class IlvJManagerViewPanel extends JPanel {

    public IlvJManagerViewPanel(IlvManagerView view) {
        super(new BorderLayout());
        add(view, BorderLayout.CENTER);
    }
}
