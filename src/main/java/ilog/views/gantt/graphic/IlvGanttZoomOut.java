/*
 * Binds the U key, or a given key stroke, on a Gantt sheet. It shrinks the time axis about the
 * view center while leaving the vertical scale unchanged. Afterward it clamps the horizontal
 * translation so that no time before the reference date is shown. Views that are not Gantt sheets
 * return false. The result is set on the view through a new transformer built from the view's
 * current one.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.Calendar;
import java.util.Date;

import javax.swing.KeyStroke;

class IlvGanttZoomOut
    extends IlvAccelerator
{
    Date referenceDate;
    /**
     * This is about 0.707, the inverse of the zoom-in factor, so one press of each cancels out.
     */
    double zoomOutFactor = (Math.sqrt(2f)) / 2;

    public IlvGanttZoomOut()
    {
        super(KeyEvent.KEY_PRESSED, KeyEvent.VK_U, 0);
        this.initReferenceDate();
    }

    public IlvGanttZoomOut(KeyStroke keyStroke)
    {
        super(KeyEvent.KEY_PRESSED, keyStroke.getKeyCode(), keyStroke.getModifiers());
        this.initReferenceDate();
    }

    private void initReferenceDate()
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // January 1st of year 1
        cal.set(1, 0, 1);

        this.referenceDate = cal.getTime();
    }

    protected boolean handleEvent(IlvManagerView t)
    {
        if (!(t instanceof IlvGanttSheet))
        {
            return false;
        }
        IlvGanttSheet ganttSheet = (IlvGanttSheet) t;
        Dimension size = t.getSize();

        Point2D.Float center = new IlvPoint((float) Math.floor(size.width / 2), (float) Math.floor(size.height / 2));

        // horizontal zoom only, keeping the view center in place
        double tx = center.x - zoomOutFactor * center.x;

        IlvTransformer transformer = new IlvTransformer(t.getTransformer());
        transformer.compose(new IlvTransformer(zoomOutFactor, 0, 0, 1, tx, 0));

        // Do not show anything left of the reference date
        IlvTimeConverter tc = ganttSheet.getTimeConverter();
        double refUnits = tc.getUnits(referenceDate);
        // After scaling, the reference date's screen x is originUnits + x0.
        double originUnits = transformer.getx11() * refUnits;
        // The zoom itself does not scroll, unlike the left scroll. Only a reference date that has
        // drifted right of the left edge is pulled back to x = 0.
        if (originUnits + transformer.getx0() > 0)
        {
            transformer.setValues(-originUnits, transformer.gety0());
        }
        t.setTransformer(transformer);
        t.repaint();
        return true;
    }
}
