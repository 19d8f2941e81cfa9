package ilog.views.chart.data;

import ilog.views.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Describes IlvSwingTableDataSource to bean tools. Its four own properties come first, followed by
 * the superclass properties.
 */
public class IlvSwingTableDataSourceBeanInfo extends IlvBeanInfo {
    private static final Class dataSourceClass;

    static {
        // Loads the data source class by name once and caches it in beanClass.
        dataSourceClass = IlvSwingTableDataSourceBeanInfo.beanClass == null ? (IlvSwingTableDataSourceBeanInfo.beanClass = classForName("ilog.views.chart.data.IlvSwingTableDataSource")) : IlvSwingTableDataSourceBeanInfo.beanClass;
    }

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(
                IlvSwingTableDataSourceBeanInfo.dataSourceClass,
                new Object[] { "shortDescription", "A TableModel-aware datasource",
                               "isContainer", Boolean.FALSE,
                               "FOLDER", "JViews Chart",
                               "TOOLBAR", "JViews"
        });
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo[] infos = IlvBeanInfo.getSuperClassBeanInfo(
                IlvSwingTableDataSourceBeanInfo.dataSourceClass
        );
        // Only the first bean info returned for the superclass supplies the inherited properties.
        PropertyDescriptor[] superClassDescriptors = infos[0].getPropertyDescriptors();

        int superPropertiesNum = 0;
        if (superClassDescriptors != null) {
            superPropertiesNum = superClassDescriptors.length;
        }
        PropertyDescriptor[] myProperties = new PropertyDescriptor[] {
                                                                     createPropertyDescriptor(
                                                                             IlvSwingTableDataSourceBeanInfo.dataSourceClass,
                                                                             "XSeriesIndex",
                                                                             null
                                                                     ),
                                                                     createPropertyDescriptor(
                                                                             IlvSwingTableDataSourceBeanInfo.dataSourceClass,
                                                                             "dataLabelsIndex",
                                                                             null
                                                                     ),
                                                                     createPropertyDescriptor(
                                                                             IlvSwingTableDataSourceBeanInfo.dataSourceClass,
                                                                             "seriesType",
                                                                             new Object[] {"propertyEditorClass", tableModelTypeEditorClass == null ? (tableModelTypeEditorClass = classForName("ilog.views.chart.beans.editor.IlvTableModelTypeEditor")) : tableModelTypeEditorClass}
                                                                     ),
                                                                     createPropertyDescriptor(
                                                                             IlvSwingTableDataSourceBeanInfo.dataSourceClass,
                                                                             "tableModel",
                                                                             null
                                                                     )
        };
        // Layout: own properties at indices 0 to 3, superclass property i at index 4 + i.
        PropertyDescriptor[] allProperties = new PropertyDescriptor[superPropertiesNum + myProperties.length];

        int hidden_setDataSets_count = 0;
        int nonhidden_setDataSets_count = 0;
        for (int i = 0; i < superClassDescriptors.length; i++) {
            PropertyDescriptor descriptor = superClassDescriptors[i];
            final Method readMethod = descriptor.getReadMethod();
            String readMethodName = (readMethod == null) ? null :
                readMethod.getName();
            final Method writeMethod = descriptor.getWriteMethod();
            String writeMethodName = (writeMethod == null) ? null :
                writeMethod.getName();
            if ((readMethodName != null) && (readMethodName.equals("setDataSets"))) {
                // The hidden descriptor is a copy. superClassDescriptors keeps the original entry,
                // and only allProperties gets the hidden one.
                descriptor = IlvBeanInfo.GetClone(descriptor);
                descriptor.setHidden(true);
                hidden_setDataSets_count++;
            }
            if ((writeMethodName != null) && (writeMethodName.equals("setDataSets"))) {
                descriptor = IlvBeanInfo.GetClone(descriptor);
                descriptor.setHidden(true);
                hidden_setDataSets_count++;
            }
            allProperties[myProperties.length + i] = descriptor;
        }

        // Exactly one setDataSets accessor must be found and hidden. Any other count throws the
        // first time the properties are requested.
        if (hidden_setDataSets_count != 1) {
            throw new RuntimeException("Bad hidden method(s)! Search for " + 
                                       1 + " hidden methods and found " + 
                                       hidden_setDataSets_count);
        }
        if (nonhidden_setDataSets_count != 0) {
            throw new RuntimeException("Bad unhidden method(s)! Search for " + 
                                       0 + " unhidden methods and found " + 
                                       nonhidden_setDataSets_count);
        }
        if (myProperties.length > 0) {
            // Own properties fill the front slots that the loop left empty.
            System.arraycopy(myProperties, 0, allProperties, 0, myProperties.length);
        }
        return allProperties;
    }

    public Image getIcon(int iconKind) {
        Image iconImage = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16 :
                iconImage = loadImage("beans/images/IlvSwingTableDataSourceColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32 :
                iconImage = loadImage("beans/images/IlvSwingTableDataSourceColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16 :
                iconImage = loadImage("beans/images/IlvSwingTableDataSourceMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32 :
                iconImage = loadImage("beans/images/IlvSwingTableDataSourceMono32.gif");
                break;
        }
        // Unknown icon kinds, and images that fail to load, fall back to the superclass icon.
        if (iconImage == null) {
            return super.getIcon(iconKind);
        } else {
            return iconImage;
        }

    }
    
    public BeanInfo[] getAdditionalBeanInfo() {
        // No additional bean infos are supplied.
        return null;
    }

    static Class tableModelTypeEditorClass;
    static Class beanClass;
    private static Class classForName(String name) {
        try {
            // Same by-name loading as in the data source. A missing class becomes
            // NoClassDefFoundError.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
/*
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
