package com.telbelio.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Server dates are strings in the form "yyyy-MM-dd HH:mm:ss", e.g. "2017-03-05 10:00:00".
 */
public class DateUtils {
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Epoch milliseconds of a server date. Null, empty or unparsable input gives 0.
     */
    public static long dateToStamp(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Time since the date: 刚刚 (under a minute, or in the future), N分钟前, N小时前, N天前 (under 30
     * days), then the date part ("yyyy-MM-dd"). Null gives "", an unparsable date is returned as is.
     */
    public static String getDiffOfCurrentData(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        long stamp = dateToStamp(date);
        if (stamp == 0) {
            return date;
        }
        long diff = System.currentTimeMillis() - stamp;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return date.split(" ")[0];
    }

    /**
     * 视频时长：秒数转 "mm:ss"，满一小时为 "h:mm:ss"
     */
    public static String second2Time(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
