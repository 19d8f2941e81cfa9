package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;

/**
 * Creates the links that an <code>IlvMakeLinkInteractor</code> draws.
 */
public interface IlvLinkImageFactory
{
    /**
     * Returns the link from <code>from</code> to <code>to</code>, or
     * <code>null</code> to add none.
     *
     * @param knots the points of the link in manager coordinates, from the
     * origin to the destination.
     */
    IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] knots,
                              boolean oriented);
}
