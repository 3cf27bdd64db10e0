package com.lorretec.eweixin.util;

import android.content.Context;

import com.selnotix.kkplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates and times for the lists, in the device's time zone. */
public class TimeUtil {

    /** True when both times fall on the same calendar day. */
    public static boolean sameDay(long time1, long time2) {
        return getTimeStr("yyyyMMdd", time1).equals(getTimeStr("yyyyMMdd", time2));
    }

    /** The day of the month, two digits, e.g. "05". */
    public static String getDay(long time) {
        return getTimeStr("dd", time);
    }

    /** The month, two digits, e.g. "12". */
    public static String getMonth(long time) {
        return getTimeStr("MM", time);
    }

    /** "Today" or "tomorrow" when the time falls on one of them, else "". */
    public static String getTodayOrTomorrow(Context context, long time) {
        Calendar day = Calendar.getInstance();
        if (sameDay(time, day.getTimeInMillis())) {
            return context.getString(R.string.m_time_today);
        }
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (sameDay(time, day.getTimeInMillis())) {
            return context.getString(R.string.m_time_tomorrow);
        }
        return "";
    }

    /** The time in the given SimpleDateFormat pattern, e.g. "HH:mm". */
    public static String getTimeStr(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A duration in ms as "mm:ss", or "H:mm:ss" from an hour on. */
    public static String getElapseTimeForShow(Context context, int ms) {
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }
}
