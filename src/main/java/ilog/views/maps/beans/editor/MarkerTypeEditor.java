package ilog.views.maps.beans.editor;

import ilog.views.graphic.IlvMarker;

import java.beans.PropertyEditorSupport;

/**
 * The property editor of the marker types of point rendering styles: it
 * shows the {@link IlvMarker} types by name and also reads them as numbers.
 */
public class MarkerTypeEditor extends PropertyEditorSupport {
    private static final String[] TAGS = {"Square", "Diamond", "Circle", "Cross", "Plus",
                                          "FilledSquare", "FilledCircle", "FilledDiamond",
                                          "Triangle", "FilledTriangle"};
    private static final int[] VALUES = {IlvMarker.SQUARE, IlvMarker.DIAMOND, IlvMarker.CIRCLE,
                                         IlvMarker.CROSS, IlvMarker.PLUS,
                                         IlvMarker.FILLED_SQUARE, IlvMarker.FILLED_CIRCLE,
                                         IlvMarker.FILLED_DIAMOND, IlvMarker.TRIANGLE,
                                         IlvMarker.FILLED_TRIANGLE};

    public String[] getTags() {
        return (String[]) TAGS.clone();
    }

    public String getAsText() {
        Object value = getValue();
        for (int i = 0; i < VALUES.length; i++) {
            if (Integer.valueOf(VALUES[i]).equals(value))
                return TAGS[i];
        }
        return String.valueOf(value);
    }

    public void setAsText(String text) {
        String s = text.trim();
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equalsIgnoreCase(s)) {
                setValue(Integer.valueOf(VALUES[i]));
                return;
            }
        }
        try {
            setValue(Integer.valueOf(s));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown marker type " + text);
        }
    }
}
