package ilog.views.util.print;

/**
 * A length unit of the printing framework, given by its size in points (1/72 inch).
 */
public class IlvUnit
{
    /**
     * The point, 1/72 inch: the unit of <code>java.awt.print</code>.
     */
    public static final IlvUnit POINTS = new IlvUnit(1);

    private final double points;

    private IlvUnit(double points)
    {
        this.points = points;
    }

    /**
     * Converts a length from this unit to another unit.
     */
    double convert(double value, IlvUnit unit)
    {
        return value * points / unit.points;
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
        private final IlvUnit unit;

        /**
         * Creates a rectangle whose values are in the given unit.
         */
        public Rectangle(double x, double y, double width, double height, IlvUnit unit)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.unit = unit;
        }

        public double getXAs(IlvUnit u)
        {
            return unit.convert(x, u);
        }

        public double getYAs(IlvUnit u)
        {
            return unit.convert(y, u);
        }

        public double getWidthAs(IlvUnit u)
        {
            return unit.convert(width, u);
        }

        public double getHeightAs(IlvUnit u)
        {
            return unit.convert(height, u);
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
            return new java.awt.Rectangle((int) getXAs(POINTS), (int) getYAs(POINTS),
                                          (int) getWidthAs(POINTS), (int) getHeightAs(POINTS));
        }
    }
}
