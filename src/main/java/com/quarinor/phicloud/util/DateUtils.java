/*
 * Converts between epoch milliseconds and date strings with SimpleDateFormat, building a new
 * formatter on each call. Parsers fall back to the current time when a string fails to parse.
 */
package com.quarinor.phicloud.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间处理类
 */
public class DateUtils {

    /**
     * 将yyyyMMdd格式的日期(GMT)转换为时间戳
     */
    public static long parseCompactDate(String date) {
        // The compact form is read in GMT, so the result is midnight GMT of that day. The other
        // methods use the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Starting from new Date() means a string that fails to parse returns the current time
        // instead of throwing.
        Date date1 = new Date();
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime();
    }

    public static long parseDateWithPattern(String date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // The pattern comes from the caller, and the same current-time fallback applies when
        // parsing fails.
        Date date1 = new Date();
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime();
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatMinute(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    public static String formatDate(long milliseconds, String pattern) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    public static long parseMinute(String time) {
        // Empty or null input returns the current time without any parsing.
        if (TextUtils.isEmpty(time)) {
            return System.currentTimeMillis();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        Log.i("fcr", "time:::" + time);
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatMinuteDate(long milliseconds) {
        // Gives the same output as formatMinute for the same input.
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }
}
