package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvUnit;

import java.io.IOException;

/**
 * This class describes a coordinate system.
 * The <code>IlvCoordinateSystem</code> class is the base class for all
 * derived classes which represent geographic, projected and vertical
 * coordinate systems.
 * This class is abstract, the constructors are protected so subclasses must
 * be created instead.
 */
public abstract class IlvCoordinateSystem
    implements IlvPersistentObject {

    // name of the coordinate system
    private String name;

    // units for each axis.
    private IlvUnit[] units;

    // names of the axis.
    private String[] axisNames;

    /**
     * The constructor for all coordinate systems
     * @param name     the name.
     * @param units    units for each axis.
     * @param axisNames names of the axis.
     */
    protected IlvCoordinateSystem(String name, IlvUnit[] units,
                                  String[] axisNames)  {
        // Every axis needs exactly one unit, and the dimension is taken from units.length. Null
        // arrays throw NullPointerException.
        if (units.length != axisNames.length)
            throw new IllegalArgumentException(
				       "Unit number does not match axis number");

        this.name = name;
        // The arrays are stored as given, so later changes to the caller's arrays show through
        // here.
        this.units = units;
        this.axisNames = axisNames;
    }

    /**
     * Creates a new coordinate system as a copy of the given one.
     * @param cs the coordinate system to copy.
     */
    protected IlvCoordinateSystem(IlvCoordinateSystem cs) {
        // The arrays are copied, but the unit objects and names inside them are shared with cs.
        name = cs.getName();
        int dimension = cs.getDimension();
        units = new IlvUnit[dimension];
        axisNames = new String[dimension];
        for(int i = 0; i < dimension ; i++) {
            units[i] = cs.getUnit(i);
            axisNames[i] = cs.getAxisName(i);
        }
    }

    /**
     * The persistent constructor.
     * @param input the input stream.
     * @exception IlvReadFileException If reading the object has failed.
     */
    protected IlvCoordinateSystem(IlvInputStream input)
        throws IlvReadFileException {
        // The name is optional in the stream because write() omits it when null.
        name = null;
        try {
            name = input.readString("name");
        } catch(IlvFieldNotFoundException e) { // it is ok if not found
        }
        // Each entry is cast to IlvUnit, and a different type throws ClassCastException. Unit and
        // axis counts are not checked against each other here.
        IlvPersistentObject[] objs = input.readPersistentObjects("units");

        units = new IlvUnit[objs.length];
        for(int i = 0; i < objs.length; i++)
            units[i] = (IlvUnit)objs[i];
        axisNames = input.readStringArray("axisNames");
    }

    /**
     * Writes this object to the ouput stream.
     * @param output the output stream.
     * @exception IOException If writing has failed.
     */
    public @Override void write(IlvOutputStream output) throws IOException {
        // Skipping a null name keeps the persistent constructor's optional read in step.
        if (getName() != null) // write name only if != null
            output.write("name", getName());
        output.write("units", (IlvPersistentObject[]) units);
        output.write("axisNames", axisNames);
    }

    /**
     * Creates a copy of this object.
     * @return A copy of this object of the same class.
     */
    public abstract IlvCoordinateSystem copy();

    /**
     * Returns the name of the coordinate system.
     * @return The name of this coordinate system.
     */
    public String getName()                  {return name;}

    /**
     * Returns the number of dimensions of the coordinate system.
     * @return The number of dimensions of this coordinate system.
     */
    public int getDimension()                {return units.length;}

    /**
     * Returns the units for the <i>i</i>th axis.
     * @param i the index (origin 0).
     * @return The units for the <i>i</i>th axis.
     */
    public IlvUnit getUnit(int i)            {return units[i];}

    /**
     * Returns the name of the <i>i</i>th axis.
     * @param i the axis index (origin 0).
     * @return The name of the <i>i</i>th axis.
     */
    public String getAxisName(int i)         {return axisNames[i];}

    /** Compare two coordinate systems for equality.
     *
     * @param obj the object to compare against.
     * @return true if the coordinate system is equal to the object
     *         <code>obj</code>; false otherwise.
     */
    public boolean equals(Object obj) {
        // Equal means same name, same dimension and equal units and axis names per axis, with null
        // matching only null.
        if (this == obj)
            return true;
        if(!(obj instanceof IlvCoordinateSystem))
            return false;
        else {
            IlvCoordinateSystem scs = (IlvCoordinateSystem)obj;
            if ((getName() == null) != (scs.getName() == null))
                return false;
            if ((getName() != null) && !(getName().equals(scs.getName())))
                return false;
            if (getDimension() != scs.getDimension())
                return false;
            for(int i = 0, dimension = getDimension(); i < dimension ; i++) {
                if ((getUnit(i) == null) != (scs.getUnit(i) == null))
                    return false;
                if ((getUnit(i) != null)     &&  !(getUnit(i).equals(scs.getUnit(i))))
                    return false;
                if ((getAxisName(i) == null) != (scs.getAxisName(i) == null))
                    return false;
                if ((getAxisName(i) != null) && !(getAxisName(i).equals(scs.getAxisName(i))))
                    return false;
            }
            return true;
        }
    }

    /**
    Returns a string describing a coordinate, with the name, value
    and unit abbreviation of each axis.
    @param coord the coordinate to print
    @return a string describing a coordinate.
    */
    public String toString(IlvCoordinate coord){
	// Output looks like "(name0 = x abbr0, name1 = y abbr1)", with no space before each
	// abbreviation. Only the first three axes are printed, and dimension 0 gives "". Every printed
	// axis needs a non-null unit.
	StringBuffer sbuf=new StringBuffer();
	int dim=getDimension();
	if(dim>=1){
	    sbuf.append("(");
	    sbuf.append(getAxisName(0));
	    sbuf.append(" = ");
	    sbuf.append(coord.x);
	    sbuf.append(getUnit(0).getAbbreviation());
	    sbuf.append(dim>=2 ? ", " : ")");
	}
	if(dim>=2){
	    sbuf.append(getAxisName(1));
	    sbuf.append(" = ");
	    sbuf.append(coord.y);
	    sbuf.append(getUnit(1).getAbbreviation());
	    sbuf.append(dim>=3 ? ", " : ")");
	}
	if(dim>=3){
	    sbuf.append(getAxisName(2));
	    sbuf.append(" = ");
	    sbuf.append(coord.z);
	    sbuf.append(getUnit(2).getAbbreviation());
	    sbuf.append(")");
	}
	return sbuf.toString();
    }
}
