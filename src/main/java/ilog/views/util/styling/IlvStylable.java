package ilog.views.util.styling;

/**
 * An object whose look is set by cascading style sheets.
 */
public interface IlvStylable
{
    /**
     * Sets all the style sheets, by decreasing priority.
     */
    void setStyleSheets(String[] styleSheets) throws IlvStylingException;

    /**
     * Sets the style sheet at the specified index.
     */
    void setStyleSheets(int index, String styleSheet) throws IlvStylingException;

    /**
     * Returns the style sheets.
     */
    String[] getStyleSheets();

    /**
     * Returns the style sheet at the specified index.
     */
    String getStyleSheets(int index);

    /**
     * Sets the mask of the debug messages of the style sheets.
     */
    void setStyleSheetDebugMask(int mask);

    /**
     * Returns the mask of the debug messages of the style sheets.
     */
    int getStyleSheetDebugMask();
}
