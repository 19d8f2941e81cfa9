package ilog.views.gantt.swing;

import java.awt.Dimension;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * IlvJTableHeader is a subclass of JTableHeader that allows to customize the height of the header.
 * 
 */
public class IlvJTableHeader extends JTableHeader {
    /**
     * Non-null only after an explicit setPreferredSize with a size; its width is then kept by
     * setPreferredHeight.
     */
    private Dimension preferredSize = null;
    /**
     * -1 means no height override, so the height computed by super is used.
     */
    private int preferredHeight = -1;

    /**
     * Constructs a <code>IlvJTableHeader</code> with the given <code>TableColumnModel</code>.
     * 
     * @param cm the column model
     * @see javax.swing.table.JTableHeader#JTableHeader(javax.swing.table.TableColumnModel)
     * @see javax.swing.table.DefaultTableColumnModel
     */
    public IlvJTableHeader(final TableColumnModel cm) {
        super(cm);
    }

    /**
     * Sets the preferred height for this header.
     * @param height Preferred header's height.
     */
    public void setPreferredHeight(final int height) {
        if (preferredSize != null) {
            // With an explicit size, a height of zero or more keeps that width; a negative height
            // clears the explicit size.
            if (height >= 0) setPreferredSize(new Dimension(preferredSize.width, height));
            else            setPreferredSize(null);
        } else {
            // Captured before the change so the event carries both the old and the new size.
            final Dimension old = getPreferredSize();
            preferredHeight = height;
            firePropertyChange("preferredSize", old, getPreferredSize());
        }
    }

    /**
     * Gets the preferred height for this header.
     * 
     * @return Preferred header's height.
     */
    public int getPreferredHeight() {
        return getPreferredSize().height;
    }

    /**
     * Sets the preferred size of this header.
     * 
     * @param size Header's preferred size.
     */
    public void setPreferredSize(final Dimension size) {
        preferredSize = size;
        if (size != null) preferredHeight = size.height;
        else              preferredHeight = -1;
        super.setPreferredSize(size);
    }

    /**
     * Gets the preferred size of this header.
     * 
     * @return Header's preferred size.
     */
    public Dimension getPreferredSize() {
        Dimension result = super.getPreferredSize();
        // Only the height is replaced: super (400, 20) with preferredHeight 30 gives (400, 30).
        if (preferredHeight >= 0) result = new Dimension(result.width, preferredHeight);
        return result;
    }
}
