package ilog.views.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.junit.jupiter.api.Test;

/**
 * Drives IlvBeanInfo the way the tree's BeanInfo classes (IlvSwingTableDataSourceBeanInfo) use
 * it: own descriptors first, a read-only one among them, then the superclass's, with one of them
 * hidden through a clone that leaves the superclass's descriptor as it was.
 */
class IlvBeanInfoTest
{
    public static class Base
    {
        public Object[] getDataSets() { return null; }
        public void setDataSets(Object[] sets) { }
        public String getName() { return null; }
    }

    public static class Source extends Base
    {
        public int getXSeriesIndex() { return 0; }
        public void setXSeriesIndex(int index) { }
        public int getRowCount() { return 0; }
    }

    public static class SourceBeanInfo extends IlvBeanInfo
    {
        public BeanDescriptor getBeanDescriptor()
        {
            return createBeanDescriptor(Source.class, new Object[] {
                "shortDescription", "A source", "isContainer", Boolean.FALSE });
        }

        public PropertyDescriptor[] getPropertyDescriptors()
        {
            PropertyDescriptor[] inherited =
                getSuperClassBeanInfo(Source.class)[0].getPropertyDescriptors();
            PropertyDescriptor[] own = {
                createPropertyDescriptor(Source.class, "XSeriesIndex", null),
                createPropertyDescriptor(Source.class, "rowCount", null)
            };
            PropertyDescriptor[] all = new PropertyDescriptor[own.length + inherited.length];
            System.arraycopy(own, 0, all, 0, own.length);
            for (int i = 0; i < inherited.length; i++) {
                PropertyDescriptor d = inherited[i];
                if (d.getWriteMethod() != null
                    && d.getWriteMethod().getName().equals("setDataSets")) {
                    d = GetClone(d);
                    d.setHidden(true);
                }
                all[own.length + i] = d;
            }
            return all;
        }
    }

    private static PropertyDescriptor find(BeanInfo info, String name)
    {
        for (PropertyDescriptor d : info.getPropertyDescriptors()) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    @Test
    void introspectorSeesTheDescriptorsOfTheBeanInfo() throws Exception
    {
        Introspector.flushCaches();
        BeanInfo info = Introspector.getBeanInfo(Source.class);

        BeanDescriptor bean = info.getBeanDescriptor();
        assertEquals("A source", bean.getShortDescription());
        assertEquals(Boolean.FALSE, bean.getValue("isContainer"));

        assertEquals("setXSeriesIndex", find(info, "XSeriesIndex").getWriteMethod().getName());
        PropertyDescriptor rowCount = find(info, "rowCount");
        assertEquals("getRowCount", rowCount.getReadMethod().getName());
        assertNull(rowCount.getWriteMethod());

        // The hidden descriptor is a clone; the superclass's own one stays visible.
        PropertyDescriptor dataSets = find(info, "dataSets");
        assertTrue(dataSets.isHidden());
        assertEquals("getDataSets", dataSets.getReadMethod().getName());
        assertFalse(find(IlvBeanInfo.getSuperClassBeanInfo(Source.class)[0], "dataSets").isHidden());
        assertEquals("getName", find(info, "name").getReadMethod().getName());
    }
}
