/*
 * A JavaBeans property editor that shows the two series-type integer constants of
 * IlvSwingTableDataSource by their names. It converts text to values and back through two parallel
 * arrays, and produces Java source that names the constant.
 */
package ilog.views.chart.beans.editor;

import ilog.views.chart.data.IlvSwingTableDataSource;

import java.beans.PropertyEditorSupport;

/**
 * Edits the series type of an IlvSwingTableDataSource: COLUMN_SERIES or ROW_SERIES.
 */
public class IlvTableModelTypeEditor extends PropertyEditorSupport {
    /**
     * TAGS and VALUES are parallel: the tag at index i names the value at index i.
     */
    private static final String[] TAGS = {"COLUMN_SERIES", "ROW_SERIES"};
    private static final int[] VALUES = {IlvSwingTableDataSource.COLUMN_SERIES,
                                         IlvSwingTableDataSource.ROW_SERIES};

    public String[] getTags() {
        // A clone is returned so callers cannot change the shared array.
        return TAGS.clone();
    }

    public String getAsText() {
        // The edited value must be a non-null Integer, or this line throws.
        int v = ((Integer) getValue()).intValue();
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == v) {
                return TAGS[i];
            }
        }
        // A value that matches neither constant is shown as its number.
        return String.valueOf(v);
    }

    public void setAsText(String text) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(text)) {
                setValue(Integer.valueOf(VALUES[i]));
                return;
            }
        }
        // Only the exact, case-sensitive tag names are accepted.
        throw new IllegalArgumentException(text);
    }

    public String getJavaInitializationString() {
        // For COLUMN_SERIES this gives the fully qualified constant name.
        return "ilog.views.chart.data.IlvSwingTableDataSource." + getAsText();
    }
}
