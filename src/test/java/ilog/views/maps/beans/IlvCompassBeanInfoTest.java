/*
 * Checks that the needle style property of the compass is edited by display name. The editor maps
 * constants to text and back, and to a Java initialisation string.
 */
package ilog.views.maps.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import org.junit.jupiter.api.Test;

class IlvCompassBeanInfoTest
{
    @Test
    void needleStylesAreEditedByName()
    {
        PropertyEditor editor = null;
        // Scans every descriptor for the needle style; the editor is built for a compass instance.
        for (PropertyDescriptor d : new IlvCompassBeanInfo().getPropertyDescriptors())
            if (d.getName().equals("geographicNeedleStyle"))
                editor = d.createPropertyEditor(new IlvCompass());
        assertNotNull(editor);
        editor.setValue(IlvCompass.NEEDLE_STYLE_COMPASS_ROSE);
        assertEquals("Compass Rose", editor.getAsText());
        // The initialisation string names the constant with its fully qualified class.
        assertEquals("ilog.views.maps.beans.IlvCompass.NEEDLE_STYLE_COMPASS_ROSE",
                     editor.getJavaInitializationString());
        editor.setAsText("Cross");
        assertEquals(IlvCompass.NEEDLE_STYLE_CROSS, editor.getValue());
    }
}
