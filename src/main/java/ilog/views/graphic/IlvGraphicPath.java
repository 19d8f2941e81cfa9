package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A set of closed subpaths filled (even-odd) with the background color,
 * stroked with the foreground color, or both, after the draw rule.
 */
public class IlvGraphicPath extends IlvGraphic
{
    /** The draw rules: 0 strokes, 1 fills, 2 fills and strokes. */
    private static final int STROKE_ONLY = 0;
    private static final int FILL_ONLY = 1;

    private IlvPointArray[] paths;
    private int drawRule = FILL_ONLY;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public IlvGraphicPath(IlvPointArray[] paths, boolean copy)
    {
        this.paths = copy ? CopyPaths(paths) : paths;
    }

    public IlvGraphicPath(IlvGraphicPath source)
    {
        super(source);
        paths = CopyPaths(source.paths);
        drawRule = source.drawRule;
        foreground = source.foreground;
        background = source.background;
    }

    static IlvPointArray[] CopyPaths(IlvPointArray[] paths)
    {
        IlvPointArray[] copy = new IlvPointArray[paths.length];
        for (int i = 0; i < paths.length; i++)
            copy[i] = new IlvPointArray(paths[i]);
        return copy;
    }

    public IlvGraphic copy()
    {
        return new IlvGraphicPath(this);
    }

    public void setDrawRule(int drawRule)
    {
        this.drawRule = drawRule;
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color c)
    {
        background = c;
    }

    /** Returns the subpaths in view coordinates. */
    Path2D.Float getPath(IlvTransformer t)
    {
        Path2D.Float path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        for (IlvPointArray a : paths) {
            IlvGraphicUtil.AddPolyline(path, a.points, a.points.length, t);
            if (a.points.length > 0)
                path.closePath();
        }
        return path;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        return IlvGeneralPath.BBox(getPath(t), null);
    }

    public void applyTransform(IlvTransformer t)
    {
        for (IlvPointArray a : paths)
            for (IlvPoint p : a.points)
                t.apply(p);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        return getPath(t).contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        Path2D.Float path = getPath(t);
        if (drawRule != STROKE_ONLY && background != null) {
            g.setColor(background);
            g.fill(path);
        }
        if (drawRule != FILL_ONLY && foreground != null) {
            g.setColor(foreground);
            g.draw(path);
        }
    }
}
