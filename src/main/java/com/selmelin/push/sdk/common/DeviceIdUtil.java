/*
 * Produces a device identifier that stays the same across calls by caching it in APushClient.prefs
 * under "deviceId". getDeviceId reads the cached value and rejects it when it is empty or equals
 * the MD5 of the package name joined to a fixed suffix. In that case it builds a new id from the
 * Android ID, falling back to a random UUID, hashes "package_id" to lowercase hex and stores it.
 * md5Hex and toHex do the hashing both for that check and for the new value.
 */
package com.selmelin.push.sdk.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        // Used once, to build the "package_id" text that gets hashed.
        StringBuffer idString = new StringBuffer();
        String deviceId = loadCachedDeviceId();
        boolean invalidDeviceId = isInvalidDeviceId(context, deviceId);
        Logger.log("是否是非法设备ID：" + invalidDeviceId);
        if (invalidDeviceId || TextUtils.isEmpty(deviceId)) {  // 非法设备ID或者还未获取到设备ID
            String way = "";
            deviceId = "";
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("设备androidId=====" + androidId);
            // A null Android ID, the literal text "null" or one fixed excluded value are all
            // treated as unusable, which leaves deviceId empty so the UUID branch runs.
            if (androidId != null && !"9774d56d682e549c".equals(androidId) && !"null".equals(androidId)) {
                way = "获取设备唯一ID途径：Android_ID";
                deviceId = androidId;
            }
            if (TextUtils.isEmpty(deviceId)) {
                // Stripping the dashes leaves a 32-character hex string.
                deviceId = UUID.randomUUID().toString().replaceAll("-", "");
                way = "获取设备唯一ID途径：UUID";
            }
            String hashedId = DeviceIdUtil.md5Hex(idString.append(context.getPackageName()).append("_").append(deviceId).toString(), false);
            // md5Hex returns "" when hashing fails; the raw Android ID or UUID is then returned
            // unhashed and nothing is cached.
            if (!TextUtils.isEmpty(hashedId)) {
                // With prefs null the hash is still returned but not cached, so a UUID-based id
                // changes on every call.
                if (APushClient.prefs != null) {
                    APushClient.prefs.put("deviceId", hashedId);
                }
                deviceId = hashedId;
            }
            String msg = way + "|设备唯一ID：" + deviceId;
            Logger.log(msg);
            RemoteLogger.log(msg);
        } else {
            String msg = "获取设备唯一ID途径：Shared缓存|设备唯一ID：" + deviceId;
            Logger.log(msg);
            RemoteLogger.log(msg);
        }
        return deviceId;
    }

    private static String loadCachedDeviceId() {
        // Returning "" makes getDeviceId generate a fresh id.
        if (APushClient.prefs == null) {
            return "";
        }
        return APushClient.prefs.getString("deviceId");
    }

    private static boolean isInvalidDeviceId(Context context, String deviceId) {
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                // The comparison value is built the same way as a new id, "package_" plus a fixed
                // suffix, so a cached id derived from that suffix is rejected and regenerated.
                String idValue = md5Hex(context.getPackageName() + "_" + "02:00:00:00:00:00", false);
                if (idValue != null) {
                    return idValue.equals(deviceId);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Returns "" instead of throwing when the digest fails; s is encoded with the platform default
     * charset.
     */
    public static String md5Hex(String s, boolean upper) {
        String md5Hex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes());
            md5Hex = toHex(bytes, upper);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return md5Hex;
    }

    /**
     * upper only selects upper or lower case. Each byte becomes exactly two characters: -1
     * becomes 255, written "ff", and 10 is written "0a".
     */
    private static String toHex(byte[] bytes, boolean upper) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int byteValue = bytes[i];
            if (byteValue < 0) {
                byteValue = 256 + byteValue;
            }
            if (byteValue < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(byteValue));
        }
        String result;
        if (upper) {
            result = hexString.toString().toUpperCase();
        } else {
            result = hexString.toString().toLowerCase();
        }
        return result;
    }
}
