package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for the Vivo push SDK (a vendor device service that can't be had here). As on a machine
 * without the service, push is not supported and no registration id is issued.
 */
public class PushClient {

    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return null;
    }
}
