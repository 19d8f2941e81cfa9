package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.projection.IlvBadProjectionParameter;
import ilog.views.maps.projection.IlvProjection;

import java.io.IOException;

/**
 * The property that is used to store the description of the projection used by
 * the feature rendering.
 * 
 * <p>
 * The name of the property is
 * {@link ilog.views.maps.IlvProjectionProperty#NAME
 * IlvProjectionProperty.NAME}.
 * 
 * <h3>I/O Format Information</h3> The binary format for an
 * IlvProjectionProperty object uses the following fields:
 * <ul>
 * <li>projection: (persistent object) The projection.
 * </ul>
 * When the projection field is not found, the projection descriptor is read
 * from the descr field.
 */

public class IlvProjectionProperty
        extends IlvNamedProperty {
    /**
     * The key under which a manager holds this property; GetProjection looks it up by this key.
     */
    public static final String NAME = "__IlvProjectionProperty";
    private String projectionDescriptor;
    private IlvProjection projection;

    /**
     * Constructs an IlvProjectionProperty with the projection descriptor.
     * 
     * @param projectionDescriptor The projection descriptor.
     */
    public IlvProjectionProperty(String projectionDescriptor) {
        // If the descriptor is rejected, the projection stays null and no exception is thrown.
        super(NAME);
        this.projectionDescriptor = projectionDescriptor;
        loadProjection();
    }

    /**
     * Constructs an IlvProjectionProperty with the projection.
     * 
     * @param proj The projection.
     */
    public IlvProjectionProperty(IlvProjection proj) {
        super(NAME);
        // proj must not be null, because its toString becomes the descriptor.
        this.projectionDescriptor = proj.toString();
        this.projection = proj;
    }

    /**
     * Copy constructor.
     * 
     * @see #copy
     * @param prop The original projection property used by this
     *            IlvProjectionProperty.
     */
    public IlvProjectionProperty(IlvProjectionProperty prop) {
        super(prop);
        // The copy gets its projection from the descriptor through GetProjection, not from prop,
        // and holds null if the descriptor is rejected.
        this.projectionDescriptor = prop.getProjectionDescriptor();
        loadProjection();
    }

    /**
     * Constructs a projection property with the data from the description.
     * 
     * @param in The input stream from which the object description is read.
     * @exception IlvReadFileException An exception occurred while reading the
     *                object.
     */
    public IlvProjectionProperty(IlvInputStream in)
            throws IlvReadFileException {
        super(in);
        // Streams that lack the projection field fall back to the descr field and rebuild the
        // projection from it.
        try {
            projection =
                    (IlvProjection) in.readPersistentObject("projection");
            projectionDescriptor = String.valueOf(projection);
        } catch (IlvFieldNotFoundException e) {
            projectionDescriptor = in.readString("descr");
            loadProjection();
        }
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        // Only the projection field is written; descr is only read, as the fallback.
        out.write("projection", projection);
    }

    @Override
    public IlvNamedProperty copy() {
        return new IlvProjectionProperty(this);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Returns the projection descriptor.
     * 
     * @return the projection descriptor.
     */
    public String getProjectionDescriptor() {
        return projectionDescriptor;
    }

    /**
     * Returns the projection.
     * 
     * @return the projection.
     */
    public IlvProjection getProjection() {
        return projection;
    }

    /**
     * A rejected descriptor gives a null projection instead of an exception.
     */
    private void loadProjection() {
        try {
            projection =
                    IlvProjection.GetProjection(projectionDescriptor);
        } catch (IlvBadProjectionParameter e) {
            projection = null;
        }
    }

    /**
     * Returns the projection associated with the manager.
     * 
     * @param mngr The manager.
     * @return The projection associated with the manager, or <code>null</code>
     *         if the manager is not georeferenced or if the projection
     *         associated with the manager is null.
     */
    public static IlvProjection GetProjection(IlvManager mngr) {
        // Returns null for a manager without this property. A property of another class stored
        // under NAME throws ClassCastException.
        IlvProjectionProperty prop =
                (IlvProjectionProperty) mngr.getNamedProperty(NAME);
        if (prop == null) {
            return null;
        }
        return prop.getProjection();
    }
}
