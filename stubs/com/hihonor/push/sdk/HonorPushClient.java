package com.hihonor.push.sdk;

import android.content.Context;

/**
 * Stand-in for the Honor push SDK (a vendor device service that can't be had here). As on a
 * machine without the service, push is not supported and a token request fails.
 */
public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(-1, "push service not available");
    }
}
