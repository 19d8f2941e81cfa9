package ilog.views.swing;

import ilog.views.IlvManagerView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel that holds a manager view in its center.
 */
public class IlvJManagerViewPanel extends JPanel {

    private final IlvManagerView view;

    public IlvJManagerViewPanel(IlvManagerView view) {
        super(new BorderLayout());
        this.view = view;
        add(view, BorderLayout.CENTER);
    }

    public IlvManagerView getManagerView() {
        return view;
    }
}
