/*
 * Converts Date values to and from text with one replaceable DateFormat, by default the locale's
 * date-time format. Both directions use whichever format is current, so setFormat affects every
 * later conversion.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * A property editor for dates that converts them to and from text with a date format.
 */
public class IlvFormattedDatePropertyEditor extends PropertyEditorSupport
{
    private DateFormat format = DateFormat.getDateTimeInstance();

    /**
     * Sets the format that converts dates to and from text.
     */
    public void setFormat(DateFormat format)
    {
        this.format = format;
    }

    public String getAsText()
    {
        Date date = (Date) getValue();
        return date == null ? null : format.format(date);
    }

    /**
     * @throws IllegalArgumentException if the text is not a date in the format.
     */
    public void setAsText(String text) throws IllegalArgumentException
    {
        try {
            setValue(format.parse(text));
        } catch (ParseException e) {
            // A parse failure is rethrown as the IllegalArgumentException that setAsText declares,
            // keeping only the message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
