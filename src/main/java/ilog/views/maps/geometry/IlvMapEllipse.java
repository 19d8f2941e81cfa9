/*
 * Holds an ellipse or elliptical arc as two corner coordinates, kept by reference, and two angles
 * stored as given, with no check of order or range. IlvMapEllipseRing reads only the corners for
 * its inside test and ignores the angles.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * An ellipse with axes parallel to the coordinate axes, given by the
 * corners of its bounding box, or an arc of it between two angles in
 * degrees. Both angles at 0 mean the whole ellipse.
 */
public class IlvMapEllipse
    extends IlvMapCurve
{
    private IlvCoordinate upperLeftCorner;
    private IlvCoordinate lowerRightCorner;
    private double beginningAngle;
    private double endingAngle;

    public IlvMapEllipse(IlvCoordinate upperLeftCorner, IlvCoordinate lowerRightCorner,
                         double beginningAngle, double endingAngle)
    {
        this.upperLeftCorner = upperLeftCorner;
        this.lowerRightCorner = lowerRightCorner;
        this.beginningAngle = beginningAngle;
        this.endingAngle = endingAngle;
    }

    public IlvCoordinate getUpperLeftCorner()
    {
        return upperLeftCorner;
    }

    public IlvCoordinate getLowerRightCorner()
    {
        return lowerRightCorner;
    }

    public double getBeginningAngle()
    {
        return beginningAngle;
    }

    public double getEndingAngle()
    {
        return endingAngle;
    }
}
