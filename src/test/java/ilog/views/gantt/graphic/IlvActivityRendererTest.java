package ilog.views.gantt.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.GanttTestSupport;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import org.junit.jupiter.api.Test;

class IlvActivityRendererTest
{
    // 10 pixels an hour, 5 pixels to the right and 100 down
    private static final IlvTransformer T = new IlvTransformer(10, 0, 0, 1, 5, 100);

    // Lays an activity out in a row with 2-pixel margins, by its interval, and returns its graphic.
    private static IlvActivityGraphic layOut(IlvActivity activity)
    {
        new IlvDefaultGanttModel().setRootActivity(activity);
        IlvGanttRow row = new IlvGanttRow(activity, new IlvLinearTimeConverter(GanttTestSupport.T0,
                                                                              IlvDuration.ONE_HOUR));
        row.setActivityLayout(new IlvActivitySimpleLayout(20, 2, 2));
        IlvActivityGraphic graphic =
            new IlvActivityGraphic(activity, new IlvDefaultActivityRendererFactory().createActivityRenderer(activity));
        row.addActivityGraphic(graphic);
        row.validateLayout();
        return graphic;
    }

    private static boolean hit(IlvActivityGraphic graphic, float x, float y)
    {
        return graphic.contains(null, new IlvPoint(x, y), T);
    }

    @Test
    void barAndMilestoneBoundsFollowTheInterval()
    {
        IlvActivityGraphic bar = layOut(GanttTestSupport.activity("A", 2, 5));
        assertEquals(new IlvRect(25, 102, 30, 16), bar.boundingBox(T));
        // The span is measured in time units, whatever the view.
        assertEquals(new IlvPoint(2, 5), bar.getSpan());
        assertTrue(hit(bar, 40, 110));
        assertFalse(hit(bar, 60, 110));
        assertFalse(hit(bar, 40, 125));

        // A milestone is a square centered on its time.
        IlvActivityGraphic milestone = layOut(GanttTestSupport.activity("M", 3, 3));
        assertEquals(new IlvRect(27, 102, 16, 16), milestone.boundingBox(T));
        assertTrue(hit(milestone, 30, 110));
        assertFalse(hit(milestone, 45, 110));
    }
}
