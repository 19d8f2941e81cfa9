/*
 * Attaches one mouse-motion listener to each registered view. On each move, the listener finds the
 * graphic object under the pointer and copies its tooltip text to the view. The class also builds
 * escaped multi-line HTML tooltips. Registration state lives in a static weak map from view to
 * listener, guarded by the class lock, so unregisterView can find the listener that registerView
 * added.
 */
package ilog.views.swing;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingConstants;

/**
 * Shows the tooltips of the graphic objects of registered views: the tooltip of a view follows
 * the object under the mouse.
 */
public class IlvToolTipManager {

    /**
     * Weak keys let a view that is never unregistered be collected along with its map entry.
     */
    private static final Map<IlvManagerView, MouseMotionAdapter> LISTENERS =
        new WeakHashMap<IlvManagerView, MouseMotionAdapter>();

    private IlvToolTipManager() {
    }

    /**
     * Starts showing the tooltips of the objects of <code>view</code>.
     */
    public static synchronized void registerView(final IlvManagerView view) {
        // Registering twice does nothing, so a view never gets two listeners.
        if (LISTENERS.containsKey(view)) {
            return;
        }
        MouseMotionAdapter listener = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // The view is taken from the event source. When no object is under the pointer,
                // the tooltip is cleared.
                IlvManagerView view = (IlvManagerView) e.getSource();
                IlvPoint p = new IlvPoint(e.getX(), e.getY());
                IlvGraphic g = view.getManager().getObject(p, view);
                view.setToolTipText(g == null ? null : g.getToolTipText(p, view.getTransformer()));
            }
        };
        LISTENERS.put(view, listener);
        view.addMouseMotionListener(listener);
    }

    /**
     * Stops showing the tooltips of the objects of <code>view</code>.
     */
    public static synchronized void unregisterView(IlvManagerView view) {
        MouseMotionAdapter listener = LISTENERS.remove(view);
        // Only a registered view is touched. Its tooltip is cleared so the last object's text does
        // not stay shown.
        if (listener != null) {
            view.removeMouseMotionListener(listener);
            view.setToolTipText(null);
        }
    }

    /**
     * Returns an HTML tooltip showing <code>lines</code> one under the other.
     * @param alignment <code>SwingConstants.LEFT</code>, <code>CENTER</code> or
     * <code>RIGHT</code>.
     */
    public static String createMultiLineToolTipText(String[] lines, int alignment) {
        // Any alignment other than CENTER or RIGHT gives left.
        String align = alignment == SwingConstants.CENTER ? "center"
            : alignment == SwingConstants.RIGHT ? "right" : "left";
        StringBuilder sb = new StringBuilder("<html><div align=\"").append(align).append("\">");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append("<br>");
            }
            String line = lines[i] == null ? "" : lines[i];
            // The ampersand is escaped first so the entities added for < and > are not escaped
            // again: "a<b" becomes "a&lt;b". A null line becomes an empty line.
            sb.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return sb.append("</div></html>").toString();
    }
}
