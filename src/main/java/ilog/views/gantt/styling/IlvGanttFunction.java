package ilog.views.gantt.styling;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.util.css.Function;
import ilog.views.util.css.IlvCSSmodel;

import java.util.Date;

/**
 * This class defines additional functions used in the gantt-css stylesheet.
 */
public class IlvGanttFunction {

    /**
     * Never instantiated; the class only groups the nested style functions.
     */
    private IlvGanttFunction() {
    }

    // function for getting an activity property
    static class ActivityProperty
        extends Function {

        public ActivityProperty() {
        }

        /**
         * Returns the name of the function.
         *
         * @return the name of the function.
         */
        public String getName() {
            return "activityProperty";
        }

        /**
         * Returns the string of delimiters that separate function arguments.
         *
         * @return "," character for this function.
         */
        public String getDelimiters() {
            return ",";
        }

        /**
         * Evaluates the function.
         *
         * @param arguments a list of style parameter arguments.
         * @param type the type of style parameter being evaluated.
         * @param model a style model.
         * @param protocol interface to the style engine framework.
         * @param object to apply the style to.
         * @param subPart for which the style is being evaluated.
         *
         * @return a value for the style property.
         */
        public Object call(Object[] arguments, Class type, IlvCSSmodel model,
                           Object protocol, Object object, Object subPart) {

            // Exactly two arguments are expected: the activity, then the property name. Any other
            // count gives null, so the style property gets no value.
            if (arguments.length != 2) {
                return null;
            }
            // Any first argument that is not an IlvGeneralActivity also gives null.
            if (!(arguments[0] instanceof ilog.views.gantt.model.general.IlvGeneralActivity)) {
                return null;
            }

            // The name is taken with toString, so a non-string literal is accepted as the property
            // name.
            return ((IlvGeneralActivity)arguments[0]).getProperty(arguments[1].toString());
        }
    }


    // function for getting a formatted String representation of an IlvDuration.
    static class FormatDuration
        extends Function {

        public FormatDuration() {
        }

        /**
         * Returns the name of the function.
         *
         * @return the name of the function.
         */
        public String getName() {
            return "formatDuration";
        }

        /**
         * Returns the string of delimiters that separate function arguments.
         *
         * @return "," character for this function.
         */
        public String getDelimiters() {
            return ",";
        }

        /**
         * Evaluates the function.
         *
         * @param arguments a list of style parameter arguments.
         * @param type the type of style parameter being evaluated.
         * @param model a style model.
         * @param protocol interface to the style engine framework.
         * @param object to apply the style to.
         * @param subPart for which the style is being evaluated.
         *
         * @return a value for the style property.
         */
        public Object call(Object[] arguments, Class type, IlvCSSmodel model,
                           Object protocol, Object object, Object subPart) {
            String ret = null;
            IlvDurationFormat df = null;
            // Arguments are the format name, then the duration. A wrong count or an unrecognized
            // format name leaves df null, and the result is null.
            if (arguments.length == 2) {
                String arg0 = arguments[0].toString();
                if (arg0.equals("TIME_UNIT_MEDIUM")) {
                    df = new IlvDurationFormat(IlvDurationFormat.TIME_UNIT_MEDIUM);
                } else if (arg0.equals("TIME_UNIT_SHORT")) {
                    df = new IlvDurationFormat(IlvDurationFormat.TIME_UNIT_SHORT);
                } else if (arg0.equals("LARGEST_UNIT_MEDIUM")) {
                    df = new IlvDurationFormat(1);
                } else if (arg0.equals("H_M_S")) {
                    df = new IlvDurationFormat(0);
                }
                if (df != null) {
                    // The second argument must be an IlvDuration; any other type raises
                    // ClassCastException here.
                    ret = df.format((IlvDuration)arguments[1]);
                }
            }
            return ret;
        }
    }

    // function for getting a formatted String representation of an java.util.Date.
    //  calling formatDate("EEE, d MMM yyyy HH:mm:ss Z", date);
    static class FormatDate
        extends Function {

        public FormatDate() {
        }

        /**
         * Returns the name of the function.
         *
         * @return the name of the function.
         */
        public String getName() {
            return "formatDate";
        }

        /**
         * Returns the string of delimiters that separate function arguments.
         *
         * @return "," character for this function.
         */
        public String getDelimiters() {
            return ",";
        }

        /**
         * Evaluates the function.
         *
         * @param arguments a list of style parameter arguments.
         * @param type the type of style parameter being evaluated.
         * @param model a style model.
         * @param protocol interface to the style engine framework.
         * @param object to apply the style to.
         * @param subPart for which the style is being evaluated.
         *
         * @return a value for the style property.
         */
        public Object call(Object[] arguments, Class type, IlvCSSmodel model,
                           Object protocol, Object object, Object subPart) {
            String ret = null;
            java.text.SimpleDateFormat df = null;
            // The first argument is a SimpleDateFormat pattern, for example formatDate("EEE, d MMM
            // yyyy HH:mm:ss Z", date).
            if (arguments.length == 2) {
                try {
                    // An invalid pattern makes this constructor throw. The exception is swallowed,
                    // df stays null, and null is returned. A new formatter per call means no
                    // SimpleDateFormat, which is not thread-safe, is shared between evaluations.
                    df = new java.text.SimpleDateFormat(arguments[0].toString());
                } catch (Exception e) {
                }
                if (df != null) {
                    // The second argument must be a java.util.Date, or ClassCastException is
                    // raised.
                    ret = df.format((Date)arguments[1]);
                }
            }
            return ret;
        }
    }

}
