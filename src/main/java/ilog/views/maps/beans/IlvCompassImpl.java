/*
 * Holds the state of a compass and does its drawing and angle computation for the component that
 * owns it. updateNorth reads the view's transformer and its manager's coordinate system to set
 * cartographicNorth, the on-screen rotation of the manager's axes, and geographicNorth, the
 * direction of geographic north relative to those axes at the view center. paint draws the
 * decoration disk, then the cartographic needle, then the geographic needle at the sum of both
 * angles, all centered in the area given by size. The size field must be set before any drawing
 * method or getRadius is called, since they read it without a null check.
 */
package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.event.TransformerListener;
import ilog.views.graphic.IlvArrowLine;
import ilog.views.graphic.IlvLine;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

final class IlvCompassImpl {
    public static final int NEEDLE_STYLE_SIMPLE = 0;
    public static final int NEEDLE_STYLE_COMPASS = 1;
    public static final int NEEDLE_STYLE_CROSS = 2;
    public static final int NEEDLE_STYLE_COMPASS_ROSE = 3;
    /**
     * Null until a view is set; updateNorth leaves both angles unchanged while it is null.
     */
    IlvManagerView view;
    double cartographicNorth;
    double geographicNorth;
    /**
     * Starts outside the range of any computed angle, which lies within minus pi to pi, so a first
     * comparison against it always exceeds one degree.
     */
    transient double previousCartographicNorth = -1000.0D;
    transient double previousGeographicNorth = -1000.0D;
    /**
     * Created once by the owning component and kept across view changes, so it can be removed from
     * the old view before being added to a new one.
     */
    TransformerListener transformerListener = null;
    Color cartographicForeground;
    Color cartographicBackground;
    Color geographicForeground;
    Color geographicBackground;
    Color decorationForeground;
    Color decorationBackground;
    int cartographicNeedleStyle;
    int geographicNeedleStyle;
    /**
     * Component size in pixels, copied in by the owning component before each drawing call; null
     * until then.
     */
    Dimension size;

    /**
     * Defaults give a cross needle for cartographic north and a double-triangle needle for
     * geographic north.
     */
    public IlvCompassImpl() {
        this.cartographicForeground = Color.gray;
        this.cartographicBackground = Color.yellow;
        this.geographicForeground = Color.black;
        this.geographicBackground = Color.red;
        this.decorationForeground = Color.gray;
        this.decorationBackground = Color.white;
        this.cartographicNeedleStyle = NEEDLE_STYLE_CROSS;
        this.geographicNeedleStyle = NEEDLE_STYLE_COMPASS;
        this.size = null;
    }

    public final IlvManagerView getView() {
        return this.view;
    }

    /**
     * The disk goes first so both needles draw over it, and the geographic needle goes last so it
     * lies on top of the cartographic one.
     */
    public void paint(Graphics g) {
        this.drawDecorations(g);
        this.drawCartographicNorth(g);
        this.drawGeographicNorth(g);
    }

    protected void drawDecorations(Graphics g) {
        // Example: a 64 by 64 compass has radius 32, so the disk radius is 28.8, cast to 28,
        // giving a circle whose bounding box starts at 4 with a size of 55.
        float decorationRadius = this.getRadius() * 0.9F;
        Dimension size = this.size;
        // A null colour skips that pass, so the disk can be left unfilled or drawn without an
        // outline.
        if (this.getDecorationBackground() != null) {
            g.setColor(this.getDecorationBackground());
            g.fillArc(size.width / 2 - (int)decorationRadius, size.height / 2 - (int)decorationRadius, (int)decorationRadius * 2 - 1, (int)decorationRadius * 2 - 1, 0, 360);
        }

        if (this.getDecorationForeground() != null) {
            g.setColor(this.getDecorationForeground());
            g.drawArc(size.width / 2 - (int)decorationRadius, size.height / 2 - (int)decorationRadius, (int)decorationRadius * 2 - 1, (int)decorationRadius * 2 - 1, 0, 360);
        }

    }

    protected void drawCartographicNorth(Graphics g) {
        Dimension size = this.size;
        this.drawNeedle(this.cartographicNeedleStyle, this.getCartographicNorth(), this.getCartographicForeground(), this.getCartographicBackground(), size.width / 2, size.height / 2, g);
    }

    protected void drawGeographicNorth(Graphics g) {
        Dimension size = this.size;
        // geographicNorth is measured against the manager's axes, so the view rotation is added to
        // turn it into a screen direction; with a cartographic north of 0.5 and a geographic north
        // of 0.1 the needle points at 0.6 radians.
        this.drawNeedle(this.geographicNeedleStyle, this.getCartographicNorth() + this.getGeographicNorth(), this.getGeographicForeground(), this.getGeographicBackground(), size.width / 2, size.height / 2, g);
    }

    /**
     * Each style is built in a local frame whose origin is the compass center and whose +y axis
     * runs toward the needle tip. It is then drawn through one transformer that combines a
     * rotation by the angle, a y flip so local up is screen up, and a move of the origin to the
     * center.
     */
    protected void drawNeedle(int needleStyle, double angle, Color foreground, Color background, int centerx, int centery, Graphics g) {
        // Needles reach 0.8 of the radius; a radius of 32 gives a length of 25.6.
        float length = this.getRadius() * 0.8F;
        float width = 1.0F;
        IlvTransformer transformer = new IlvTransformer();
        transformer.rotate(0.0D, 0.0D, IlvUtil.radiansToDegrees(angle));
        transformer.scale(0.0D, 0.0D, 1.0D, -1.0D);
        transformer.translate((double)centerx, (double)centery);
        IlvArrowLine arrow;
        IlvArrowLine line;
        IlvPoint[] points;
        // Style values other than the four constants fall to the default branch and draw nothing.
        switch(needleStyle) {
            case NEEDLE_STYLE_CROSS:
                // Cross style draws an arrow from the center to the tip, a plain tail of equal
                // length opposite it, and a crossbar reaching half the length on each side.
                line = new IlvArrowLine(0.0F, 0.0F, 0.0F, length, width);
                line.setForeground(foreground);
                line.draw(g, transformer);
                points = new IlvPoint[2];
                points[0] = new IlvPoint(0.0F, 0.0F);
                points[1] = new IlvPoint(0.0F, -length);
                IlvPolyline polyline = new IlvPolyline(points);
                polyline.draw(g, transformer);
                new IlvLine((float)((double)(-length) * 0.5D), 0.0F, (float)((double)length * 0.5D), 0.0F).draw(g, transformer);
                break;
            case NEEDLE_STYLE_SIMPLE:
                arrow = new IlvArrowLine(0.0F, 0.0F, 0.0F, length, width);
                arrow.setForeground(foreground);
                arrow.draw(g, transformer);
                break;
            // Compass rose style draws eight branches at 45 degree steps, starting along local +x.
            // Each branch is a foreground triangle whose middle vertex sits half the length out at
            // +22.5 degrees, plus a background triangle mirrored at -22.5 degrees, both ending at
            // the tip (length, 0).
            case NEEDLE_STYLE_COMPASS_ROSE:
                // eight branches, each made of two half triangles
                for(int k = 0; k < 8; ++k) {
                    double angleStep = (double)k * 45.0D;
                    double halfAngle = IlvUtil.degreesToRadians(22.5D);
                    IlvPoint[] points2 = new IlvPoint[]{new IlvPoint(0.0F, 0.0F), new IlvPoint((float)(Math.cos(halfAngle) * (double)length / 2.0D), (float)(Math.sin(halfAngle) * (double)length / 2.0D)), new IlvPoint(length, 0.0F)};
                    IlvPolygon polygon = new IlvPolygon(points2);
                    polygon.rotate(points2[0], angleStep);
                    polygon.setForeground(foreground);
                    polygon.draw(g, transformer);
                    // Negating the half angle mirrors the middle vertex across the branch axis for
                    // the second triangle.
                    halfAngle = -halfAngle;
                    points2[1].x = (float)(Math.cos(halfAngle) * (double)length / 2.0D);
                    points2[1].y = (float)(Math.sin(halfAngle) * (double)length / 2.0D);
                    polygon = new IlvPolygon(points2);
                    polygon.rotate(points2[0], angleStep);
                    polygon.setForeground(background);
                    polygon.draw(g, transformer);
                }

                // Four points between the needle length and the full radius, at plus and minus a
                // third of that gap, trace an N-shaped zigzag beyond the rose; for a radius of 32
                // and a length of 25.6 the half width is about 2.13. It uses the geographic
                // background colour.
                points = new IlvPoint[4];
                points[0] = new IlvPoint(-(this.getRadius() - length) / 3.0F, length);
                points[1] = new IlvPoint(-(this.getRadius() - length) / 3.0F, this.getRadius());
                points[2] = new IlvPoint((this.getRadius() - length) / 3.0F, length);
                points[3] = new IlvPoint((this.getRadius() - length) / 3.0F, this.getRadius());
                IlvPolyline polyline2 = new IlvPolyline(points);
                polyline2.setForeground(this.geographicBackground);
                polyline2.draw(g, transformer);
                break;
            // Compass style draws a slim upper triangle from the tip to a base of length / 5
            // across the center, filled with the background colour and outlined in the foreground
            // colour, and a lower triangle to the opposite point filled with the foreground
            // colour.
            case NEEDLE_STYLE_COMPASS:
                IlvPoint top = new IlvPoint(0.0F, length);
                IlvPoint left = new IlvPoint(-length / 10.0F, 0.0F);
                IlvPoint right = new IlvPoint(length / 10.0F, 0.0F);
                IlvPoint bottom = new IlvPoint(0.0F, -length);
                points = new IlvPoint[]{top, left, right, top};
                IlvPolygon part1 = new IlvPolygon(points);
                part1.setForeground(background);
                part1.draw(g, transformer);
                IlvPolyline upperOutline = new IlvPolyline(points);
                upperOutline.setForeground(foreground);
                upperOutline.draw(g, transformer);
                IlvPoint[] points3 = new IlvPoint[]{bottom, left, right};
                IlvPolygon part2 = new IlvPolygon(points3);
                part2.setForeground(foreground);
                part2.draw(g, transformer);
                IlvPolyline outline = new IlvPolyline(points);
                outline.setForeground(foreground);
                outline.draw(g, transformer);
                break;
            default:
                break;
        }

    }

    /**
     * Computes the cartographic north from the view transformer and the
     * geographic north from the coordinate system of the view's manager.
     */
    void updateNorth() {
        if (this.view != null) {
            IlvTransformer transformer = this.view.getTransformer();
            IlvPoint origin = new IlvPoint(0.0F, 0.0F);
            // The image of a point 1000 units along the manager's x axis, taken relative to the
            // image of the origin, gives that axis's screen direction.
            IlvPoint x = new IlvPoint(1000.0F, 0.0F);
            transformer.apply(origin);
            transformer.apply(x);
            // Screen y grows downward, so the atan2 result is negated to measure anticlockwise. An
            // unrotated view gives 0, and one that maps the x axis straight down the screen gives
            // minus atan2(1000, 0), which is minus pi/2.
            this.cartographicNorth = -Math.atan2((double)(x.y - origin.y), (double)(x.x - origin.x));
            // The coordinate system comes from the manager's property and may be null, which leads
            // to a geographic north of 0 below.
            IlvCoordinateSystem cs = IlvCoordinateSystemProperty.GetCoordinateSystem(this.view.getManager());
            IlvCoordinateTransformation manual = null;
            IlvCoordinateTransformation to = null;

            try {
                if (cs != null) {
                    IlvCoordinateSystem gcs;
                    // The geographic base is the system itself, the one a projected system is
                    // built on, or WGS84 for any other kind.
                    if (cs instanceof IlvGeographicCoordinateSystem) {
                        gcs = cs;
                    } else if (cs instanceof IlvProjectedCoordinateSystem) {
                        gcs = ((IlvProjectedCoordinateSystem)cs).getGeographicCoordinateSystem();
                    } else {
                        gcs = IlvGeographicCoordinateSystem.WGS84;
                    }

                    // manual converts geographic coordinates into the manager's system and to
                    // converts back; a null from either step also leads to a geographic north of
                    // 0.
                    manual = IlvCoordinateTransformation.CreateTransformation(gcs, cs);
                    if (manual != null) {
                        to = manual.getInverse();
                    }
                }
            } catch (Exception e) {
                // A failure while building the transformations is treated like having no
                // coordinate system.
                cs = null;
            }

            if (cs != null && manual != null && to != null) {
                try {
                    IlvPoint north = new IlvPoint(0.0F, 0.0F);
                    // The view corners (0, 0) and (width - 1, height - 1) are mapped back to
                    // manager coordinates. Their midpoint, with y inverted, is the view center as
                    // a cs coordinate.
                    transformer.inverse(north);
                    Dimension ce = this.view.getSize();
                    IlvPoint southWest = new IlvPoint((float)(ce.width - 1), (float)(ce.height - 1));
                    transformer.inverse(southWest);
                    IlvCoordinate center = new IlvCoordinate((north.x + southWest.x) / 2.0F, -(north.y + southWest.y) / 2.0F);
                    IlvCoordinate trcenter = new IlvCoordinate(center);
                    // trcenter becomes the view center in geographic coordinates, while center
                    // keeps its cs coordinates for the comparison below.
                    to.transform(trcenter, trcenter);
                    // Stepping 0.001 along the geographic Y axis and projecting back gives the
                    // local north direction. atan2(-dx, dy) is 0 when it points along cs +Y and
                    // grows anticlockwise, as cartographicNorth does.
                    IlvCoordinate north1 = new IlvCoordinate(trcenter.x, trcenter.y + 0.001D);
                    manual.transform(north1, north1);
                    // Example: if the north step lands at center plus (-0.5, 0.5) in cs
                    // coordinates, the result is atan2(0.5, 0.5), or pi/4, meaning north lies 45
                    // degrees anticlockwise from cs +Y.
                    this.geographicNorth = Math.atan2(center.x - north1.x, north1.y - center.y);
                } catch (Exception e) {
                    // If a point cannot be transformed, the geographic angle is set equal to the
                    // cartographic one.
                    this.geographicNorth = this.cartographicNorth;
                }

            } else {
                // Without a usable coordinate system the geographic needle is drawn along the
                // cartographic one.
                this.geographicNorth = 0.0D;
            }
        }
    }

    public Dimension getMinimumSize() {
        return new Dimension(32, 32);
    }

    /**
     * At this preferred size the radius is 32, the disk radius 28 and the needles 25.6 pixels
     * long.
     */
    public Dimension getPreferredSize() {
        return new Dimension(64, 64);
    }

    public double getCartographicNorth() {
        return this.cartographicNorth;
    }

    public double getGeographicNorth() {
        return this.geographicNorth;
    }

    public void setDecorationForeground(Color foreground) {
        this.decorationForeground = foreground;
    }

    public Color getDecorationForeground() {
        return this.decorationForeground;
    }

    public void setDecorationBackground(Color background) {
        this.decorationBackground = background;
    }

    public Color getDecorationBackground() {
        return this.decorationBackground;
    }

    public void setCartographicForeground(Color foreground) {
        this.cartographicForeground = foreground;
    }

    public Color getCartographicForeground() {
        return this.cartographicForeground;
    }

    public void setCartographicBackground(Color background) {
        this.cartographicBackground = background;
    }

    public Color getCartographicBackground() {
        return this.cartographicBackground;
    }

    public void setGeographicForeground(Color foreground) {
        this.geographicForeground = foreground;
    }

    public Color getGeographicForeground() {
        return this.geographicForeground;
    }

    public void setGeographicBackground(Color background) {
        this.geographicBackground = background;
    }

    public Color getGeographicBackground() {
        return this.geographicBackground;
    }

    public final void setCartographicNeedleStyle(int style) {
        this.cartographicNeedleStyle = style;
    }

    public final int getCartographicNeedleStyle() {
        return this.cartographicNeedleStyle;
    }

    public final void setGeographicNeedleStyle(int style) {
        this.geographicNeedleStyle = style;
    }

    public final int getGeographicNeedleStyle() {
        return this.geographicNeedleStyle;
    }

    float getRadius() {
        Dimension size = this.size;
        // Half the smaller side, using integer division before conversion to float, so 63 by 80
        // gives 31 rather than 31.5; size must be set first.
        return Math.min(size.width, size.height) / 2;
    }


}
