package com.selmelin.push.sdk.device;

import com.selmelin.push.sdk.common.TimeUtil;

import java.util.UUID;

/**
 * 请求与设备ID生成
 */
public class IdGenerator {

    /**
     * A random UUID without dashes, 32 hex characters.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A time-ordered id from TimeUtil.uniqueTimestamp.
     */
    public static String nextId() {
        return String.valueOf(TimeUtil.uniqueTimestamp());
    }
}
