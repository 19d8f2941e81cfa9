/*
 * Checks the bean infos. IlvSwingTableDataSource's introspected properties give seriesType a
 * custom editor and hide dataSets. That editor converts between the text ROW_SERIES, the
 * constant's value, and a Java initializer string while driving the bean's real setter and getter.
 * A second test instantiates eight bean info classes and requires each to return all four standard
 * icon kinds at 16 or 32 pixels square.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.beans.editor.IlvTableModelTypeEditor;
import ilog.views.gantt.model.IlvDefaultGanttModelBeanInfo;
import ilog.views.gantt.xml.IlvSDXLFileConnectorBeanInfo;
import ilog.views.maps.beans.IlvCompassBeanInfo;
import ilog.views.maps.rendering.IlvMapAreaRenderingStyleBeanInfo;
import ilog.views.maps.rendering.IlvMapLineRenderingStyleBeanInfo;
import ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo;
import ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class IlvSwingTableDataSourceBeanInfoTest {

    @Test
    void seriesTypeIsEditedThroughTheBeanInfo() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(IlvSwingTableDataSource.class);
        PropertyDescriptor seriesType = null;
        PropertyDescriptor dataSets = null;
        PropertyDescriptor[] pds = info.getPropertyDescriptors();
        // Descriptors are found by name. If either is absent, the assertions below fail with a
        // NullPointerException.
        for (int i = 0; i < pds.length; i++) {
            if (pds[i].getName().equals("seriesType")) {
                seriesType = pds[i];
            } else if (pds[i].getName().equals("dataSets")) {
                dataSets = pds[i];
            }
        }
        assertEquals(IlvTableModelTypeEditor.class, seriesType.getPropertyEditorClass());
        assertTrue(dataSets.isHidden());

        IlvSwingTableDataSource source = new IlvSwingTableDataSource(
            new DefaultTableModel(new Object[][] {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}}, new Object[] {"a", "b", "c"}));
        // Three table columns give three data sets under the default series type. After switching
        // to row series, the two rows give two.
        assertEquals(3, source.getDataSetCount());
        // The editor is created for this source. setAsText turns the constant's name into a value,
        // which the bean's write method then stores.
        PropertyEditor editor = seriesType.createPropertyEditor(source);
        editor.setAsText("ROW_SERIES");
        seriesType.getWriteMethod().invoke(source, editor.getValue());
        assertEquals(IlvSwingTableDataSource.ROW_SERIES, source.getSeriesType());
        assertEquals(2, source.getDataSetCount());
        // Feeding the value read back into the editor checks the reverse conversion, from value to
        // text.
        editor.setValue(seriesType.getReadMethod().invoke(source));
        assertEquals("ROW_SERIES", editor.getAsText());
        // The initializer names the constant with its fully qualified class, so generated code can
        // refer to it.
        assertEquals("ilog.views.chart.data.IlvSwingTableDataSource.ROW_SERIES",
                     editor.getJavaInitializationString());
    }

    @Test
    void everyBeanInfoGivesItsFourIconsAtTheirSize() throws Exception {
        Class<?>[] infos = {IlvSwingTableDataSourceBeanInfo.class, IlvDefaultGanttModelBeanInfo.class,
            IlvSDXLFileConnectorBeanInfo.class, IlvCompassBeanInfo.class, IlvMapLineRenderingStyleBeanInfo.class,
            IlvMapPointRenderingStyleBeanInfo.class, IlvMapTextRenderingStyleBeanInfo.class,
            IlvMapAreaRenderingStyleBeanInfo.class};
        // Each pair holds an icon kind constant and the edge length in pixels expected for it.
        int[][] kindsAndSizes = {{BeanInfo.ICON_COLOR_16x16, 16}, {BeanInfo.ICON_COLOR_32x32, 32},
            {BeanInfo.ICON_MONO_16x16, 16}, {BeanInfo.ICON_MONO_32x32, 32}};
        for (Class<?> c : infos) {
            BeanInfo info = (BeanInfo) c.getDeclaredConstructor().newInstance();
            for (int[] kindAndSize : kindsAndSizes) {
                // The failure message names the class and the icon kind, so a failure inside the
                // loop points at the exact icon.
                String what = c.getSimpleName() + " icon " + kindAndSize[0];
                Image image = info.getIcon(kindAndSize[0]);
                assertNotNull(image, what);
                // ImageIcon waits for the image to load, so the width and height it reports are
                // the real ones.
                ImageIcon icon = new ImageIcon(image);
                assertEquals(kindAndSize[1], icon.getIconWidth(), what);
                assertEquals(kindAndSize[1], icon.getIconHeight(), what);
            }
        }
    }
}
