/*
 * Converts between Calendar values and text, and derives day boundaries and day counts. Each
 * parser builds its own SimpleDateFormat per call, reads the text in the device's default time
 * zone, and returns null instead of throwing when the text does not fit. Formatters take their
 * pattern either from string resources or from a literal, always with English locale, so names do
 * not follow the device language. The field formatters return "" for a null Calendar, while the
 * other formatters call getTime on it directly.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;

/**
 * 日付
 */
public class CalendarUtil {

    @SuppressLint("SimpleDateFormat")
    public static Calendar string2CalendarYMD(String ymd) {
        // The format is lenient by default, so out-of-range fields such as month 13 roll into the
        // next year. Text left over after the date is ignored rather than rejected.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        Date date;
        try {
            date = sdf.parse(ymd);
        } catch (ParseException e) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());

        // Clears the time fields in place, so two dates parsed this way compare equal when they
        // fall on the same day.
        trimTime(calendar);

        return calendar;
    }

    @SuppressLint("SimpleDateFormat")
    public static Calendar string2CalendarYMDHMS(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Date date;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            // Unlike string2CalendarYMD, a failed parse is printed before null is returned.
            e.printStackTrace();
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());

        // milliSec field is always remove
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    @SuppressLint("SimpleDateFormat")
    public static Calendar string2CalendarYMDHMS2(String str) {
        Calendar cal = null;

        // Null or empty input skips parsing and returns the initial null.
        if (!StringUtil.isEmpty(str)) {
            // Turns an ISO-style "yyyy-MM-ddTHH:mm:ssZ" into "yyyy-MM-dd HH:mm:ss". Because the
            // trailing Z is dropped rather than honored, the time is read in the default time
            // zone, not UTC.
            str = str.replace("T", " ");
            str = str.replace("Z", "");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date;
            try {
                date = sdf.parse(str);
            } catch (ParseException e) {
                return cal;
            }

            cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());

            // milliSec field is always remove
            cal.set(Calendar.MILLISECOND, 0);
        }

        return cal;
    }

    @SuppressLint("SimpleDateFormat")
    public static String string(Context context, Calendar cal) {
        // The pattern comes from a string resource, so it can differ per resource set;
        // Locale.ENGLISH keeps month and weekday names in English.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.event_YMD_format), Locale.ENGLISH);
        String res = format.format(cal.getTime());
        return res;
    }

    @SuppressLint("SimpleDateFormat")
    public static String string2(Context context, Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.event_YMD_format2), Locale.ENGLISH);
        String res = format.format(cal.getTime());
        return res;
    }

    @SuppressLint("SimpleDateFormat")
    public static String string3(Context context, Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.event_MD_format), Locale.ENGLISH);
        String res = format.format(cal.getTime());
        return res;
    }

    @SuppressLint("SimpleDateFormat")
    public static String stringNoLocalize(Calendar cal) {
        // A fixed pattern that does not depend on resources, the same one string2CalendarYMD
        // parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String res = format.format(cal.getTime());
        return res;
    }

    public static String stringYear(Calendar cal) {
        String res;
        // A null Calendar yields an empty string; the month, day, hour and minute helpers below
        // follow the same rule.
        if (cal == null) {
            res = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            res = format.format(cal.getTime());
        }

        return res;
    }

    public static String stringMonth(Calendar cal) {
        String res;
        if (cal == null) {
            res = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM", Locale.ENGLISH);
            res = format.format(cal.getTime());
        }

        return res;
    }

    public static String stringDay(Calendar cal) {
        String res;
        if (cal == null) {
            res = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd", Locale.ENGLISH);
            res = format.format(cal.getTime());
        }

        return res;
    }

    public static String stringHour(Calendar cal) {
        String res;
        if (cal == null) {
            res = "";
        } else {
            // "HH" is the 24-hour clock with a leading zero, so 7 p.m. gives "19".
            SimpleDateFormat format = new SimpleDateFormat("HH", Locale.ENGLISH);
            res = format.format(cal.getTime());
        }

        return res;
    }

    public static String stringMinute(Calendar cal) {
        String res;
        if (cal == null) {
            res = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("mm", Locale.ENGLISH);
            res = format.format(cal.getTime());
        }

        return res;
    }

    /**
     * Mutates the given Calendar; dayStart gives the same result on a copy.
     */
    public static void trimTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static Calendar dayStart(Calendar cal) {
        // Works on a clone, so the caller's Calendar keeps its time.
        Calendar start = (Calendar) cal.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    public static Calendar dayEnd(Calendar cal) {
        Calendar end = (Calendar) cal.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        // Seconds are set to 0, so the result is 23:59:00.000, the start of the day's last minute.
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        return end;
    }

    public static int dayDiff(Calendar from, Calendar to) {
        int diff = 0;

        if (from != null && to != null) {
            long fromMillis = from.getTime().getTime();
            long toMillis = to.getTime().getTime();
            // Elapsed milliseconds are divided down to whole days, truncating toward zero: 47
            // hours gives 1 and minus 36 hours gives -1. Either argument being null yields 0.
            diff = (int) ((toMillis - fromMillis) / 1000 / 60 / 60 / 24);
        }

        return diff;
    }

    /**
     * Wraps a Date in a new Calendar that uses the default time zone and locale.
     */
    public static Calendar Calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

}
