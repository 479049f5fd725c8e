package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi MiPush SDK (a vendor device service that can't be had here). A
 * registration is accepted and never answered, as on a machine without the service; the SDK would
 * answer through the app's PushMessageReceiver.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
