package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stand-in for the Meizu push SDK (a vendor device service that can't be had here). A registration
 * is accepted and never answered, as on a machine without the service.
 */
public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }
}
