/*
 * Combines epoch milliseconds with six digits from System.nanoTime into one long.
 */
package com.selmelin.push.sdk.common;

/**
 * 获取时间戳工具类
 */
public class TimeUtil {

    private static long NANO_RANGE = 1000000;

    public static long uniqueTimestamp() {
        long nano = System.nanoTime();
        long nanoDiff = nano % NANO_RANGE;
        long milli = System.currentTimeMillis();
        // E.g. milli 1700000000123 and nanoDiff 789123 give 1700000000123789123.
        return milli * NANO_RANGE + nanoDiff;
    }
}
