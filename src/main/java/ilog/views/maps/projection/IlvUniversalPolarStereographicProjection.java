package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines IlvUniversalPolarStereographicProjection, centered on
 * either the North Pole or the South Pole.
 */
public class IlvUniversalPolarStereographicProjection extends IlvStereographicProjection
{
    /**
     * true selects the South Pole. Every change goes through applyParameters.
     */
    private boolean south = false;

    /**
     * Constructor.
     */
    public IlvUniversalPolarStereographicProjection()
    {
        // WGS84 semi-major axis in meters and flattening.
        setEllipsoid(new IlvEllipsoid(6.378137E06, IlvEllipsoid.ESFromFlattening(0.0033528106647474805)));
        applyParameters();
    }

    /**
     * Constructor.
     * Builds a UPS projection with the "south" parameter to true or false.
     */
    public IlvUniversalPolarStereographicProjection(boolean isSouth)
    {
        setEllipsoid(new IlvEllipsoid(6.378137E06, IlvEllipsoid.ESFromFlattening(0.0033528106647474805)));
        south = isSouth;
        applyParameters();
    }

    /**
     * Constructor used by the serialization mechanism.
     * @exception IlvReadFileException
     */
    public IlvUniversalPolarStereographicProjection(IlvInputStream stream) throws IlvReadFileException
    {
        super(stream);
        south = stream.readBoolean("south");
        applyParameters();
    }
    
    IlvUniversalPolarStereographicProjection(Properties properties) throws IlvBadProjectionParameter
    {
        super(properties);
        // Only the presence of the "+south" key matters; its value is ignored.
        south = properties.containsKey("+south");
        applyParameters();
    }

    /**
     * Copy constructor.
     */
    public IlvUniversalPolarStereographicProjection(IlvUniversalPolarStereographicProjection projection)
    {
        super(projection);
        south = projection.south;
        applyParameters();
    }

    public IlvProjection copy()
    {
        return new IlvUniversalPolarStereographicProjection(this);
    }

    /**
     * Method setLLCenter.
     * @param longitude Parameter is unused.
     * @param latitude  Parameter is unused.
     */
    public void setLLCenter(double longitude, double latitude)
    {
    // do nothing
    }

    /**
     * Sets the flag that indicates if the projection uses either the south (true) or the north (false) area.
     * @param isSouth The south flag.
     */
    public void setSouth(boolean isSouth)
    {
        south = isSouth;
        applyParameters();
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
     * Resets the center, scale, offsets and true-scale latitude from the south flag alone. Any
     * values read from a stream or from properties are overwritten.
     */
    private void applyParameters()
    {
        // super is called directly because this class overrides setLLCenter and setScaleFactor to
        // ignore callers.
        super.setLLCenter(0, south ? -Math.PI / 2 : Math.PI / 2);
        super.setScaleFactor(0.994);
        // False easting and false northing are both 2,000,000 m.
        setXYOffset(new IlvCoordinate(2000000., 2000000.));
        if (south) {
            setLatitudeOfTrueScale(-Math.PI / 2);
        } else {
            setLatitudeOfTrueScale(Math.PI / 2);
        }
    }

    /**
     * Method setScaleFactor.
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
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+proj=ups");
        if (south) {
            buffer.append(" +south");
        }
        super.appendParameters(buffer);
        return buffer.toString();        
    }
}
