package ilog.views;

/**
 * An operation applied to a graphic object, for example through
 * {@link IlvGraphicBag#applyToObject} or the region queries of {@link IlvManager}.
 */
public interface IlvApplyObject {

    /**
     * Applies the operation to <code>obj</code>.
     * @param obj the graphic object.
     * @param arg the argument given with the call.
     */
    void apply(IlvGraphic obj, Object arg);
}
