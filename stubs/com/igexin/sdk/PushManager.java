package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui SDK (a vendor device service that can't be had here). Initialising it
 * does nothing on a machine without the service.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
