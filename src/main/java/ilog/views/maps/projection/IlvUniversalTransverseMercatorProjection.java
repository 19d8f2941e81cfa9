package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines an Universal Transverse Mercator Projection.
 */
public class IlvUniversalTransverseMercatorProjection extends IlvTransverseMercatorProjection
{
    /**
     * Set only through setSouth, which also updates the false northing.
     */
    private boolean south = false;
    /**
     * The 1-based zone, in the range 1 to 60, once setZone has succeeded.
     */
    private int zone;

    /**
     * Constructs the Universal Transverse Mercator coordinate system for
     * the WGS84 ellipsoid. Sets the default hemisphere to north, and
     * default zone to 30.
     */
    public IlvUniversalTransverseMercatorProjection()
    {
        // WGS84 semi-major axis in meters and flattening.
        setEllipsoid(new IlvEllipsoid(6.378137E06, IlvEllipsoid.ESFromFlattening(0.0033528106647474805)));
        setSouth(false);
        try
        {
            // Zone 30 is within 1 to 60, so no exception is thrown here.
            setZone(30);
        }
        catch (IlvBadProjectionParameter e)
        {}
    }

    /**
     * Constructs the Universal Transverse Mercator coordinate system with a
     * specified custom zone for the WGS84 ellipsoid.
     * @param zone  Sets the zone to the given parameter.
     */
    public IlvUniversalTransverseMercatorProjection(int zone) throws IlvBadProjectionParameter
    {
        setEllipsoid(new IlvEllipsoid(6.378137E06, IlvEllipsoid.ESFromFlattening(0.0033528106647474805)));
        setSouth(false);
        setZone(zone);
    }

    /**
     * Constructs the Universal Transverse Mercator coordinate system with a
     * specified custom longitude for the WGS84 ellipsoid.
     * @param lon  The longitude used to select the zone.
     */
    public IlvUniversalTransverseMercatorProjection(double lon)
    {
        setEllipsoid(new IlvEllipsoid(6.378137E06, IlvEllipsoid.ESFromFlattening(0.0033528106647474805)));
        setSouth(false);
        setLLCenter(lon, 0.0);
    }

    /**
     * Create a Universal Transverse Mercator Projection from an IlvInputStream.
     */
    public IlvUniversalTransverseMercatorProjection(IlvInputStream stream) throws IlvReadFileException
    {
        super(stream);
        setSouth(stream.readBoolean("south"));
        try
        {
            // A stored zone outside 1 to 60 makes setZone throw. That is reported as a read error.
            setZone(stream.readInt("zone"));
        }
        catch (IlvBadProjectionParameter e)
        {
            throw new IlvReadFileException("Unexpected zone for " + "the IlvUniversalTransverseMercatorProjection");
        }
    }
    
    IlvUniversalTransverseMercatorProjection(Properties properties) throws IlvBadProjectionParameter
    {
        super(properties);
        // Only the presence of "+south" matters. The zone is parsed as a double and truncated, so
        // "31.9" gives zone 31. Without "+zone", the zone is taken from the parsed central
        // meridian.
        setSouth(properties.containsKey("+south"));
        String zoneStr = properties.getProperty("+zone");
        if (zoneStr != null) {
            setZone((int) IlvStringProjectionFactory.parseDouble(zoneStr));
        } else {
            setLLCenter(getCentralMeridian(), 0.0);
        }
    }

    /**
     * Copy constructor.
     */
    public IlvUniversalTransverseMercatorProjection(IlvUniversalTransverseMercatorProjection projection)
    {
        super(projection);
        setSouth(projection.south);
        try
        {
            // The source zone was set through setZone, so it is in range.
            setZone(projection.zone);
        }
        catch (IlvBadProjectionParameter e)
        {}
    }

    public IlvProjection copy()
    {
        return new IlvUniversalTransverseMercatorProjection(this);
    }

    /**
     * Sets the flag that indicates if the projection uses either the south (true) or the north (false) area.
     * @param isSouth The south flag.
     */
    public void setSouth(boolean isSouth)
    {
        south = isSouth;
        // The false northing is 10,000,000 m in the south and 0 in the north. The false easting is
        // always 500,000 m.
        double fe = south ? 10000000. : 0.0;
        setXYOffset(new IlvCoordinate(500000., fe));
    }

    /**
     * Indicates if the projection uses either the south (true) or the north (false) area.
     * @return The south flag.
     */
    public final boolean isSouth()
    {
        return south;
    }

    /**
     * Sets the zone of this UTM Projection.
     * @param zone  Zone number (between 1 and 60).
     * @exception IlvBadProjectionParameter  If the zone number is incorrect.
     */
    public void setZone(int zone) throws IlvBadProjectionParameter
    {
        if (zone < 1 || zone > 60)
            throw new IlvBadProjectionParameter("invalid UTM zone number");
        this.zone = zone;
        // Zones are 6 degrees (pi / 30) wide, starting at -180 degrees. For example, zone 31 is
        // centered at 30.5 * 6 - 180 = 3 degrees.
        zone = zone - 1;
        super.setLLCenter((zone + 0.5) * Math.PI / 30.0 - Math.PI, 0.0);
        // The scale factor is reset to 0.9996 on every zone change. super is used because this
        // class's own setter does nothing.
        super.setScaleFactor(0.9996);
    }

    /**
     * Sets the zone that contains the given longitude.
     * @param longitude  The longitude used to select the zone.
     * @param latitude   Parameter is unused.
     */
    public void setLLCenter(double longitude, double latitude)
    {
        // The inverse of setZone. For example, 3 degrees gives floor(183 / 6) = 30, which is zone
        // 31. Out-of-range results are clamped, so +180 degrees maps to zone 60.
        int zone = (int)Math.floor((adjustLongitude(longitude) + Math.PI) * 30.0 / Math.PI);
        if (zone < 0)
            zone = 0;
        else if (zone >= 60)
            zone = 59;
        try
        {
            // zone + 1 is always between 1 and 60 after the clamp, so the catch is never reached.
            setZone(zone + 1);
        }
        catch (IlvBadProjectionParameter e)
        {}
    }

    /**
     * Returns the zone used by this UTM Projection.
     */
    public int getZone()
    {
        return zone;
    }

    /**
     * Method setScaleFactor (does nothing).
     * @param scaleFactor Parameter is unused.
     */
    public void setScaleFactor(double scaleFactor)
    {
    // do nothing
    }

    public void write(IlvOutputStream stream) throws IOException
    {
        super.write(stream);
        stream.write("south", south);
        stream.write("zone", zone);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+proj=utm");
        if (south) {
            buffer.append(" +south");
        }
        super.appendParameters(buffer);
        return buffer.toString();
    }
}
