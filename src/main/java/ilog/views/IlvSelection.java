/*
 * A graphic tied to one selected object; it takes that object's bounding box, so it covers the
 * same area as the object.
 */
package ilog.views;

/**
 * A graphic drawn over a selected object. The manager holds one for each selected object.
 */
public abstract class IlvSelection extends IlvGraphic {

    /**
     * A selection never changes its object.
     */
    private final IlvGraphic object;

    public IlvSelection(IlvGraphic obj) {
        object = obj;
    }

    /**
     * Returns the selected object.
     */
    public IlvGraphic getObject() {
        return object;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return object.boundingBox(t);
    }

    /**
     * A selection is made by its object, so it is not copied.
     */
    @Override
    public IlvGraphic copy() {
        return null;
    }

    /**
     * A selection follows its object and has no shape of its own.
     */
    @Override
    public void applyTransform(IlvTransformer t) {
    }
}
