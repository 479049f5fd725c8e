/*
 * Formats times with SimpleDateFormat patterns, for a given instant in milliseconds or for the
 * current time.
 */
package com.selmelin.push.sdk.device;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

    public static String format(long millis, String pattern) {
        // A new formatter per call, so no formatter is shared between threads; the default locale
        // and time zone apply.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String format(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String formatNow(String pattern) {
        return format(pattern);
    }
}
