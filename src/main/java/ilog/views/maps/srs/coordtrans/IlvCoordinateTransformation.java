/*
 * Transforms coordinates between two coordinate systems. Construction decides once whether the
 * transformation is the identity and rejects unsupported systems. transform copies the source into
 * the destination and then changes the destination in place through three steps: toRadians on the
 * source system, a datum shift when needed, and fromRadians on the target system. fromRadians
 * undoes the steps of toRadians in reverse order, so both must stay in step.
 */
package ilog.views.maps.srs.coordtrans;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalDatumConverter;
import ilog.views.maps.projection.IlvMolodenskyConverter;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

/**
 * Transforms coordinates from a source coordinate system to a target one: the
 * source coordinates are brought to longitude and latitude in radians
 * (through the units, the prime meridian and the inverse projection), shifted
 * between the datums with the Molodensky formulas when the datums differ,
 * then expressed in the target system (forward projection and units).
 * Without a source or a target system, the transformation is the identity.
 */
public class IlvCoordinateTransformation {
    /**
     * One converter is shared by all instances and is used only when the two datums are not
     * equivalent.
     */
    private static final IlvHorizontalDatumConverter CONVERTER = new IlvMolodenskyConverter();

    private IlvCoordinateSystem sourceCS;
    private IlvCoordinateSystem targetCS;
    private boolean identity;

    private IlvCoordinateTransformation(IlvCoordinateSystem sourceCS, IlvCoordinateSystem targetCS) {
        this.sourceCS = sourceCS;
        this.targetCS = targetCS;
        // A null system on either side, or two equal systems, makes every transform a plain copy.
        identity = sourceCS == null || targetCS == null || sourceCS.equals(targetCS);
        // Checks run only when the transformation is not the identity, so equal systems of any
        // kind are accepted.
        if (!identity) {
            check(sourceCS);
            check(targetCS);
        }
    }

    private static void check(IlvCoordinateSystem cs) {
        // Only geographic and projected systems have the datum and meridian that transform relies
        // on, so anything else is rejected at construction.
        if (!(cs instanceof IlvGeographicCoordinateSystem) && !(cs instanceof IlvProjectedCoordinateSystem))
            throw new IllegalArgumentException("Unsupported coordinate system " + cs);
    }

    /**
     * Creates a transformation.
     * @param sourceCS The source system, or null.
     * @param targetCS The target system, or null.
     * @return The transformation; the identity when a system is null or both
     * are equal.
     * @exception IllegalArgumentException if a system is neither geographic
     * nor projected.
     */
    public static IlvCoordinateTransformation CreateTransformation(IlvCoordinateSystem sourceCS,
                                                                   IlvCoordinateSystem targetCS) {
        return new IlvCoordinateTransformation(sourceCS, targetCS);
    }

    /** Returns the source coordinate system. */
    public IlvCoordinateSystem getSourceCS() {
        return sourceCS;
    }

    /** Returns the target coordinate system. */
    public IlvCoordinateSystem getTargetCS() {
        return targetCS;
    }

    /**
     * Returns the transformation from the target system to the source one.
     */
    public IlvCoordinateTransformation getInverse() {
        // Builds a new instance with the systems swapped, which reruns the identity test and the
        // checks.
        return new IlvCoordinateTransformation(targetCS, sourceCS);
    }

    /**
     * Transforms a coordinate.
     * @param src The coordinate in the source system.
     * @param dst The result in the target system; it may be src.
     * @exception IlvCoordinateTransformationException if a projection fails.
     */
    public void transform(IlvCoordinate src, IlvCoordinate dst)
        throws IlvCoordinateTransformationException {
        // Copying first lets dst be the same object as src, and makes the identity case a plain
        // copy, z included.
        dst.x = src.x;
        dst.y = src.y;
        dst.z = src.z;
        if (identity)
            return;
        try {
            // toRadians works in place on dst and returns the geographic system that owns the
            // source datum.
            IlvGeographicCoordinateSystem sgcs = toRadians(sourceCS, dst);
            IlvGeographicCoordinateSystem tgcs = geographic(targetCS);
            IlvHorizontalDatum sd = sgcs.getDatum(), td = tgcs.getDatum();
            // The datum shift is skipped when either datum is null or the two are equivalent. Only
            // x and y reach this point in radians.
            if (sd != null && td != null && !sd.equivalent(td))
                CONVERTER.convert(sd, td, dst);
            fromRadians(targetCS, dst);
        } catch (IlvProjectionException e) {
            throw new IlvCoordinateTransformationException(e.getMessage());
        }
    }

    private static IlvGeographicCoordinateSystem geographic(IlvCoordinateSystem cs) {
        if (cs instanceof IlvProjectedCoordinateSystem)
            return ((IlvProjectedCoordinateSystem) cs).getGeographicCoordinateSystem();
        // For a non-projected system this cast assumes geographic, which the constructor checks
        // guarantee.
        return (IlvGeographicCoordinateSystem) cs;
    }

    private static double meridian(IlvGeographicCoordinateSystem gcs) {
        // A system without a prime meridian is treated as having a longitude of 0.
        if (gcs.getPrimeMeridian() == null)
            return 0;
        // Converts the meridian longitude from its own unit to the kernel unit so that it can be
        // added to x.
        return gcs.getPrimeMeridian().getUnit().toKernel(gcs.getPrimeMeridian().getLongitude());
    }

    /**
     * Brings a coordinate of cs to radians from Greenwich; returns the
     * geographic system of cs.
     */
    private static IlvGeographicCoordinateSystem toRadians(IlvCoordinateSystem cs, IlvCoordinate c)
        throws IlvProjectionException {
        if (cs instanceof IlvProjectedCoordinateSystem) {
            IlvProjectedCoordinateSystem pcs = (IlvProjectedCoordinateSystem) cs;
            IlvProjection p = pcs.getProjection();
            IlvLinearUnit u = pcs.getLinearUnit();
            // Converts the system's linear unit to the projection's unit through meters before the
            // inverse projection. For example, a unit of 0.3048 m with a projection in meters
            // turns x = 1000 into 304.8.
            c.x = p.getUnit().fromMeters(u.toMeters(c.x));
            c.y = p.getUnit().fromMeters(u.toMeters(c.y));
            p.inverse(c);
        } else {
            c.x = cs.getUnit(0).toKernel(c.x);
            c.y = cs.getUnit(1).toKernel(c.y);
        }
        IlvGeographicCoordinateSystem gcs = geographic(cs);
        // Adding the meridian after the inverse projection makes the longitude relative to
        // Greenwich. For example, 0.1 rad against a 0.04 rad meridian becomes 0.14.
        c.x += meridian(gcs);
        return gcs;
    }

    /**
     * Expresses a coordinate in radians from Greenwich in cs.
     */
    private static void fromRadians(IlvCoordinateSystem cs, IlvCoordinate c)
        throws IlvProjectionException {
        // Subtracting the target meridian first gives the forward projection a longitude relative
        // to the target's own meridian, undoing the addition in toRadians.
        c.x -= meridian(geographic(cs));
        if (cs instanceof IlvProjectedCoordinateSystem) {
            IlvProjectedCoordinateSystem pcs = (IlvProjectedCoordinateSystem) cs;
            IlvProjection p = pcs.getProjection();
            IlvLinearUnit u = pcs.getLinearUnit();
            p.forward(c);
            // Projection output is converted to the system's linear unit through meters, the
            // reverse of the conversion in toRadians.
            c.x = u.fromMeters(p.getUnit().toMeters(c.x));
            c.y = u.fromMeters(p.getUnit().toMeters(c.y));
        } else {
            c.x = cs.getUnit(0).fromKernel(c.x);
            c.y = cs.getUnit(1).fromKernel(c.y);
        }
    }
}
