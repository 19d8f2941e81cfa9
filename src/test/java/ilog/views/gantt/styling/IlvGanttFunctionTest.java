/*
 * Checks the three Gantt style-sheet functions registered on a plain IlvBeansInterpretation. A
 * sheet written to a temporary file assigns the four string properties of a Labels bean from
 * formatDate, formatDuration and activityProperty applied to one activity, and customizeBean sets
 * them. ActivityModel presents that activity as the only node and answers attribute lookups from
 * its properties. The expected texts are rebuilt with SimpleDateFormat and IlvDurationFormat, so
 * they follow the default time zone the functions use rather than fixed strings.
 */
package ilog.views.gantt.styling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.util.css.IlvCSSmodel;
import ilog.views.util.css.model.IlvBeansInterpretation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvGanttFunctionTest
{
    @TempDir
    Path dir;

    /**
     * A model of one activity node.
     */
    static class ActivityModel implements IlvCSSmodel
    {
        /**
         * The one activity every node stands for; getRoot, getID and getValueAsObject all answer
         * from it whatever node they are given.
         */
        final IlvGeneralActivity activity;

        ActivityModel(IlvGeneralActivity activity)
        {
            this.activity = activity;
        }

        public Object getRoot()
        {
            return activity;
        }

        public Object[] getChildrenAsArray(Object node)
        {
            return null;
        }

        public String getType(Object node)
        {
            return "activity";
        }

        public String getID(Object node)
        {
            return activity.getID();
        }

        public String getCSSclasses(Object node)
        {
            return null;
        }

        public String[] getCSSPseudoClasses(Object node)
        {
            return null;
        }

        public Object getValueAsObject(Object node, String name)
        {
            // Attribute lookups go to the activity's properties; the test sets cost to the string
            // "120", which reaches Labels unchanged.
            return activity.getProperty(name);
        }
    }

    /**
     * A bean with text properties.
     */
    public static class Labels
    {
        /**
         * All fields start null; the test presets none to see what a failing function does to an
         * existing value.
         */
        private String date, duration, cost, none;

        public String getDate() { return date; }
        public void setDate(String date) { this.date = date; }
        public String getDuration() { return duration; }
        public void setDuration(String duration) { this.duration = duration; }
        public String getCost() { return cost; }
        public void setCost(String cost) { this.cost = cost; }
        public String getNone() { return none; }
        public void setNone(String none) { this.none = none; }
    }

    @Test
    void theGanttFunctionsFormatTheActivityValuesInAStyleSheet() throws Exception
    {
        // 86400000 ms is one day, so start lies 365 days after the epoch.
        Date start = new Date(86400000L * 365);
        IlvGeneralActivity activity = new IlvGeneralActivity("A1", "Walls", start,
                                                             IlvDuration.ONE_DAY.multiply(2));
        activity.setProperty("cost", "120");
        Path sheet = dir.resolve("f.css");
        // NO_SUCH_FORMAT is not a known format constant, so that declaration exercises the failing
        // path of formatDuration.
        Files.writeString(sheet, "activity {"
            + " date: formatDate(\"yyyy-MM-dd, HH\", @startTime);"
            + " duration: formatDuration(TIME_UNIT_SHORT, @duration);"
            + " cost: activityProperty(@, cost);"
            + " none: formatDuration(NO_SUCH_FORMAT, @duration) }");
        // A plain IlvBeansInterpretation is used, so the three functions reach the sheet only
        // through the registerFunction calls below.
        IlvBeansInterpretation interpretation = new IlvBeansInterpretation();
        interpretation.registerFunction(new IlvGanttFunction.FormatDate());
        interpretation.registerFunction(new IlvGanttFunction.FormatDuration());
        interpretation.registerFunction(new IlvGanttFunction.ActivityProperty());
        interpretation.setStyleSheets(new String[] {sheet.toString()});
        Labels labels = new Labels();
        labels.setNone("kept?");

        // Applies the matching activity rule to labels in place, taking values from the one
        // activity.
        interpretation.customizeBean(new ActivityModel(activity), activity, null, labels, null);

        assertEquals(new SimpleDateFormat("yyyy-MM-dd, HH").format(start), labels.getDate());
        assertEquals(new IlvDurationFormat(IlvDurationFormat.TIME_UNIT_SHORT)
                         .format(IlvDuration.ONE_DAY.multiply(2)), labels.getDuration());
        assertEquals("120", labels.getCost());
        // The preset "kept?" ends up null: formatDuration with an unknown format yields null, and
        // that null is still assigned rather than leaving the old value.
        assertNull(labels.getNone());
    }
}
