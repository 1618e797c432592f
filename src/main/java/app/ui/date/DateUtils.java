/*
 * Static helpers that compare, format, parse and convert java.util.Date values with
 * SimpleDateFormat patterns, plus shortcuts for now and yesterday. Each call builds its own
 * formatter, so no call shares state with another.
 */
package app.ui.date;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String compareDates(Date date1, Date date2) {
        // Returns ">" when date1 is later, "<" when it is earlier, and "=" when both hold the same
        // instant.
        if (date1.after(date2)) {
            return ">";
        }
        if (date2.after(date1)) {
            return "<";
        }
        return "=";
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * Parses input with fromFormat in the default locale and reformats it with toFormat. Input
     * that does not match fromFormat yields the empty string instead of an exception.
     */
    public static String convertDateFormat(String fromFormat, String toFormat, String input) {
        String result = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat(toFormat, Locale.getDefault());
        try {
            Date date = sdf1.parse(input);
            if (date != null)
                result = sdf2.format(date);
        } catch (ParseException ignore) {

        }
        return result;
    }

    public static Date getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    /**
     * Returns null when the text does not match the pattern, so callers must check the result
     * before using it.
     */
    public static Date parseDate(String propertyPeriodFrom, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(propertyPeriodFrom);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Subtracts one calendar day and keeps the current time of day.
     */
    public static Date getYesterday(){
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }
}
