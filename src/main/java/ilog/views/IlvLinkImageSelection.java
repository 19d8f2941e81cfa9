/*
 * Puts a link's selection handles on its link points, so the inherited drawing and box follow the
 * route.
 */
package ilog.views;

/**
 * The selection of a link: handles on the points of the link.
 */
public class IlvLinkImageSelection extends IlvHandlesSelection {

    public IlvLinkImageSelection(IlvLinkImage link) {
        super(link);
    }

    @Override
    public IlvPoint[] getHandles(IlvTransformer t) {
        return ((IlvLinkImage) getObject()).getLinkPoints(t);
    }
}
