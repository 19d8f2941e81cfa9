package ilog.views.gantt.util.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;

/*
 * Method demultiplexer to relieve stress from boring coding tasks.
 *
 */

//------------------------------------------------------------------------

// A wrapper to demultiplex events. It calls inform(SpecificEvent)
// method of the specified object based on the actual event class.
public class IlvEventDemultiplexer
    implements GenericEventListener
{
    // If set to false, no calls are made and thus typical overhead
    // is reduced to zero
    private final static boolean ENABLED = true;

    private Object target;
    private Class targetClass;
    /**
     * This maps an event class to its resolved inform method. Failed lookups are not cached, so
     * they are retried and reported again for every event of that class.
     */
    private HashMap methodCache = new HashMap();

    // creates a new demultiplexer to handle events for this specified
    // target. The target must implement an inform(EventSubClass)
    // method. The demultiplexer will call this appropriate method
    // based on the actual event class
    public IlvEventDemultiplexer(Object target)
    {
        this.target = target;
        // The target's runtime class is captured once. A null target throws NullPointerException
        // here.
        this.targetClass = this.target.getClass();
    }

    private void reportException(Exception e, Class event)
    {
        System.err.println(e);
        System.err.println("  During event demultiplexing: "
                           + targetClass.getName()
                           + ".inform(" + event.getName() + ")");
        // For InvocationTargetException, the exception thrown inside the handler is printed with
        // its stack trace. Otherwise only the reflective wrapper would show.
        if (e instanceof InvocationTargetException)
        {
            Throwable te = ((InvocationTargetException)e).getTargetException();
            System.err.println("  Target exception follows:");
            te.printStackTrace();
        }
    }

    // Eventually finds the appropriate Method by looking for a method
    // whose value is an EventObject subclass. After being found once
    // it is cached with following lookups fast and easy
    private Method findInformMethod(Class eventClass)
    {
        // Look in the cache
        Object result = methodCache.get(eventClass);
        if (result != null)
            return (Method)result;

        Method mtd = null;
        Class[] cl = new Class[] { eventClass };
        try
        {
            // getMethod finds only public methods whose parameter type is exactly the event class.
            // An inform method declared for a superclass of the event is not matched.
            mtd = targetClass.getMethod("inform", cl);
        }
        catch (Exception e)
        {
            reportException(e, eventClass);
        }
        if (mtd != null)
            methodCache.put(eventClass, mtd);
        return mtd;
    }

    // informs the "proxied" target by invoking its inform(event) with the
    // correct method based on the event's actual class
    public void inform(EventObject evt) 
    {
        // ENABLED is a compile-time constant. Setting it to false turns inform into a no-op.
        if (ENABLED)
        {
            // Lookup uses the event's runtime class, so the overload for the most specific
            // declared type is selected.
            Class eventClass = evt.getClass();
            Method mtd = findInformMethod(eventClass);
            if (mtd != null)
            {
                Object[] args = new Object[] { evt };
                try 
                {
                    mtd.invoke(target, args);
                }
                catch (Exception e)
                {
                    // Lookup and invocation failures are printed to standard error and swallowed,
                    // so a failing handler never propagates back to the publisher.
                    reportException(e, eventClass);
                }
            }
        }
    }

}
