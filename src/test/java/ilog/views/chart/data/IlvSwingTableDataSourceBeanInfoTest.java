package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.beans.editor.IlvTableModelTypeEditor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class IlvSwingTableDataSourceBeanInfoTest {

    @Test
    void seriesTypeIsEditedThroughTheBeanInfo() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(IlvSwingTableDataSource.class);
        PropertyDescriptor seriesType = null;
        PropertyDescriptor dataSets = null;
        PropertyDescriptor[] pds = info.getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            if (pds[i].getName().equals("seriesType")) {
                seriesType = pds[i];
            } else if (pds[i].getName().equals("dataSets")) {
                dataSets = pds[i];
            }
        }
        assertEquals(IlvTableModelTypeEditor.class, seriesType.getPropertyEditorClass());
        assertTrue(dataSets.isHidden());
        assertNotNull(info.getIcon(BeanInfo.ICON_MONO_32x32));

        IlvSwingTableDataSource source = new IlvSwingTableDataSource(
            new DefaultTableModel(new Object[][] {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}}, new Object[] {"a", "b", "c"}));
        assertEquals(3, source.getDataSetCount());
        PropertyEditor editor = seriesType.createPropertyEditor(source);
        editor.setAsText("ROW_SERIES");
        seriesType.getWriteMethod().invoke(source, editor.getValue());
        assertEquals(IlvSwingTableDataSource.ROW_SERIES, source.getSeriesType());
        assertEquals(2, source.getDataSetCount());
        editor.setValue(seriesType.getReadMethod().invoke(source));
        assertEquals("ROW_SERIES", editor.getAsText());
        assertEquals("ilog.views.chart.data.IlvSwingTableDataSource.ROW_SERIES",
                     editor.getJavaInitializationString());
    }
}
