package ilog.views.maps;

import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The representation of a feature inside the JViews Maps library.
 * <p>
 * This class defines :
 * <ul>
 * <li>A geometry : {@link ilog.views.maps.IlvMapGeometry IlvMapGeometry}
 * <li>The definition of the attributes of the feature :
 * {@link ilog.views.maps.IlvAttributeInfoProperty IlvAttributeInfoProperty}
 * <li>The values of the attributes of the feature :
 * {@link ilog.views.maps.IlvFeatureAttributeProperty
 * IlvFeatureAttributeProperty}
 * <li>A coordinate system or a projection used to interpret the coordinates of
 * the feature (this optional attributes are used by transformers).
 * <li>An id. This id is used to refer to a feature independently of its type.
 * </ul>
 */
public class IlvMapFeature {
    /**
     * Every field starts as null. The projection and the coordinate system are kept in step by
     * their setters.
     */
    private IlvMapGeometry geometry = null;
    private IlvAttributeInfoProperty attributeInfo = null;
    private IlvFeatureAttributeProperty attributes = null;
    private IlvProjection projection = null;
    private IlvCoordinateSystem coordinateSystem = null;
    private Object id = null;
    /**
     * Created on the first non-null setProperty and never released afterwards.
     */
    private Hashtable properties = null;

    /**
     * Sets the geometry of the feature.
     * 
     * @param geom The geometry of the feature.
     */
    public final void setGeometry(IlvMapGeometry geom) {
        geometry = geom;
    }

    /**
     * Returns the geometry of the feature.
     * 
     * @return The geometry of the feature.
     */
    public final IlvMapGeometry getGeometry() {
        return geometry;
    }

    /**
     * Sets the attribute information of the feature.
     * 
     * @param attr The definition of the attributes of the feature.
     */
    public final void setAttributeInfo(IlvAttributeInfoProperty attr) {
        attributeInfo = attr;
    }

    /**
     * Returns the attribute information of the feature.
     * 
     * @return The definition of the attributes of the feature.
     */
    public final IlvAttributeInfoProperty getAttributeInfo() {
        return attributeInfo;
    }

    /**
     * Sets the attributes of the feature.
     * 
     * @param attr The values of the attributes of the feature.
     */
    public final void setAttributes(IlvFeatureAttributeProperty attr) {
        attributes = attr;
    }

    /**
     * Returns the value of the attributes of the feature.
     * 
     * @return The values of the attributes of the feature.
     */
    public final IlvFeatureAttributeProperty getAttributes() {
        return attributes;
    }

    /**
     * Sets the projection used to interpret the coordinates of the feature.
     * This projection is used by coordinate transformers.
     * 
     * @param proj The projection used to interpret the coordinates of the
     *            feature.
     */
    public final void setProjection(IlvProjection proj) {
        // Also replaces the coordinate system with the one derived from proj. Whichever of the two
        // setters is called last decides both fields.
        projection = proj;
        coordinateSystem =
                IlvProjectionUtil.GetCoordinateSystemFromProjection(proj);
    }

    /**
     * Returns the projection used to interpret the coordinates of the feature.
     * 
     * @return The projection used to interpret the coordinates of the feature.
     */
    public final IlvProjection getProjection() {
        return projection;
    }

    /**
     * Sets the coordinate system used to interpret the coordinates of the
     * feature. This coordinate system is used by coordinate transformers.
     * 
     * @param sys The coordinate system used to interpret the coordinates of the
     *            feature.
     */
    public final void setCoordinateSystem(IlvCoordinateSystem sys) {
        coordinateSystem = sys;
        // Also replaces the projection with the one derived from sys.
        projection =
                IlvProjectionUtil.GetProjectionFromCoordinateSystem(sys);
    }

    /**
     * Returns the coordinate system used to interpret the coordinates of the
     * feature.
     * 
     * @return The coordinate system used to interpret the coordinates of the
     *         feature.
     */
    public final IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Sets the id of the feature.
     * 
     * @param identifier The id of the feature.
     */
    public final void setId(Object identifier) {
        id = identifier;
    }

    /**
     * Returns the id of the feature.
     * 
     * @return The id of the feature.
     */
    public final Object getId() {
        return id;
    }

    /**
     * Returns an enumeration of the property keys associated with this feature.
     * 
     * @return An enumeration of the property keys associated with this feature.
     * @see #setProperty(String, Object)
     * @see #getProperty(String)
     */
    public final Enumeration propertyKeys() {
        // Returns an empty enumeration, not null, when no property has ever been set.
        if (properties == null) {
            return new Hashtable().keys();
        }
        return properties.keys();
    }

    /**
     * Sets the feature property associated with the specified key. If one
     * already exists with the same key, it will be replaced.
     * <p>
     * If the value is null, the key is removed.
     * 
     * @param key The property key.
     * @param value The value associated with the key.
     * @return The previous value associated with the key <code>key</code>.
     * @see #getProperty(String)
     * @see #removeProperty(String)
     */
    public final Object setProperty(String key, Object value) {
        // A null value removes the key instead of storing it, since Hashtable rejects null values.
        // A null key throws NullPointerException from Hashtable.
        if (value != null) {
            if (properties == null) {
                properties = new Hashtable(5);
            }
            return properties.put(key, value);
        }
        return removeProperty(key);
    }

    /**
     * Removes the property associated with the specified key.
     * 
     * @param key The property key.
     * @return The previous value associated with the key <code>key</code>.
     * @see #setProperty(String, Object)
     * @see #getProperty(String)
     */
    public final Object removeProperty(String key) {
        // Returns null when no property has ever been set.
        return properties != null ? properties.remove(key) : null;
    }

    /**
     * Returns the value of the feature property associated with the specified
     * key.
     * 
     * @param key The property key.
     * @return The value of the feature property associated with the specified
     *         key.
     * @see #setProperty(String, Object)
     * @see #removeProperty(String)
     */
    public final Object getProperty(String key) {
        return properties != null ? properties.get(key) : null;
    }

    /**
     * Removes all the properties from this feature.
     */
    public final void removeAllProperties() {
        if (properties != null) {
            // The table is kept for reuse rather than dropped.
            properties.clear();
        }
    }
}
