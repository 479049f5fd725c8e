package com.selmelin.push.sdk.device;

import com.selmelin.push.sdk.common.DeviceIdUtil;

/**
 * 请求签名摘要
 */
public class HashUtils {

    /**
     * Lowercase MD5 hex of the text.
     */
    public static String hash(String text) {
        return DeviceIdUtil.md5Hex(text, false);
    }
}
