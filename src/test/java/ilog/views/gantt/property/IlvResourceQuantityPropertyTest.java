/*
 * Checks that the resource quantity property formats a resource's float quantity with its decimal
 * pattern and parses edited text back into the resource. It also checks that the property
 * recognises the change event the model fires. The model listener filters events through the
 * property, so only quantity changes are collected.
 */
package ilog.views.gantt.property;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.event.ResourceQuantityEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.IlvSimpleResource;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvResourceQuantityPropertyTest
{
    @Test
    void showsAndEditsTheQuantityAsFormattedText() throws ParseException
    {
        // The pattern 0.00 gives two decimals, so the quantity 1.5 shows as 1.50.
        IlvResourceQuantityProperty property = new IlvResourceQuantityProperty("0.00");
        IlvSimpleResource r = new IlvSimpleResource("R", "R", 1.5f);
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        model.setRootResource(r);
        List<EventObject> changes = new ArrayList<>();
        model.addResourceListener(e -> {
            if (property.isPropertyChangedEvent((EventObject)e))
                changes.add((EventObject)e);
        });

        assertEquals("1.50", property.getValue(r));
        // Setting the value fires exactly one ResourceQuantityEvent through the model whose root
        // is r.
        property.setValue(r, "2.25");

        assertEquals(2.25f, r.getQuantity());
        assertEquals(1, changes.size());
        assertTrue(changes.get(0) instanceof ResourceQuantityEvent);
        // changedRowsIterator yields the changed resource as its first row.
        assertSame(r, property.changedRowsIterator(changes.get(0)).next());
        assertThrows(ParseException.class, () -> property.setValue(r, "lots"));
        // An object that is not a resource is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> property.getValue("not a resource"));
    }
}
