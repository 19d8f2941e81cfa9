/*
 * Extends the manager with a table that lists, for each end object, the links that touch it.
 * Adding a link through addObject files it under both of its ends, and removing it takes it out.
 * applyToObject uses the table to repaint a node's links before and after the node changes, since
 * a link's shape follows its ends.
 */
package ilog.views;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A manager of nodes and of the links between them. When a node changes through
 * {@link #applyToObject}, the links that meet it are redrawn with it.
 */
public class IlvGrapher extends IlvManager {

    /** The links of each node. */
    private final HashMap<IlvGraphic, ArrayList<IlvLinkImage>> links =
        new HashMap<IlvGraphic, ArrayList<IlvLinkImage>>();

    public IlvGrapher() {
    }

    public void addNode(IlvGraphic node, int layer, boolean redraw) {
        addObject(node, layer, redraw);
    }

    public void addLink(IlvLinkImage link, int layer, boolean redraw) {
        addObject(link, layer, redraw);
    }

    /**
     * Adds a link to the insertion layer.
     */
    public void addLink(IlvLinkImage link, boolean redraw) {
        addObject(link, redraw);
    }

    @Override
    public void addObject(IlvGraphic obj, int layer, boolean redraw) {
        super.addObject(obj, layer, redraw);
        if (obj instanceof IlvLinkImage) {
            IlvLinkImage link = (IlvLinkImage) obj;
            // Lists change only here and in removeObject, using the ends the link has at that
            // moment; a link from an object to itself is listed twice under it.
            linksOf(link.getFrom()).add(link);
            linksOf(link.getTo()).add(link);
        }
    }

    @Override
    public void removeObject(IlvGraphic obj, boolean redraw) {
        super.removeObject(obj, redraw);
        if (obj instanceof IlvLinkImage) {
            IlvLinkImage link = (IlvLinkImage) obj;
            linksOf(link.getFrom()).remove(link);
            linksOf(link.getTo()).remove(link);
        }
    }

    /**
     * Creates an empty list on first use, so add and remove never see null.
     */
    private ArrayList<IlvLinkImage> linksOf(IlvGraphic node) {
        ArrayList<IlvLinkImage> list = links.get(node);
        if (list == null) {
            list = new ArrayList<IlvLinkImage>(2);
            links.put(node, list);
        }
        return list;
    }

    @Override
    public void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw) {
        // Uses get rather than linksOf, so changing an object with no links creates no entry;
        // without redraw the table is not read at all.
        ArrayList<IlvLinkImage> nodeLinks = redraw ? links.get(obj) : null;
        if (nodeLinks != null) {
            for (IlvLinkImage link : nodeLinks) {
                reDrawObj(link);
            }
        }
        // Order: the old link areas first, then the node's own before-and-after repaint, then the
        // new link areas.
        super.applyToObject(obj, f, arg, redraw);
        if (nodeLinks != null) {
            for (IlvLinkImage link : nodeLinks) {
                reDrawObj(link);
            }
        }
    }
}
