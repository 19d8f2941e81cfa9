/*
 * Holds one dimension of a layer: its name, lower and upper bound and tolerance. All fields are
 * final, so an element never changes once made or read back.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A dimension of a layer, as an SDO_DIM_ELEMENT: its name, bounds and tolerance.
 */
public class IlvObjectSDODimElement implements IlvPersistentObject {
    private final String dimName;
    private final double lowerBound;
    private final double upperBound;
    private final double tolerance;

    public IlvObjectSDODimElement(String dimName, double lowerBound, double upperBound,
                                  double tolerance) {
        this.dimName = dimName;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.tolerance = tolerance;
    }

    public IlvObjectSDODimElement(IlvInputStream stream) throws IlvReadFileException {
        dimName = stream.readString("dimName");
        lowerBound = stream.readDouble("lowerBound");
        upperBound = stream.readDouble("upperBound");
        tolerance = stream.readDouble("tolerance");
    }

    /**
     * Each value is written under the key its stream constructor reads, so names here and there
     * must stay matched.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("dimName", dimName);
        stream.write("lowerBound", lowerBound);
        stream.write("upperBound", upperBound);
        stream.write("tolerance", tolerance);
    }

    public String getDimName() {
        return dimName;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public double getUpperBound() {
        return upperBound;
    }

    public double getTolerance() {
        return tolerance;
    }
}
