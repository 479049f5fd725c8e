package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (a vendor device service that can't be had here). As on a machine
 * without the service, no registration id is ever issued.
 */
public class JPushInterface {

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
