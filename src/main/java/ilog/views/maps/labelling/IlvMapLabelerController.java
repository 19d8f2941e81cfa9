/*
 * Keeps a list of manager layers and a set of views to ignore, and places the anchored labels of
 * those layers for one view at a time. The constructor hands itself to a _IlvMapLabelerListener.
 * performLayout needs only the view's transformer: it measures each label in view coordinates and
 * works out the move that centres it on its anchor's reference point. It then maps that move back
 * to manager coordinates and applies it, and repaints the view once after all labels have moved.
 */
package ilog.views.maps.labelling;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;
import ilog.views.maps.graphic.IlvAnchoredLabel;
import ilog.views.maps.graphic.IlvMapLabel;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Lays out again the anchored labels of some layers of a manager each
 * time a view of the manager is resized or zoomed, a view is added, or
 * one of these layers is shown, hidden or removed. Each label is placed
 * with the center of its box, as seen in the view, on the reference point
 * of its anchor.
 */
public class IlvMapLabelerController
{
    private final IlvManager manager;
    private final Vector layers = new Vector();
    /**
     * Views are added and removed through setIgnoringView; performLayout itself does not consult
     * this set.
     */
    private final Set ignoredViews = new HashSet();

    /**
     * Creates a controller of the labels of <code>manager</code>, listening
     * to the manager and to its views.
     */
    public IlvMapLabelerController(IlvManager manager)
    {
        this.manager = manager;
        // The listener is given this controller; no field here keeps a reference to it.
        new _IlvMapLabelerListener(this);
    }

    public IlvManager getManager()
    {
        return manager;
    }

    /**
     * Adds a layer whose labels this controller lays out.
     */
    public void addManagerLayer(IlvManagerLayer layer)
    {
        // A layer is listed at most once.
        if (!layers.contains(layer))
            layers.addElement(layer);
    }

    public void removeManagerLayer(IlvManagerLayer layer)
    {
        layers.removeElement(layer);
    }

    public Enumeration getManagerLayers()
    {
        return layers.elements();
    }

    /**
     * Sets whether the events of <code>view</code> leave the labels as they
     * are.
     */
    public void setIgnoringView(IlvManagerView view, boolean ignore)
    {
        if (ignore)
            ignoredViews.add(view);
        else
            ignoredViews.remove(view);
    }

    public boolean isIgnoringView(IlvManagerView view)
    {
        return ignoredViews.contains(view);
    }

    /**
     * Places the anchored labels of the visible layers for the transformer
     * of <code>view</code>, and repaints the view.
     */
    public IlvLabelLayoutReport performLayout(IlvManagerView view)
    {
        IlvTransformer t = view.getTransformer();
        // The same transformer without its translation, used to map a displacement rather than a
        // position back to manager coordinates.
        IlvTransformer linear =
            new IlvTransformer(t.getx11(), t.getx12(), t.getx21(), t.getx22(), 0, 0);
        for (Enumeration e = layers.elements(); e.hasMoreElements();) {
            IlvManagerLayer layer = (IlvManagerLayer)e.nextElement();
            if (!layer.isVisible())
                continue;
            for (IlvGraphicEnumeration g = layer.getElements(); g.hasMoreElements();) {
                IlvGraphic graphic = g.nextElement();
                if (!(graphic instanceof IlvAnchoredLabel))
                    continue;
                IlvAnchoredLabel anchored = (IlvAnchoredLabel)graphic;
                IlvMapLabel label = anchored.getLabel();
                if (label == null)
                    continue;
                // The label's box as drawn in the view.
                IlvRect box = label.boundingBox(t);
                IlvPoint d = t.apply(anchored.getReferencePoint());
                // d becomes the move, in view coordinates, that brings the box centre onto the
                // transformed reference point.
                d.x -= box.x + box.width / 2;
                d.y -= box.y + box.height / 2;
                // Example: with a scale of 2 and a translation of (10, 10), reference point (5, 5)
                // maps to (20, 20). A box centred at (30, 26) gives d = (-10, -6), which the
                // inverse turns into (-5, -3) in manager coordinates.
                linear.inverse(d);
                IlvRect origin = label.boundingBox(null);
                // The untransformed box origin shifted by d. In the example, the label's centre in
                // manager coordinates moves from (10, 8) to (5, 5).
                anchored.moveLabel(new IlvPoint(origin.x + d.x, origin.y + d.y));
            }
        }
        view.repaint();
        // A new report; nothing from this layout is recorded in it.
        return new IlvLabelLayoutReport();
    }
}
