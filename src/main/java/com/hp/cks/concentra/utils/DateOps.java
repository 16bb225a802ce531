package com.hp.cks.concentra.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class DateOps {
    /**
     * Returns a date in the standard format. Use for UI dates
     */
    public static String getStandardUIDate(Date d) {
        if (d != null) {
            // Uses the JVM default time zone and locale, so month names follow the server locale.
            return formatDate(d, CksConstants.STANDARD_DATE);
        }
        else {
            return CksConstants.NO_VALUE;
        }
    }

    /** Returns a date based on the format passed, or the standard if null passed */
    public static String getUIDate(Date d, String format) {
        if (d != null) {
            // A null or empty format falls back to STANDARD_DATE.
            if (format == null || format.length() < 1) {
                return getStandardUIDate(d);

            }
            return formatDate(d, format);
        }
        else {
            return CksConstants.NO_VALUE;
        }
    }

    /** Utility method to format date*/
    public static String formatDate(Date d, String format) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe to share.
        // Callers pass a non-null d; the null checks live in the callers above.
        DateFormat niceFormat = new SimpleDateFormat(format);
        return niceFormat.format(d);
    }

    /** Utility method to format date with timezone offset*/
    public static String formatDateWithTimezone(Date date, String format, String timezone) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            // An unrecognised zone ID gives GMT rather than an error.
            TimeZone tz = TimeZone.getTimeZone(timezone);
            dateFormat.setTimeZone(tz);
            return (dateFormat.format(date));
        }
        else {
            return "";
        }
    }

    /** Utility method to format date with timezone offset*/
    public static String formatDateWithTimezone(String date, String sourceFormat, String targetFormat, String targetTimezone)
            throws ParseException {
        TimeZone sourceTZ = TimeZone.getDefault();
        SimpleDateFormat sourceDateFormat = new SimpleDateFormat(sourceFormat);
        // The default timezone name is appended to the date before parsing with the source format

        Date d = sourceDateFormat.parse(date + sourceTZ.getDisplayName());

        return formatDateWithTimezone(d, targetFormat, targetTimezone);
    }

    public static Vector dateArrayToVector(Date[] newValue) {
        Vector temp = null;
        // A null array gives null, not an empty Vector.
        if (newValue == null) {
            return temp;
        }
        temp = new Vector();

        for (int i = 0; i < newValue.length; i++) {
            temp.add(newValue[i]);

        }

        return temp;
    }

    public static Date[] vectorToDateArray(Vector v) {
        // Every element must be a Date, or toArray throws ArrayStoreException. The array is the
        // exact size, so toArray fills it and returns it.
        Date[] s = new Date[v.size()];
        // Convert the vector to be an array of the correct length of dates
        return (Date[]) v.toArray(s);
    }

    /** If compareTime is false, disregards the time element when comparing. Only returns 0 if both are null or are equal*/
    public static int compareDates(Date d1, Date d2, boolean compareTime) throws DmRepositoryException {
        if (d1 == null && d2 == null) {
            return 0;
        }
        else if (d1 == null || d2 == null) {
            // Gives -1 whichever argument is the null one.
            return -1;
        }
        else {
            if (!compareTime) {
                try {
                    DateFormat df = new SimpleDateFormat(CksConstants.UI_DATE_FMT);
                    // Formats and reparses to get midnight in the default zone. For example, 10:30
                    // and 23:59 on the same day then compare as 0.
                    d1 = df.parse(df.format(d1));
                    d2 = df.parse(df.format(d2));
                }
                catch (ParseException ex) {
                    throw new DmRepositoryException("Error in compare dates:" + ex);
                }
            }
            return d1.compareTo(d2);
        }
    }

    /** For use where you do not want to do a cross-product compare, where order matters. */
    public static boolean compareDateArrayOrdered(Date[] one, Date[] two) {
        boolean outcome = true;
        // A null array and an empty array count as equal.
        if (one == null || one.length < 1) {
            if (two == null || two.length < 1) {
                outcome = true;
            }
            else {
                outcome = false;
            }
        }
        else if (two == null || two.length < 1) {
            outcome = false;
        }
        else if (one.length != two.length) {
            outcome = false;
        }
        else {
            for (int i = 0; i < one.length; i++) {
                if (one[i] == null && two[i] == null) {
                    continue;
                }
                else if (one[i] == null) {
                    outcome = false;
                    break;
                }
                else if (two[i] == null) {
                    outcome = false;
                    break;
                }
                // Date.equals compares to the millisecond.
                if (one[i].equals(two[i])) {
                    continue;
                }
                else {
                    outcome = false;
                    break;
                }
            }
        }
        return outcome;
    }

    public static Date maximumDate(Date d1, Date d2) throws DmRepositoryException {
        if (d1 == null) {
            // Both null gives null. Equal dates return d1.
            return d2;
        }
        else if (d2 == null) {
            return d1;
        }
        else if (d1.compareTo(d2) < 0) {
            return d2;
        }
        else {
            return d1;
        }
    }
}
