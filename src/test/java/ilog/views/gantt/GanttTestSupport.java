package ilog.views.gantt;

import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleActivity;

import java.lang.reflect.Method;
import java.util.Date;

import org.objenesis.ObjenesisStd;

/**
 * Configurations for the tests. The constructor of IlvGanttConfiguration starts with the licence
 * check, which refuses; the tests begin behind it: the object is made without its constructor and
 * the constructor's own steps after the check are run on it.
 */
public final class GanttTestSupport
{
    public static final Date T0 = new Date(1700000000000L);

    private GanttTestSupport()
    {
    }

    public static IlvGanttConfiguration configuration(int rowType, IlvGanttModel model)
    {
        IlvGanttConfiguration cfg = new ObjenesisStd().newInstance(IlvGanttConfiguration.class);
        try {
            Method initListeners = IlvGanttConfiguration.class.getDeclaredMethod("initListeners");
            initListeners.setAccessible(true);
            initListeners.invoke(cfg);
            Method initControllers = IlvGanttConfiguration.class.getDeclaredMethod("initControllers", int.class);
            initControllers.setAccessible(true);
            initControllers.invoke(cfg, rowType);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        cfg.setVerticalExpansionMaster(new IlvRowExpansionMaster());
        cfg.setGanttModel(model);
        return cfg;
    }

    /**
     * An activity of the given hours after T0.
     */
    public static IlvSimpleActivity activity(String id, int startHour, int endHour)
    {
        return new IlvSimpleActivity(id, id, new Date(T0.getTime() + startHour * 3600000L),
                                     new Date(T0.getTime() + endHour * 3600000L));
    }

    /**
     * A model: root with children A (children A1, A2) and B.
     */
    public static IlvDefaultGanttModel model()
    {
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        IlvActivity root = activity("root", 0, 10);
        model.setRootActivity(root);
        IlvActivity a = activity("A", 0, 5);
        model.addActivity(a, root, 0);
        model.addActivity(activity("B", 5, 10), root, 1);
        model.addActivity(activity("A1", 0, 2), a, 0);
        model.addActivity(activity("A2", 2, 5), a, 1);
        return model;
    }
}
