package com.soldalix.android.androidcommon.util;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date parsing and formatting in the device time zone. Server times come as
 * "yyyy-MM-dd HH:mm:ss" and dates as "yyyy-MM-dd"; days are shown as "yyyy-MM-dd" and times as
 * "yyyy-MM-dd HH:mm".
 */
public class DateParseUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Parses text with the given pattern; returns null if the text does not match.
     */
    public static Date parse(String text, String pattern) {
        try {
            // A new SimpleDateFormat on each call, because instances are not thread-safe. Uses the
            // device time zone and locale.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the leading "yyyy-MM-dd" of the text, so "1990-05-01" and "1990-05-01 00:00:00"
     * both give midnight of that day; returns null if the text does not start with a date.
     */
    public static Date parse(String text) {
        // SimpleDateFormat.parse stops once the pattern is matched, so trailing text such as a
        // time is ignored.
        return parse(text, DATE_PATTERN);
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    /**
     * Calendar days from start to end; negative when end is earlier.
     */
    public static int daysBetween(Date start, Date end) {
        // Times of day are dropped first, so 23:59 on May 1 to 00:01 on May 2 gives 1, not 0.
        return Days.daysBetween(LocalDate.fromDateFields(start), LocalDate.fromDateFields(end)).getDays();
    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Compares year and day of year in the device time zone, not elapsed hours.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Formats the day as "yyyy-MM-dd".
     */
    public static String format(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    /**
     * Re-formats a date or time string as "yyyy-MM-dd"; text that is not a date is returned as it
     * is.
     */
    public static String formatDate(String text) {
        // E.g. "1990-05-01 08:30:00" gives "1990-05-01"; "abc" gives "abc".
        Date date = parse(text);
        return date == null ? text : format(date);
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String formatDateTime(long millis) {
        // 24-hour clock in the device time zone; e.g. 0 gives "1970-01-01 00:00" when the zone is
        // UTC.
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(millis));
    }

    /**
     * Same as formatDateTime, so the result includes the date.
     */
    public static String formatTime(long millis) {
        return formatDateTime(millis);
    }
}
