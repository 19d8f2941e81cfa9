/*
 * Parses SDXL date text with the one SimpleDateFormat given at construction.
 */
package ilog.views.gantt.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the dates of an SDXL document with the document's date format.
 */
public class IlvTimeReader
{
    private SimpleDateFormat format;

    public IlvTimeReader(SimpleDateFormat format)
    {
        this.format = format;
    }

    /**
     * Parses a date.
     * @exception ParseException if the text does not match the format.
     */
    public Date readTime(String text) throws ParseException
    {
        // SimpleDateFormat is not thread-safe, so a reader must not parse on several threads at
        // once. Parsing may also stop before trailing text.
        return format.parse(text);
    }
}
