/*
 * Formats dates for display and file names and computes elapsed times, using Android's DateUtils
 * for the today and yesterday tests and locale-aware DateFormat for text.
 */
package de.belvezo.messenger.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import de.belvezo.messenger.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {


    /**
     * Digits-only, year-first pattern, so the names sort in time order; it uses the default locale
     * and time zone.
     */
    private static final SimpleDateFormat FILE_DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private DateUtil() {
    }

    public static String relativeTime(Date date) {
        long startTime = date.getTime();

        if (DateUtils.isToday(startTime)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        }

        return DateUtils.getRelativeTimeSpanString(startTime, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }
    /**
     * Null in gives null out. Today gives the short time, and yesterday gives the localized
     * yesterday string, a space and the short time. Anything older, or in the future, gives a
     * medium date with short time.
     */
    public static String prettyFormat(Context context, Date date) {
        if (date == null) {
            return null;
        }

        Resources res = context.getResources();

        if (DateUtils.isToday(date.getTime())) {
            DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            return format.format(date);
        }

        String yesterday = isYesterday(date) ? res.getString(R.string.yesterday) : null;
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        if (yesterday != null) {
            return yesterday + " " + format.format(date);
        }

        format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        return format.format(date);
    }

    /**
     * Shifts the date forward one day and asks whether that lands today: 23:00 yesterday plus 24
     * hours is 23:00 today, so true.
     */
    public static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static String formatCurrentFileDateTime() {
        return FILE_DATE_TIME_FORMAT.format(new Date());
    }

    /**
     * Integer division truncates: start 0, end 1999 gives 1; an end before the start gives a
     * negative result.
     */
    public static long getDurationInSeconds(long startTime, long endTime) {
        return (endTime - startTime) / 1000;
    }

    /**
     * Truncates twice: 125000 ms ago gives 125 s, then 2; a future date gives a negative count.
     */
    public static long minutesBetween(Date date) {
        long inMilliseconds = System.currentTimeMillis() - date.getTime();
        long inSeconds = inMilliseconds / 1000;
        return inSeconds / 60;
    }
}
