/*
 * Gives rectangles a unit tag that has one possible value, the point. A rectangle stores its four
 * values as given, the getters return them for any unit asked for, and toAWT truncates them to
 * whole points for this package's printables.
 */
package ilog.views.util.print;

/**
 * A length unit of the printing framework. The point (1/72 inch) is the only one, so values
 * need no conversion.
 */
public class IlvUnit
{
    /**
     * The point, 1/72 inch: the unit of <code>java.awt.print</code>.
     */
    public static final IlvUnit POINTS = new IlvUnit();

    /**
     * The private constructor keeps POINTS the only instance.
     */
    private IlvUnit()
    {
    }

    /**
     * A rectangle whose coordinates are given in a unit.
     */
    public static class Rectangle
    {
        private final double x;
        private final double y;
        private final double width;
        private final double height;

        /**
         * Creates a rectangle whose values are in the given unit.
         */
        public Rectangle(double x, double y, double width, double height, IlvUnit unit)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Returns the stored value for any unit, because points are the only unit.
         */
        public double getXAs(IlvUnit u)
        {
            return x;
        }

        public double getYAs(IlvUnit u)
        {
            return y;
        }

        public double getWidthAs(IlvUnit u)
        {
            return width;
        }

        public double getHeightAs(IlvUnit u)
        {
            return height;
        }

        /**
         * Returns the width in the rectangle's own unit.
         */
        public double getWidth()
        {
            return width;
        }

        /**
         * Returns the rectangle in points, with its values truncated to whole points.
         */
        java.awt.Rectangle toAWT()
        {
            // Casting to int truncates toward zero: an x of 10.9 becomes 10 and a width of 100.7
            // becomes 100.
            return new java.awt.Rectangle((int) getXAs(POINTS), (int) getYAs(POINTS),
                                          (int) getWidthAs(POINTS), (int) getHeightAs(POINTS));
        }
    }
}
