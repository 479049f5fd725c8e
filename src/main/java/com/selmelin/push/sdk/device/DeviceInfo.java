/*
 * Static readers of device details, taken from android.os.Build, plus the device id from
 * DeviceIdUtil.
 */
package com.selmelin.push.sdk.device;

import android.os.Build;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DeviceIdUtil;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static String getManufacturer() {
        // The Build values are returned as the platform holds them, with no change.
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The same id DeviceIdUtil keeps for the application; "" before initialisation.
     */
    public static String getDeviceId() {
        return APushClient.application == null ? "" : DeviceIdUtil.getDeviceId(APushClient.application);
    }
}
