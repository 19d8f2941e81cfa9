/*
 * Provides the start or end symbol of a summary activity, with a tool tip that shows the date
 * matching the symbol's alignment. With HTML tool tips the activity name is added above the date.
 * The date format can be replaced per symbol.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.swing.IlvToolTipManager;
import ilog.views.util.swing.IlvSwingUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * The <code>IlvActivitySymbol</code> class is used to represent start and end
 * symbols for a summary or summary marker activity.
 */
public class IlvActivitySymbol extends IlvBasicActivitySymbol {
    /**
     * One format instance serves every activity this symbol renders.
     */
    private DateFormat toolTipDateFormat =
            DateFormat.getDateTimeInstance();

    /**
     * Returns the format used to create the tool tip start or end date texts.
     *
     * @return The format used to create the tool tip start or end date texts.
     */
    public DateFormat getToolTipDateFormat()
    {
        return toolTipDateFormat;
    }

    /**
     * Sets the format used to create the tool tip start or end date texts.
     *
     * @param toolTipDateFormat a DateFormat used to print tooltip text.
     *
     */
    public void setToolTipDateFormat(DateFormat toolTipDateFormat)
    {
        this.toolTipDateFormat = toolTipDateFormat;
    }

    public String getToolTipText(IlvActivityGraphic ag,
                                 IlvPoint p,
                                 IlvTransformer tr)
    {
        IlvActivity a = ag.getActivity();
        Date date;
        // Alignment 0 shows the start time, any other the end time
        if (getAlignment() == START)
            date = a.getStartTime();
        else
            date = a.getEndTime();
        // Which date is formatted depends only on the alignment, not on the pointer position.
        String dateString = toolTipDateFormat.format(date);
        // If formatting yields null, the fixed tool tip text from `IlvActivityGraphicRenderer` is
        // returned instead.
        if (dateString != null) {
            // The HTML form puts the activity name on the first line and the date on the second.
            // Otherwise only the date is returned.
            if (IlvSwingUtil.isHTMLToolTipsSupported()) {
                String[] lines = {a.getName(), dateString};
                return IlvToolTipManager.createMultiLineToolTipText(lines, 2);
            }
            return dateString;
        }
        return getToolTipText();
    }
}
