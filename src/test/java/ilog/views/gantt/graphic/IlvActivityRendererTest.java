package ilog.views.gantt.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.GanttTestSupport;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.graphic.interactor.IlvMakeActivityInteractor;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleActivityFactory;
import ilog.views.gantt.model.IlvSimpleReservation;
import ilog.views.gantt.model.IlvSimpleResource;
import ilog.views.gantt.util.event.IlvEventListenerList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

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
        IlvActivityGraphic bar = layOut(GanttTestSupport.activity("A", 6, 9));
        assertEquals(new IlvRect(65, 102, 30, 16), bar.boundingBox(T));
        // The span is the renderer's overhang beyond the time extent, in pixels: none for a bar.
        assertEquals(new IlvPoint(0, 0), bar.getSpan());
        assertTrue(hit(bar, 80, 110));
        assertFalse(hit(bar, 100, 110));
        assertFalse(hit(bar, 80, 125));
        // The row picks the bar 2 pixels inside its start.
        assertSame(bar, bar.getGanttRow().getActivityGraphic(null, new IlvPoint(67, 110), T));

        // A milestone is a square centered on its time.
        IlvActivityGraphic milestone = layOut(GanttTestSupport.activity("M", 3, 3));
        assertEquals(new IlvRect(27, 102, 16, 16), milestone.boundingBox(T));
        assertEquals(new IlvPoint(-8, 8), milestone.getSpan());
        assertTrue(hit(milestone, 30, 110));
        assertFalse(hit(milestone, 45, 110));
    }

    // The sheet's constructor begins with the licence check: the sheet is made through its view's
    // constructor alone, then given what its field initializers and its constructor after the
    // check give it.
    private static IlvGanttSheet sheet() throws ReflectiveOperationException
    {
        IlvGanttSheet sheet = (IlvGanttSheet) ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(IlvGanttSheet.class, IlvManagerView.class.getConstructor(IlvManager.class))
            .newInstance(new GanttGrapher());
        IlvManagerLayer[] layers = {new IlvGanttGridLayer(sheet.createGridContext()),
                                    new IlvActivityGraphicLayer(new IlvLinearTimeConverter()),
                                    new IlvConstraintGraphicLayer()};
        Object[] fields = {"gridLayer", layers[0], "activityLayer", layers[1], "constraintLayer", layers[2],
                           "timeScrollListeners", new IlvEventListenerList(), "visibleTime", GanttTestSupport.T0,
                           "visibleDuration", IlvDuration.ONE_WEEK, "transformerSyncEnabled", true,
                           "milestoneListener", sheet.new MilestoneListener()};
        for (int i = 0; i < fields.length; i += 2) {
            Field f = IlvGanttSheet.class.getDeclaredField((String) fields[i]);
            f.setAccessible(true);
            f.set(sheet, fields[i + 1]);
        }
        for (int i = 0; i < layers.length; i++) {
            sheet.getManager().addLayer(layers[i], i);
        }
        sheet.getManager().setInsertionLayer(3);
        sheet.setActivityRendererFactory(new IlvDefaultActivityRendererFactory());
        sheet.setConstraintGraphicFactory(new IlvDefaultConstraintGraphicFactory());
        sheet.setRefreshMilestoneRenderer(true);
        sheet.setRefreshParentActivityRenderer(true);
        sheet.installSelectInteractor();
        sheet.setKeepingAspectRatio(false);
        sheet.setBackground(Color.white);
        return sheet;
    }

    // Paints the sheet of a chart of the row type on the model: 20 hours over 400 pixels, rows of 20.
    private static BufferedImage paint(int rowType, IlvDefaultGanttModel model) throws ReflectiveOperationException
    {
        IlvGanttSheet sheet = sheet();
        new IlvJScrollGanttSheet(GanttTestSupport.configuration(rowType, model), sheet, null, null);
        sheet.setVisibleInterval(GanttTestSupport.T0, IlvDuration.ONE_HOUR.multiply(20));
        sheet.setSize(400, 200);
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        sheet.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void aChartShowsItsBarsAndReservationsOnItsFirstPaint() throws ReflectiveOperationException
    {
        // B, from 5 to 10 hours, is the third row of the Gantt chart: its bar lies from x 100 to 200.
        IlvDefaultGanttModel model = GanttTestSupport.model();
        int white = Color.white.getRGB();
        BufferedImage gantt = paint(IlvGanttConfiguration.ACTIVITY_ROWS, model);
        assertEquals(white, gantt.getRGB(95, 50));
        assertNotEquals(white, gantt.getRGB(105, 50));
        assertNotEquals(white, gantt.getRGB(195, 50));
        assertEquals(white, gantt.getRGB(205, 50));

        // Reserved, B is drawn in its resource's row, the first of the schedule chart.
        IlvSimpleResource team = new IlvSimpleResource("R", "Team");
        model.setRootResource(team);
        model.addReservation(new IlvSimpleReservation(team, model.getChildActivity(model.getRootActivity(), 1)));
        BufferedImage schedule = paint(IlvGanttConfiguration.RESOURCE_ROWS, model);
        assertNotEquals(white, schedule.getRGB(105, 10));
        assertEquals(white, schedule.getRGB(95, 10));
    }

    private static void drag(IlvGanttSheet sheet, int id, int x)
    {
        sheet.dispatchEvent(new MouseEvent(sheet, id, 0L, 0, x, 50, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void aDragAfterAnAbortMakesANewActivity() throws ReflectiveOperationException
    {
        IlvDefaultGanttModel model = GanttTestSupport.model();
        IlvGanttSheet sheet = sheet();
        new IlvJScrollGanttSheet(GanttTestSupport.configuration(IlvGanttConfiguration.ACTIVITY_ROWS, model), sheet,
                                 null, null);
        sheet.setActivityFactory(new IlvSimpleActivityFactory());
        sheet.setVisibleInterval(GanttTestSupport.T0, IlvDuration.ONE_HOUR.multiply(20));
        sheet.setSize(400, 200);
        IlvMakeActivityInteractor make = new IlvMakeActivityInteractor();
        // A drag on the row of B makes an activity before the user aborts it.
        sheet.pushInteractor(make);
        drag(sheet, MouseEvent.MOUSE_PRESSED, 20);
        drag(sheet, MouseEvent.MOUSE_DRAGGED, 60);
        make.abort();
        assertEquals(3, model.getChildCount(model.getRootActivity()));
        // The next drag makes another one.
        sheet.pushInteractor(make);
        drag(sheet, MouseEvent.MOUSE_PRESSED, 200);
        drag(sheet, MouseEvent.MOUSE_DRAGGED, 300);
        drag(sheet, MouseEvent.MOUSE_RELEASED, 300);
        assertEquals(4, model.getChildCount(model.getRootActivity()));
    }
}
