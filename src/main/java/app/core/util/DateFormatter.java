/*
 * Static helpers that turn Dates into display text with the device's own date and time formats,
 * and that compare calendar days.
 */
package app.core.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates in the device's date and time styles; a null time zone means the default one.
 */
public class DateFormatter {
    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 of the next day
     * count as different days.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }

    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * Date first, then time, joined by a space, both in the same zone.
     */
    public static String format(Context context, Date date, TimeZone timeZone) {
        return formatDate(context, date, timeZone) + " " + formatTime(context, date, timeZone);
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long millis) {
        // Integer division drops partial seconds: 3725000 ms gives 3725 s and "1:02:05", while
        // 65999 ms gives 65 s and "1:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
